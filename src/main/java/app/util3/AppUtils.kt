/*
 * Collects unrelated static helpers in the companion object of an abstract class that leaves six
 * abstract members for subclasses to implement. The helpers cover view teardown, system UI flags,
 * range and bounds checks, string decoding, notification building, color math, TLS session
 * inspection and moving a database into the no-backup directory. createServiceNotification looks
 * up its strings and icon by name through getResourceId and passes them to buildNotification, and
 * handshakeFromSession relies on tlsVersionForJavaName. The only shared state is the nullable
 * Boolean caches, which isWearDevice fills on its first call and reuses afterwards.
 */
package app.util3

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.media.RingtoneManager
import android.os.Build
import android.text.InputFilter
import android.text.method.TransformationMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.view.Q_2
import androidx.lifecycle.J_2

import app.coroutine.context.CoroutineContext
import app.coroutine.context.EmptyContext
import app.coroutine.context.FoldOperation
import app.util4.AppHelper
import app.color.ColorMath
import app.message.MessageText
import app.reset.ResetTarget
import app.trust.CollectionSizing
import app.trust.ListConstants
import app.view.ViewTag
import app.vpn.KeypadOptions
import app.vpn.ProtocolVersion
import app.vpn.SettingsIo
import app.vpn.internal.ListUtils
import app.workdb.NoBackupPaths
import app.workdb.WorkDbConstants
import crypto2.CryptoUtils
import worker.Logger2

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.security.cert.Certificate
import java.util.Collections

import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

