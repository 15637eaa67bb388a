/*
 * Checks the alarms the app schedules and the notifications they post, under Robolectric's alarm
 * and notification shadows. fire() triggers every scheduled alarm of one kind, RTC_WAKEUP for the
 * ring and any other type for the poll. It idles the main looper after each alarm, so the
 * receivers have posted before titles() reads the notification titles.
 */
package io.nordeza.app

import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import io.nordeza.app.data.AdminRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AlarmTest : AppTest() {
    private val app get() = rule.activity.application
    private val notifications get() = app.getSystemService(NotificationManager::class.java)!!
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)!!)
    /**
     * android.title is the extra that holds a notification's title.
     */
    private fun titles() = shadowOf(notifications).allNotifications.map { it.extras.getString("android.title") }
    private fun fire(ring: Boolean) = alarms.scheduledAlarms
        .filter { (it.type == AlarmManager.RTC_WAKEUP) == ring }
        .forEach { alarms.fireAlarm(it); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun ringAt11And23PostsAlarmOtherHourPostsNothing() {
        waitForText("Se connecter")
        // Reuses the intent of the ring alarm's PendingIntent, resent with hour 9 to show that an
        // hour other than 11 or 23 posts nothing.
        val ring = shadowOf(alarms.scheduledAlarms.first { it.type == AlarmManager.RTC_WAKEUP }.operation).savedIntent
        app.sendBroadcast(Intent(ring).putExtra("hour", 9))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), titles())
        fire(ring = true)
        // Compared as a set: firing every ring alarm posts one notification per hour, in any
        // order.
        assertEquals(setOf("Alarme NORDEZA 11h", "Alarme NORDEZA 23h"), titles().toSet())
    }

    @Test
    fun pollPostsEachNewTransactionEventOnce() {
        logIn()
        waitForText("NORDEZA FILE ADMIN")
        fire(ring = false)
        waitUntil { titles().size == 4 } // the seeded events
        notifications.cancelAll()
        // Confirming a deposit through the repository makes the server add one more transaction
        // event.
        runBlocking { AdminRepository(app).confirmDeposit("reddy", "d2", 10000) }
        fire(ring = false)
        waitUntil { titles().isNotEmpty() } // only the new one: the seeded events are not posted again
        assertEquals(listOf("Dépôt approuvé"), titles())
        // The last poll asks only for events after the 4 already seen, so the app kept the last id
        // between polls.
        assertTrue(server.requests.last { "transaction-events" in it }.endsWith("after=4"))
    }

    @Test
    fun refusedNotificationPermissionOpensNotificationSettings() {
        waitForText("Se connecter")
        rule.activityRule.scenario.onActivity { a ->
            val request = shadowOf(a).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            // Answers the notification permission request with a denial, as the system dialog
            // would.
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Activer les alarmes NORDEZA", shadowOf(dialog).title)
        // The dialog's positive button must open the app's own notification settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
