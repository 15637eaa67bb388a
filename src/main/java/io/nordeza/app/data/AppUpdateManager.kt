package io.nordeza.app.data

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** In-app update: installed version, download of the server's package, checks, then the system installer. */
class AppUpdateManager(private val context: Context) {
    private fun packageInfo() = context.packageManager.getPackageInfo(context.packageName, 0)
    fun currentVersionName(): String = packageInfo().versionName ?: "?"
    fun currentVersionCode(): Long = PackageInfoCompat.getLongVersionCode(packageInfo())

    suspend fun download(info: AppVersionInfo, onState: (AppUpdateState) -> Unit) {
        onState(AppUpdateState.Downloading(info, 0))
        val file = File(context.cacheDir, "nordeza-update.apk")
        val sha256 = withContext(Dispatchers.IO) {
            runCatching {
                val request = Request.Builder()
                    .url(NordezaPrefs.getServer(context).trimEnd('/') + info.downloadPath)
                    .addHeader("Authorization", "Bearer ${NordezaPrefs.getToken(context).orEmpty()}")
                    .build()
                OkHttpClient().newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val digest = MessageDigest.getInstance("SHA-256")
                    val total = info.sizeBytes.takeIf { it > 0 } ?: response.body!!.contentLength()
                    var read = 0L
                    response.body!!.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n); digest.update(buffer, 0, n); read += n
                                if (total > 0) onState(AppUpdateState.Downloading(info, (read * 100 / total).toInt().coerceAtMost(100)))
                            }
                        }
                    }
                    digest.digest().joinToString("") { "%02x".format(it) }
                }
            }
        }.getOrElse { return onState(AppUpdateState.Failed("Téléchargement impossible : ${it.message}")) }
        onState(AppUpdateState.Verifying(info))
        if ((info.sizeBytes > 0 && file.length() != info.sizeBytes) || !sha256.equals(info.sha256, ignoreCase = true)) {
            file.delete()
            return onState(AppUpdateState.Failed("Fichier de mise à jour invalide : taille ou empreinte différente. Réessayez."))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            return onState(AppUpdateState.PermissionRequired("Autorisez NORDEZA à installer des applications, puis relancez l'installation."))
        }
        runCatching { install(file, onState) }.onFailure { onState(AppUpdateState.Failed("Installation impossible : ${it.message}")) }
    }

    // The verified file goes to the system installer; its confirmation screen is opened when asked for,
    // and a failed or aborted install is reported.
    private suspend fun install(file: File, onState: (AppUpdateState) -> Unit) = withContext(Dispatchers.IO) {
        val installer = context.packageManager.packageInstaller
        val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
        val action = "${context.packageName}.UPDATE_STATUS"
        ContextCompat.registerReceiver(context, object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0)
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    @Suppress("DEPRECATION")
                    (intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))?.let { ctx.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                } else {
                    ctx.unregisterReceiver(this)
                    if (status != PackageInstaller.STATUS_SUCCESS)
                        onState(AppUpdateState.Failed("Installation impossible : ${intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: status}"))
                }
            }
        }, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
        installer.openSession(sessionId).use { session ->
            session.openWrite("nordeza.apk", 0, file.length()).use { out -> file.inputStream().use { it.copyTo(out) }; session.fsync(out) }
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
            session.commit(PendingIntent.getBroadcast(context, sessionId, Intent(action).setPackage(context.packageName), flags).intentSender)
        }
    }

    fun openInstallPermissionSettings() {
        context.startActivity(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