abstract class AppUtils {
    companion object {
        /**
         * Cache for the watch hardware feature check in isWearDevice; null means it has not been
         * queried yet.
         */
        @JvmField
        var watchFeature: Boolean? = null
        /**
         * Cache read by isWearDevice to form its result; null until the first call, after which
         * the stored value is reused for the life of the process.
         */
        @JvmField
        var googleFeature: Boolean? = null
        @JvmField
        var otherFeature: Boolean? = null
        @JvmField
        var extraFeature: Boolean? = null

        /**
         * Returns left unchanged when context is the EmptyContext instance, compared by identity;
         * otherwise folds the items of context onto left with FoldOperation(1).
         */
        @JvmStatic
        fun plusContext(left: CoroutineContext, context: CoroutineContext) = if (context === EmptyContext) left else context.foldItem(left, FoldOperation(1))
        /**
         * Clears background and references of the view tree.
         */
        @JvmStatic
        tailrec fun clearViewTree(view: View?) {
            // A null view ends the recursion, so null children or a null root are ignored.
            if (view == null) {
                return
            }

            view.setBackgroundDrawable(null)
            if (view is ViewGroup) {
                // Children are cleared recursively before the parent detaches them, so every
                // drawable in the subtree is released while it is still reachable; AdapterView is
                // left attached because its removeAllViews throws UnsupportedOperationException.
                for (index in 0 until view.childCount) {
                    clearViewTree(view.getChildAt(index))
                }
                // skip AdapterView
                if (view !is AdapterView<*>) {
                    view.removeAllViews()
                }
            }
            // This check is independent of the ViewGroup branch, so an ImageView leaf also loses
            // its image drawable as well as its background.
            if (view is ImageView) {
                view.setImageDrawable(null)
            }
        }

        /**
         * Stores the given tag on the view under a fixed resource ID.
         */
        @JvmStatic
        fun setViewTag(view: View, tag: ViewTag?) {
            view.setTag(R.id.mv_tag_id, tag)
        }

        @JvmStatic
        fun setLightStatusBar(activityWindow: Window, oldLightStatusBar: Boolean) {
            // On API 30 and later the work is handed to Q_2.a with the same flag; the branch below
            // runs only on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Q_2.a(activityWindow, oldLightStatusBar)
            } else {
                // Before R: toggle the stable, hide-navigation and fullscreen layout flags.
                val insetsController = activityWindow.decorView

                val systemUiFlags = insetsController.systemUiVisibility
                // true clears the three layout flags and false sets them; the and/inv and or masks
                // leave every other bit of systemUiVisibility as it was.
                if (oldLightStatusBar) {
                    insetsController.systemUiVisibility = systemUiFlags and (
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            ).inv()
                    return
                }
                insetsController.systemUiVisibility = systemUiFlags or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }

        /**
         * @throws IllegalArgumentException if the given `step` is non-positive.
         */
        @JvmStatic
        infix fun IntRange.withStep(step: Int): IntProgression {
            // A zero or negative step is rejected before any progression is built, so the result
            // can never have a zero step.
            if (step <= 0) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            // Keeps first and last and flips the sign of the new step when the receiver's own step
            // is not positive, so the direction is preserved; for example 1..10 withStep 3 yields
            // 1, 4, 7, 10.
            return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
        }

        /**
         * Returns a range from this value up to but excluding the specified [endExclusive] value.
         */
        @JvmStatic
        infix fun Int.intRangeUntil(endExclusive: Int): IntRange {
            // endExclusive - 1 would overflow when endExclusive is Int.MIN_VALUE, so that case
            // returns the empty range directly; otherwise 3 intRangeUntil 6 gives 3..5, and 5
            // intRangeUntil 5 gives the empty 5..4.
            if (endExclusive <= Int.MIN_VALUE) return IntRange.EMPTY
            return IntRange(this, endExclusive - 1)
        }

        @JvmStatic
        fun getDeviceUuid(context: Context): String {
            CryptoUtils.unmaskText("")
            CryptoUtils.unmaskLabel("")
            CryptoUtils.unmaskText("")
            // The id is read from the private preference file, and nothing in this method
            // generates or stores one.
            val prefs = context.getSharedPreferences("mvaccine_pref", Context.MODE_PRIVATE)
            var id = ""
            // The result is an empty string when the key is missing, when the stored value is
            // null, or when reading throws, for example the ClassCastException that getString
            // raises for a non-String value.
            try {
                id = prefs.getString("DEVICE_UUID", "") ?: ""
            } catch (e: Exception) {

            }

            return id
        }

        /**
         * Decodes a string XOR-masked from the end with the alternating keys 0x11 and 0x7c.
         */
        @JvmStatic
        fun decodeXor117c(s: String): String {
            // Walks from the last character toward the first, XOR-ing characters at odd distance
            // from the end with 0x11 and those before them with 0x7c. With length 3, indices 2, 1
            // and 0 use 0x11, 0x7c and 0x11; with length 4, indices 3, 2, 1 and 0 use 0x11, 0x7c,
            // 0x11 and 0x7c. An empty input skips the loop and returns an empty string.
            val length = s.length
            val chars = CharArray(length)
            var index = length - 1
            while (index >= 0) {
                val current = s[index]
                val previous = index - 1
                chars[index] = (current.code xor 0x11).toChar()
                // With an odd length the walk ends on index 0 and has no predecessor, so the loop
                // breaks here instead of reading index -1.
                if (previous < 0) {
                    break
                }
                index -= 2
                chars[previous] = (s[previous].code xor 0x7c).toChar()
            }
            return String(chars)
        }

        @JvmStatic
        fun resetState(context: ResetTarget) {
            context.reset(null, false)
        }

        /**
         * Closes the given [Closeable], suppressing any exception thrown while closing it if the [cause] on which this function
         * was called threw an exception or null otherwise.
         */
        @JvmStatic
        fun Closeable?.closeFinally(cause: Throwable?) = when {
            // A null receiver does nothing. With no cause, a close failure propagates. Otherwise
            // the close failure is attached to cause, so the original exception stays the one the
            // caller sees.
            this == null -> {}
            cause == null -> close()
            else -> try {
                close()
            } catch (closeException: Throwable) {
                AppHelper.addSuppressedException(cause, closeException)
            }
        }

        /*
         * Checks if the range from [offset] to [offset] + [byteCount] is within the bounds of an
         * array/object of size [size] or throws an [ArrayIndexOutOfBoundsException].
         */
        @JvmStatic
        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            // The infix or binds tighter than <, so offset or byteCount is negative exactly when
            // either value is negative. Comparing size - offset with byteCount avoids overflowing
            // offset + byteCount. For example, size 10, offset 4 and byteCount 7 throws because 6
            // < 7.
            if (offset or byteCount < 0L || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
            }
        }

        @JvmStatic
        fun checkFromToIndex(fromIndex: Int, toIndex: Int, size: Int) {
            // The bounds are checked before the ordering, so fromIndex -1 with toIndex -5 raises
            // IndexOutOfBoundsException, not IllegalArgumentException.
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        /* -------------------------------- NotificationHelper start -------------------------------- */
        @JvmStatic
        fun cancelNotification(context: Context, id: Int) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
        }

