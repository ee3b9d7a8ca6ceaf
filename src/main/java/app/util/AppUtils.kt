/*
 * Shared helpers for the screens: string checks that treat null, empty and the literal "null"
 * alike, one private preference file for string values, snackbars, toasts and dialogs, session
 * ending, image loading, number formatting, multipart bodies and chat text encryption. The checks
 * build on each other: valueOrEmpty normalises, isNotNullOrEmpty tests the normalised text, and
 * the count and number helpers fall back to zero on top of them. Every preference helper opens the
 * same file, so logoutAndRedirect's clear removes the is_login flag that LauncherActivity reads.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.provider.Settings
import android.text.Spanned
import android.text.format.DateUtils
import android.util.Base64
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.snackbar.Snackbar
import com.taltarel.R
import com.taltarel.activities.SignInActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.net.URLConnection
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Helper functions shared by the screens. Where Kotlin callers use both the extension form
 * (`x.f()`) and the plain form (`f(x)`), the plain one carries a @JvmName; Java sees the first.
 */

private const val PREFERENCES = "TaltaRel"

/** null, "" and "null" (any case) become "". */
fun String?.valueOrEmpty(): String = if (this == null || equals("null", true)) "" else this

@JvmName("valueOrEmptyOf")
fun valueOrEmpty(value: String?) = value.valueOrEmpty()

/** Not null, not empty and not "null" (any case). */
fun String?.isNotNullOrEmpty() = valueOrEmpty().isNotEmpty()

@JvmName("isNotNullOrEmptyOf")
fun isNotNullOrEmpty(value: String?) = value.isNotNullOrEmpty()

/** Badge counts: "0" when missing. */
fun toSafeCount(value: String?) = if (value.isNotNullOrEmpty()) value!! else "0"

/**
 * Anything that is not a whole number in Long range, such as "1.5" or "12a", gives 0, as do null
 * and "null".
 */
fun String?.valueOrZero(): Long = valueOrEmpty().toLongOrNull() ?: 0

@JvmName("valueOrZeroOf")
fun valueOrZero(value: String?) = value.valueOrZero()

/**
 * Present text is returned as is, not reformatted, so "3" stays "3"; only missing values become
 * "0.0".
 */
fun String?.valueOrDefaultZeroDecimal() = if (isNotNullOrEmpty()) this!! else "0.0"

/**
 * Only the first character changes: "hello world" gives "Hello world".
 */
fun String.capitalize() = replaceFirstChar { it.uppercase() }

/**
 * Matches the whole string against Android's e-mail pattern, so surrounding spaces fail and
 * callers trim first.
 */
fun String.isValidEmail() = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/** At least 8 characters with at least one letter and one digit. */
fun String.isValidPassword() = length >= 8 && any { it.isLetter() } && any { it.isDigit() }

/**
 * The text is lower-cased and split at runs of non-word characters, so a listed word matches even
 * with punctuation or capitals around it, while a longer word that merely contains one does not.
 */
fun containsProfanity(text: String): Boolean {
    val words = setOf("fuck", "shit", "bitch", "bastard", "asshole", "dick", "cunt", "slut", "whore")
    return text.lowercase().split(Regex("\\W+")).any { it in words }
}

/**
 * A missing key and a stored null both read as an empty string.
 */
fun Context.getPreferenceString(key: String): String =
    getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "").orEmpty()

@JvmName("getPreferenceStringOf")
fun getPreferenceString(context: Context, key: String) = context.getPreferenceString(key)

/**
 * A null value removes the key. apply makes the value visible to getPreferenceString at once, but
 * it may reach disk later.
 */
fun savePreference(context: Context, key: String, value: String?) =
    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply()

/** Long snackbar with white text; skipped for a missing view or an empty/"null" message. */
fun View?.showSnackbar(message: String?) {
    if (this == null || !message.isNotNullOrEmpty()) return
    val snackbar = Snackbar.make(this, message!!, Snackbar.LENGTH_LONG)
    // Recolours the text through the material library's snackbar text id; if that view is not
    // found, the default colour stays.
    snackbar.view.findViewById<TextView>(R.id.snackbar_text)?.setTextColor(Color.WHITE)
    snackbar.show()
}

@JvmName("showSnackbarOn")
fun showSnackbar(view: View?, message: String?) = view.showSnackbar(message)

/** Short toast at the bottom centre; skipped for an empty/"null" message. */
fun Context.showToast(message: String?) {
    if (!message.isNotNullOrEmpty()) return
    val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
    // Offsets are x 0 and y 2 pixels up from the bottom edge.
    toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 2)
    toast.show()
}

@JvmName("showToastIn")
fun showToast(context: Context, message: String?) = context.showToast(message)

/**
 * Not cancelable, so the OK button and its listener are the only way out; ForgotPasswordActivity
 * relies on this to finish.
 */
fun showAlertDialog(context: Context, title: String, message: String, listener: DialogInterface.OnClickListener) {
    AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
        .setPositiveButton(R.string.ok, listener).show()
}

fun openSettingsDialog(activity: Activity) {
    AlertDialog.Builder(activity).setTitle(R.string.need_permissions).setMessage(R.string.this_app_needs_permission)
        .setPositiveButton(R.string.goto_settings, OpenSettingsClickListener(activity))
        .setNegativeButton(R.string.cancel, CancelClickListener.instance).show()
}

/**
 * Ends the session: clears the stored preferences (keeping the intro flag and the push token),
 * opens the sign-in screen as a new task and shows the message.
 */
