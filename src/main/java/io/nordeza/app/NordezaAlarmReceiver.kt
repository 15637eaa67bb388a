/*
 * Handles the app's alarm broadcasts. Ring actions sound the scheduled alarm for hours 11 and 23
 * only. Poll actions run transaction polling off the main thread.
 */
package io.nordeza.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class NordezaAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (NordezaAlarm.isRingAction(intent.action)) {
            val hour = NordezaAlarm.hourFrom(intent)
            // Any other hour, including a missing one, is ignored.
            if (hour == 11 || hour == 23) NordezaAlarm.onScheduledAlarm(context, hour)
        } else if (NordezaAlarm.isPollAction(intent.action)) {
            // goAsync keeps the broadcast alive after onReceive returns. The finally block ends it
            // even if polling throws. The application context outlives the receiver's own context.
            val pending = goAsync()
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                try {
                    NordezaAlarm.pollTransactionEvents(context.applicationContext)
                } finally {
                    pending.finish()
                }
            }
        }
    }
}