        @JvmStatic
        fun createServiceNotification(service: Service): Notification {
            // Each string is resolved by resource name at runtime; the id falls back to 0 when
            // getResourceId fails.
            val appName = service.getString(getResourceId(service, "string", "mv_app_name"))
            val realtimeTitle = service.getString(getResourceId(service, "string", "mv_realtime_title"))
            val realtimeMessage = service.getString(getResourceId(service, "string", "mv_realtime_message"))

            // Passing no content intent and drawableChanged true produces a notification that is
            // not ongoing and has no delete intent, and isHighVersion false routes it to the
            // low-importance channel.
            return buildNotification(service, null, realtimeTitle, realtimeMessage, realtimeMessage, getResourceId(service, "drawable", "mvaccine_noti_loading_mt"), true, false, false)
        }

        @JvmStatic
        fun buildNotification(
            context: Context,
            intent: PendingIntent?,
            title: String?,
            tickerText: String?,
            text: String?,
            resId: Int,
            drawableChanged: Boolean,
            isChangedVersion: Boolean,
            isHighVersion: Boolean
        ): Notification {
            // The two fixed channel ids select the channel; the title passed in becomes the
            // user-visible channel name in both branches.
            val RUNNING_NOTIFICATION_CHANNEL_ID = "RUNNING_NOTIFICATION"
            val DETECTED_NOTIFICATION_CHANNEL_ID = "DETECTED_NOTIFICATION"

             // The high-importance channel shows a badge only when isChangedVersion is true,
             // enables red lights without vibration or sound, and keeps lock-screen content
             // private.
             if (isHighVersion) {
                 val channel = NotificationChannel(
                     DETECTED_NOTIFICATION_CHANNEL_ID,
                     title,
                     NotificationManager.IMPORTANCE_HIGH
                 )
                 channel.setShowBadge(isChangedVersion)
                 channel.description =
                     "\uc545\uc131\ucf54\ub4dc \ud0d0\uc9c0 \uc54c\ub9bc\uc785\ub2c8\ub2e4."
                 channel.enableLights(true)
                 channel.lightColor = Color.RED
                 channel.enableVibration(false)
                 channel.setSound(null, null)
                 channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                 val mNotificationManager =
                     context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                 mNotificationManager.createNotificationChannel(channel)
             } else {
                 // The low-importance channel never shows a badge and keeps the other channel
                 // settings at their defaults.
                 val channel = NotificationChannel(
                     RUNNING_NOTIFICATION_CHANNEL_ID,
                     title,
                     NotificationManager.IMPORTANCE_LOW
                 )
                 channel.setShowBadge(false)
                 val mNotificationManager =
                     context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                 mNotificationManager.createNotificationChannel(channel)
             }

             val notificationBuilder =
                 if (isHighVersion)
                     Notification.Builder(context, DETECTED_NOTIFICATION_CHANNEL_ID)
                 else
                     Notification.Builder(context, RUNNING_NOTIFICATION_CHANNEL_ID)

            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null)
            notificationBuilder.setContentTitle(title)
            notificationBuilder.setTicker(tickerText)
            notificationBuilder.setContentText(text)
            notificationBuilder.setSmallIcon(resId)
            notificationBuilder.setCategory(Notification.CATEGORY_CALL)

            notificationBuilder.setWhen(System.currentTimeMillis())

            // drawableChanged false makes the notification ongoing, so the user cannot swipe it
            // away; the delete-intent block below handles only this case.
            notificationBuilder.setOngoing(drawableChanged.not())
            notificationBuilder.setContentIntent(intent)

            if (isHighVersion)
                notificationBuilder.setPriority(Notification.PRIORITY_MAX)

            // The check is strictly greater than TIRAMISU, so it applies from API 34. The
            // broadcast carries only an action, uses request code 0 and is immutable, so repeated
            // calls reuse the same PendingIntent.
            if (drawableChanged.not() && Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                val notificationRemovedIntent = Intent().apply {
                    action = "ONGOING_NOTIFICATION_REMOVED"
                }

                notificationBuilder.setDeleteIntent(
                    PendingIntent.getBroadcast(
                        context,
                        0,
                        notificationRemovedIntent,
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )
            }

            return notificationBuilder.build()
        }

