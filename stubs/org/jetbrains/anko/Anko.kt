// Stand-in for Anko (not served here): the few helpers the app calls, on plain Android APIs.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals
import java.util.concurrent.Executors
import java.util.concurrent.Future

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(this, T::class.java, params))

fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.browse(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

class AlertBuilder(context: Context) {
    val builder = AlertDialog.Builder(context)

    fun positiveButton(text: CharSequence, onClicked: () -> Unit) {
        builder.setPositiveButton(text) { _, _ -> onClicked() }
    }

    fun negativeButton(text: CharSequence, onClicked: () -> Unit) {
        builder.setNegativeButton(text) { _, _ -> onClicked() }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(message: CharSequence, title: CharSequence?, init: AlertBuilder.() -> Unit): AlertBuilder {
    val alertBuilder = AlertBuilder(this)
    alertBuilder.builder.setMessage(message).setTitle(title)
    alertBuilder.init()
    return alertBuilder
}

class AnkoAsyncContext

private val backgroundExecutor = Executors.newSingleThreadExecutor()

/**
 * Tasks run one at a time on one thread, and a thrown exception stays in the returned Future,
 * unlike Anko's doAsync, which uses a pool and logs it.
 */
fun Any.doAsync(task: AnkoAsyncContext.() -> Unit): Future<*> = backgroundExecutor.submit { AnkoAsyncContext().task() }

fun AnkoAsyncContext.onComplete(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}
