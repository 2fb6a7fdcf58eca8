package com.rennovan.touch.like.iphone

import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.doAsync
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, for work that a background thread hands back to it. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue("timed out", done())
}

/** Runs the background tasks queued so far to their end, then what they handed to the main looper. */
fun settle() { val done = Unit.doAsync { }; waitUntil { done.isDone }; shadowOf(Looper.getMainLooper()).idle() }

/** Row [i] of [rv], after laying the whole list out. */
fun row(rv: RecyclerView, i: Int): View {
    rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(40000, EXACTLY))
    rv.layout(0, 0, 1080, 40000)
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

/** Asserts that the next service the app started is [type], sent [action]. */
fun assertNextService(type: Class<*>, action: String) {
    val sent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
    assertEquals(type.name, sent.component!!.className)
    assertEquals(action, sent.action)
}

/** The app's own preferences, as AndroidApplication made them. */
fun pref() = AndroidApplication.getInstance().appPreferencesHelper