        @JvmStatic
        fun getResourceId(service: Service, type: String, name: String): Int {
            return try {
                // getIdentifier returns 0 when no resource of that type and name exists, and the
                // catch also yields 0, so callers receive 0 on any failure.
                service.resources.getIdentifier(name, type, service.packageName)
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
        }

        @JvmStatic
        fun isColorDark(color: Int): Boolean {
            // Fully transparent input short-circuits to false. Any other color is converted from
            // sRGB to CIE XYZ, and only the Y (relative luminance) component decides the result.
            if (color != Color.TRANSPARENT) {
                // First convert to XYZ
                val tempArray = ColorMath.tempArray
                // A DoubleArray cached in ColorMath.tempArray is reused when present; otherwise a
                // 3-element array is created and stored for later calls.
                var xyz: DoubleArray? = tempArray.get()
                if (xyz == null) {
                    xyz = DoubleArray(3)
                    tempArray.set(xyz)
                }
                val red = Color.red(color)
                val green = Color.green(color)
                val blue = Color.blue(color)
                if (xyz.size != 3) {
                    throw IllegalArgumentException("outXyz must have a length of 3.")
                }
                // Each channel is linearized with the sRGB transfer curve. For mid grey 128,
                // 128/255 is about 0.502, and ((0.502 + 0.055) / 1.055)^2.4 is about 0.216.
                var sr = red / 255.0
                sr = if (sr < 0.04045) sr / 12.92 else Math.pow((sr + 0.055) / 1.055, 2.4)
                var sg = green / 255.0
                sg = if (sg < 0.04045) sg / 12.92 else Math.pow((sg + 0.055) / 1.055, 2.4)
                var sb = blue / 255.0
                sb = if (sb < 0.04045) sb / 12.92 else Math.pow((sb + 0.055) / 1.055, 2.4)
                xyz[0] = (0.1805 * sb + (0.3576 * sg + 0.4124 * sr)) * 100.0
                xyz[1] = (0.0722 * sb + (0.7152 * sg + 0.2126 * sr)) * 100.0
                xyz[2] = (sb * 0.9505 + (sg * 0.1192 + sr * 0.0193)) * 100.0
                // Y is scaled to 0..100, so the method returns true only when luminance exceeds
                // half. Grey 128 gives about 21.6 and returns false, while white gives 100 and
                // returns true.
                val y = xyz[1]
                return y / 100 > 0.5
            }
            return false
        }

        @JvmStatic
        fun isWearDevice(context: Context): Boolean {
            val packageManager = context.packageManager
            // Each feature query hits the PackageManager only while its cache field is still null.
            if (watchFeature == null) {
                watchFeature =
                    packageManager.hasSystemFeature(/* name = */ "android.hardware.type.watch")
            }
            watchFeature!!
            if (googleFeature == null) {
                googleFeature = context.packageManager.hasSystemFeature("cn.google")
            }
            // The result depends on the cached googleFeature value and on running API 30 or later;
            // the watchFeature value is computed and cached but does not enter the return value.
            return googleFeature!! && Build.VERSION.SDK_INT >= 30
        }
        /* -------------------------------- NotificationHelper end -------------------------------- */

        /**
         * Returns the TLS version for [javaName] or throws if no such name exists.
         */
        @JvmStatic
        fun tlsVersionForJavaName(javaName: String): ProtocolVersion {
            // The switch compares hash codes first and then confirms each candidate with string
            // equality; any name that does not return from a branch falls through to the
            // IllegalArgumentException.
            when (javaName.hashCode()) {
                79201641 -> if (javaName == "") return ProtocolVersion.SSL_3_0
                79923350 -> if (javaName == "") return ProtocolVersion.TLS_1_0
                -503070503 -> if (javaName == "") return ProtocolVersion.TLS_1_1
                -503070502 -> if (javaName == "") return ProtocolVersion.TLS_1_2
                -503070501 -> if (javaName == "") return ProtocolVersion.TLS_1_3
            }
            throw IllegalArgumentException("Unexpected TLS version: $javaName")
        }

        /**
         * Decodes a string XOR-masked from the end with the alternating keys 0x49 and 0x30.
         */
        @JvmStatic
        fun decodeXor4930(s: String): String {
            // Uses the same backward walk as decodeXor117c: the last character and every second
            // one before it are XOR-ed with 0x49, the others with 0x30. An empty string returns
            // empty.
            val length = s.length
            val chars = CharArray(length)
            var index = length - 1
            while (index >= 0) {
                val current = s[index]
                val previous = index - 1
                chars[index] = (current.code xor 0x49).toChar()
                if (previous < 0) {
                    break
                }
                index -= 2
                chars[previous] = (s[previous].code xor 0x30).toChar()
            }
            return String(chars)
        }

        /*
         * Returns true if size bytes starting at position pos in a match the size bytes starting at position
         * bPos in b. It is assumed that both a and b are in bounds.
         */
        @JvmStatic
        fun regionMatches(a: ByteArray, pos: Int, bPos: Int, b: ByteArray, size: Int): Boolean {
            // No bounds are checked here, so out-of-range positions raise
            // ArrayIndexOutOfBoundsException. A size of 0 always returns true.
            for (i in 0 until size) {
                if (a[pos + i] != b[bPos + i]) return false
            }
            return true
        }

        /**
         * Builds the handshake description of the given session.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun handshakeFromSession(
            session: SSLSession
        ): SettingsIo {
            // The shared empty list serves as the fallback for both certificate lists below.
            val peerCertificates = ListConstants.EMPTY_LIST
            val cipherSuiteString = session.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
            // A null-cipher session is treated as a failed handshake and reported as IOException,
            // while a missing cipher suite or protocol raises IllegalStateException.
            if (cipherSuiteString == "TLS_NULL_WITH_NULL_NULL" || cipherSuiteString == "SSL_NULL_WITH_NULL_NULL") {
                throw IOException("cipherSuite == $cipherSuiteString")
            }

            val cipherSuite = KeypadOptions.forJavaName(cipherSuiteString)

            val tlsVersionString = session.protocol ?: throw IllegalStateException("tlsVersion == null")
            if ("NONE" == tlsVersionString) throw IOException("tlsVersion == NONE")

            // The protocol name must be one that tlsVersionForJavaName accepts; any other name
            // makes this method throw IllegalArgumentException.
            val tlsVersion = app.util3.AppUtils.tlsVersionForJavaName(tlsVersionString)

            // An unverified peer makes peerCertificates throw SSLPeerUnverifiedException, which is
            // mapped to an empty list instead of failing the whole handshake description.
            val peerCertificatesList: List<Certificate> = try {
                session.peerCertificates?.let { ListUtils.immutableListOf(*it) } ?: peerCertificates
            } catch (e: SSLPeerUnverifiedException) {
                peerCertificates
            }

            // Local certificates are null when this side sent none, and that also becomes the
            // empty list.
            val localCertificatesList: List<Certificate> = session.localCertificates?.let { ListUtils.immutableListOf(*it) } ?: peerCertificates

            return SettingsIo(
                tlsVersion,
                cipherSuite,
                localCertificatesList,
                J_2(
                    2,
                    peerCertificatesList
                )
            )
        }

        @JvmStatic
        fun resolveColorAttr(attr: Int, defaultColor: Int, context: Context): Int {
            val isDefinedInTheme: TypedValue? = MessageText.resolveAttribute(context, attr)
            val color = isDefinedInTheme?.let {
                // A theme value that points to a color resource is resolved through ContextCompat;
                // otherwise the raw data, such as an inline ARGB value, is used directly.
                if (it.resourceId != 0) {
                    ContextCompat.getColor(context, it.resourceId)
                } else {
                    it.data
                }
            }

            // defaultColor is returned only when the attribute does not resolve at all.
            return color ?: defaultColor
        }

        @JvmStatic
        fun resolveViewColor(view: View, attr: Int): Int {
            val context = view.context
            val isDefinedInTheme = MessageText.resolveAttributeForView(view.context, attr, view.javaClass.canonicalName)
            // Unlike resolveColorAttr, there is no default here: the resolved value is read
            // directly, using the same resourceId-or-data rule.
            return if (isDefinedInTheme.resourceId != 0) {
                ContextCompat.getColor(context, isDefinedInTheme.resourceId)
            } else {
                isDefinedInTheme.data
            }
        }

        @JvmStatic
        fun loadEmojiConsistencySet(): Set<IntArray> {
            return try {
                // The class is looked up by reflection, so any failure, including a missing class
                // or method on older releases, is caught below and yields an empty set.
                val emojiConsistencyClass = Class.forName("android.text.EmojiConsistency")
                // Fetch the static method from the EmojiConsistency class.
                val getEmojiConsistencySet = emojiConsistencyClass.getMethod("getEmojiConsistencySet")
                // Invoke the static method getEmojiConsistencySet.
                val result = getEmojiConsistencySet.invoke(null)
                if (result == null) {
                    Collections.emptySet()
                } else {
                    // all on an empty set is true, so an empty platform set passes through
                    // unchanged; a single element that is not an IntArray discards the whole set.
                    val consistencySet = result as Set<*>
                    // Ensures that the contents are IntArray.
                    if (consistencySet.all { it is IntArray }) {
                        @Suppress("UNCHECKED_CAST")
                        consistencySet as Set<IntArray>
                    } else {
                        Collections.emptySet()
                    }
                }
            } catch (t: Throwable) {
                Collections.emptySet()
            }
        }

        /**
         * Decodes a string XOR-masked from the end with the alternating keys 0x08 and 0x4b.
         */
        @JvmStatic
        fun decodeXor084b(s: String): String {
            val length = s.length
            val chars = CharArray(length)
            var index = length - 1
            while (index >= 0) {
                val current = s[index]
                val previous = index - 1
                chars[index] = (current.code xor 8).toChar()
                if (previous < 0) {
                    break
                }
                index -= 2
                chars[previous] = (s[previous].code xor 0x4b).toChar()
            }
            return String(chars)
        }

        /**
         * Composites [overlayColor], with its alpha scaled by [overlayAlpha], over [backgroundColor].
         */
        @JvmStatic
        fun layerColors(backgroundColor: Int, overlayColor: Int, overlayAlpha: Float): Int {
            // The overlay's own alpha is scaled before compositing, for example alpha 200 with
            // overlayAlpha 0.5 becomes round(100.0) = 100; an overlayAlpha of 0 leaves the
            // background color unchanged.
            return ColorMath.compositeColors(
                ColorMath.setAlphaComponent(overlayColor, Math.round(Color.alpha(overlayColor) * overlayAlpha)),
                backgroundColor
            )
        }

        /**
         * Moves the WorkManager database and its extra files into the no-backup directory.
         */
        @JvmStatic
        fun migrateWorkDatabase(context: Context) {
            // Runs only when the database still exists at its default location; after a successful
            // move this check fails, so repeated calls do nothing.
            val databasePath: File = context.getDatabasePath("androidx.work.workdb")
            if (databasePath.exists()) {
                Logger2.get().debug(WorkDbConstants.LOG_TAG, "Migrating WorkDatabase to the no-backup directory")
                val sourcePath: File = context.getDatabasePath("androidx.work.workdb")
                val targetPath = File(NoBackupPaths.noBackupDir(context), "androidx.work.workdb")
                val suffixes = WorkDbConstants.EXTRA_FILE_SUFFIXES
                val capacity = CollectionSizing.mapCapacity(suffixes.size)
                // The map capacity never drops below 16, whatever mapCapacity returns for the
                // suffix count.
                val extraPaths = LinkedHashMap<File, File>(if (capacity < 16) 16 else capacity)
                for (suffix in suffixes) {
                    extraPaths[File(sourcePath.path + suffix)] = File(targetPath.path + suffix)
                }
                // The companion files are inserted before the main database, and the LinkedHashMap
                // keeps that order, so they are moved first.
                val paths: Map<File, File> = if (extraPaths.isEmpty()) {
                    Collections.singletonMap(sourcePath, targetPath)
                } else {
                    LinkedHashMap(extraPaths).apply { put(sourcePath, targetPath) }
                }
                for ((source, destination) in paths) {
                    // Missing source files are skipped, and an existing destination is overwritten
                    // after a warning is logged.
                    if (source.exists()) {
                        if (destination.exists()) {
                            Logger2.get().warning(WorkDbConstants.LOG_TAG, "Over-writing contents of $destination")
                        }
                        // renameTo reports failure by returning false instead of throwing, so a
                        // failed move is only logged and the remaining files are still processed.
                        val message = if (source.renameTo(destination)) {
                            "Migrated " + source + "" + destination
                        } else {
                            "Renaming " + source + "" + destination + " failed"
                        }
                        Logger2.get().debug(WorkDbConstants.LOG_TAG, message)
                    }
                }
            }
        }

        @JvmStatic
        fun permitsRequestBody(method: String): Boolean {
            // The comparison is case-sensitive, so only the exact upper-case GET and HEAD return
            // false; every other string, including "get", returns true.
            return method != "GET" && method != "HEAD"
        }
    }

    /**
     * setTransformationMethod returns a non-null TransformationMethod even though its argument may
     * be null.
     */
    abstract fun setTransformationMethod(method: TransformationMethod?): TransformationMethod

    abstract fun applyFilters(inputFilters: Array<InputFilter>): Array<InputFilter>

    abstract fun setMinWidth(minWidth: Int)

    abstract fun setTypefaceStyle(tf: Typeface, bold: Boolean)

    abstract fun setActivatedState(activated: Boolean)

    abstract fun setHovered(isDarkActionBar: Boolean)
}
