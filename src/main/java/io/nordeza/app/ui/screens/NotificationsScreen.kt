/*
 * The notifications list: SmsListScreen with the notifications endpoint, the NordezaCache
 * notifications flow and the sub/notifications route.
 */
package io.nordeza.app.ui.screens

import androidx.compose.runtime.Composable
import io.nordeza.app.data.NordezaCache

@Composable
fun NotificationsScreen(onBack: () -> Unit, onNav: (String) -> Unit) =
    SmsListScreen("Notifications", "sub/notifications", "/api/native/sub/notifications", NordezaCache.notifsJson, NordezaCache::setNotifs, onBack, onNav)