fun Context.logoutAndRedirect(message: String?) {
    val preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    // The two kept values are read before the clear. Within one editor the clear is applied first,
    // so the re-put keys survive and everything else, is_login included, is gone. A key never set
    // goes back as null and stays absent.
    preferences.edit().clear().putString("is_intro", preferences.getString("is_intro", null))
        .putString("push_token", preferences.getString("push_token", null)).apply()
    SessionStore.loggedIn = false
    // CLEAR_TASK with NEW_TASK removes every activity of the task, so Back cannot reach a
    // signed-in screen, and NEW_TASK also lets a non-activity context start it.
    startActivity(Intent(this, SignInActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    showToast(message)
}

@JvmName("logoutAndRedirectFrom")
fun logoutAndRedirect(context: Context, message: String?) = context.logoutAndRedirect(message)

fun signOutGoogle(activity: Activity) {
    // The returned task is not awaited, so sign-out may complete after this function returns.
    GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
}

fun deleteFacebookPermissions() = LoginManager.getInstance().logOut()

fun getDeviceUniqueId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

/**
 * False when there is no active network at all, not only when it is disconnected.
 */
fun Context.isOnline() =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

@JvmName("isOnlineIn")
fun isOnline(context: Context) = context.isOnline()

fun Context.hideKeyboard() {
    // Only an activity with a focused view supplies a window token; any other context, or no
    // focus, does nothing.
    val view = (this as? Activity)?.currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

/** Glide load with the given drawable as placeholder and error image. */
fun Context.loadImage(url: String?, imageView: ImageView, @DrawableRes placeholder: Int) {
    // Both the source and the transformed images are kept in the disk cache.
    Glide.with(this).load(url).centerCrop().placeholder(placeholder).error(placeholder)
        .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(imageView)
}

@JvmName("loadImageIn")
fun loadImage(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholder: Int) =
    context.loadImage(url, imageView, placeholder)

fun String.fromHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

@JvmName("fromHtmlOf")
fun fromHtml(text: String) = text.fromHtml()

/** Decimal text with "." as separator (e.g. pattern "0.0000000"); "" stays "". */
fun String.formatDecimal(pattern: String): String =
    if (isEmpty()) "" else DecimalFormat(pattern, DecimalFormatSymbols(Locale.US)).format(toDouble())

@JvmName("formatDecimalOf")
fun formatDecimal(value: String, pattern: String) = value.formatDecimal(pattern)

/** Counts as 999, 1.2K, 3.4M. */
fun Long.formatCompactNumber(): String = when {
    this < 1000 -> toString()
    // One decimal, rounded half-even, with the default locale's separator: 1250 gives 1.2K and
    // 1260 gives 1.3K.
    this < 1000000 -> DecimalFormat("0.#").format(this / 1000.0) + "K"
    else -> DecimalFormat("0.#").format(this / 1000000.0) + "M"
}

@JvmName("formatCompactNumberOf")
fun formatCompactNumber(count: Long) = count.formatCompactNumber()

/** The date re-written in another pattern; "" when it does not parse. */
fun formatDate(date: String, fromPattern: String, toPattern: String): String =
    runCatching { SimpleDateFormat(toPattern).format(SimpleDateFormat(fromPattern).parse(date)!!) }.getOrDefault("")

/** Unix seconds as text; "" when not a number. */
fun formatTimestamp(seconds: String, pattern: String): String =
    seconds.toLongOrNull()?.let { SimpleDateFormat(pattern).format(Date(it * 1000)) }.orEmpty()

/** "5 minutes ago" for a date in the given pattern; the text itself when it does not parse. */
fun timeAgo(date: String, pattern: String): CharSequence =
    runCatching { DateUtils.getRelativeTimeSpanString(SimpleDateFormat(pattern).parse(date)!!.time) }.getOrDefault(date)

fun String.createTextRequestBody(): RequestBody = RequestBody.create(MediaType.parse("text/plain"), this)

@JvmName("createTextRequestBodyOf")
fun createTextRequestBody(text: String) = text.createTextRequestBody()

/**
 * The part's file name is the file's own name, and the content type is guessed from its extension,
 * falling back to a generic binary type: photo.jpg gives image/jpeg.
 */
fun File.createFilePart(partName: String): MultipartBody.Part = MultipartBody.Part.createFormData(partName, name,
    RequestBody.create(MediaType.parse(URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"), this))

@JvmName("createFilePartOf")
fun createFilePart(file: File, partName: String) = file.createFilePart(partName)

/**
 * The path is not checked here; the file is read only when the request body is written.
 */
fun createFilePartFromPath(path: String, partName: String) = File(path).createFilePart(partName)

/** An empty part under the name, sent when no new file is uploaded. */
fun createTextPart(partName: String): MultipartBody.Part = MultipartBody.Part.createFormData(partName, "")

/**
 * One key shared by encrypt and decrypt, built once when these helpers are first used.
 */
private val chatKey = SecretKeySpec("TaltaRelChatKey1".toByteArray(), "AES")

/** Chat content as stored: AES with the app key, Base64 text. */
fun String.encrypt(): String = Base64.encodeToString(
    Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, chatKey) }.doFinal(toByteArray()), Base64.NO_WRAP)

/** Inverse of [encrypt]; text that is not encrypted comes back unchanged. */
fun String.decrypt(): String = runCatching {
    // Base64 is decoded first, then the bytes are decrypted and read back as UTF-8, the charset
    // encrypt used. Any failure, such as bad Base64 or a padding error, falls back to the input.
    String(Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, chatKey) }.doFinal(Base64.decode(this, Base64.NO_WRAP)))
}.getOrDefault(this)
