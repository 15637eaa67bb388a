/*
 * Enumerates the pages of the admin "more" area; declaration order fixes each constant's ordinal.
 */
package io.nordeza.app.ui.admin

enum class AdminMorePage {
    MENU,
    CLAIMS,
    STATEMENT,
    SETTINGS,
    AUTO_APPROVE,
    PLATFORMS,
    COMMISSIONS,
    CONNEXIONS,
    MANUAL_WITHDRAWALS,
    USSD_HISTORY,
    CAPTURES,
    ONEPAY_DEPOSITS,
    REJECTIONS,
    ASSISTANTS,
    ROBOT,
    UPDATE,
}
