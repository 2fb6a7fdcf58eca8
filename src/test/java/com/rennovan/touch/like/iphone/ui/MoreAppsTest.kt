/*
 * Robolectric tests for the More Apps list on the splash screen and on the main screen's page,
 * plus one banner screen. Each test writes a small JSON database to a temporary file and points
 * the system property firebase.database.url at it. For the lifecycle tests, the property points
 * instead at a local HTTP server whose reply is held back by a latch. Those tests destroy a screen
 * before its database read or switch fetch finishes, then check that nothing was cached.
 */
package com.rennovan.touch.like.iphone.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.model.MoreAppsFIrebase
import com.rennovan.touch.like.iphone.pref
import com.rennovan.touch.like.iphone.row
import com.rennovan.touch.like.iphone.settle
import com.rennovan.touch.like.iphone.ui.main.ChangeAssistiveIconActivity
import com.rennovan.touch.like.iphone.ui.main.MainActivity
import com.rennovan.touch.like.iphone.ui.main.MoreAppsAdapter
import com.rennovan.touch.like.iphone.ui.splash.MoreAppsActivity
import com.rennovan.touch.like.iphone.utils.AppConstant
import com.rennovan.touch.like.iphone.waitUntil
import com.sun.net.httpserver.HttpServer
import org.jetbrains.anko.doAsync
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The More Apps list: the splash list, the main page, the offline branch, row icons; and ads. */
@RunWith(RobolectricTestRunner::class)
class MoreAppsTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private val one = "https://example.invalid/one"

    private var server: HttpServer? = null
    /**
     * The server's handler blocks on this latch, so the test decides when the database answers;
     * tests replace it before each screen.
     */
    private var gate = CountDownLatch(1)

    /**
     * Clears the database location and stops any server, so the next test starts with neither.
     */
    @After fun clearUrl() { System.clearProperty("firebase.database.url"); server?.stop(0) }

    /** Writes the database with app "One" (icon [image]) and an entry linking to this app. */
    private fun database(image: String = "") {
        // An entry linking to this app's own package; the list tests expect only "One", so this
        // entry is left out of what is shown.
        val own = "https://play.example/details?id=${app.packageName}"
        val f = tmp.newFile("db.json")
        f.writeText("""{"moreApps": {"a": {"appId":"1","appName":"One","appLink":"$one","appImage":"$image"},
            "b": {"appId":"2","appName":"Self","appLink":"$own","appImage":""}}}""")
        System.setProperty("firebase.database.url", f.toURI().toString())
        // Turns on the two stored switches that make the screens ask the database.
        pref().setBoolean("KEY_MORE_APPS", true)
        pref().setBoolean("KEY_MORE_APPS_FIREBASE", true)
    }

    /** Serves the database from this machine once [gate] opens: [answer], or a failure for null. */
    private var answer: ByteArray? = null
    /**
     * Writes the file database and starts a server on a free loopback port (port 0). It then reads
     * the file's bytes as the good reply, and only after that repoints the property at the server,
     * since the file's URI is lost once the property is replaced.
     */
    private fun serveDatabase(): ByteArray {
        database()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") {
                gate.await(10, TimeUnit.SECONDS)
                val body = answer
                // A null answer becomes a 500 with no body (length -1).
                if (body == null) it.sendResponseHeaders(500, -1)
                else { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.write(body) }
                it.close()
            }
            start()
        }
        val body = File(URI(System.getProperty("firebase.database.url"))).readBytes()
        System.setProperty("firebase.database.url", "http://127.0.0.1:${server!!.address.port}/")
        return body
    }

    /** The splash list with an answer it would cache; the page, its view gone, with a failure it would throw on. */
    private fun screensAndAnswers(body: ByteArray) = listOf(Robolectric.buildActivity(MoreAppsActivity::class.java) to body,
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(AppConstant.EXTRA_PAGE_POSITION, 1)) to null)

    /** Reads are answered in the order asked for, so once this one is, every earlier one is. */
    private fun awaitEarlierReads() {
        // Adds one more listener and waits for it while pumping the main looper, as a barrier
        // behind the screen's own read.
        var answered = false
        FirebaseDatabase.getInstance().getReference("moreApps").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) { answered = true }
            override fun onCancelled(databaseError: DatabaseError) { answered = true }
        })
        waitUntil { answered }
    }

    @Test
    fun screensLeftWhileTheDatabaseAnswersIgnoreTheAnswer() {
        val body = serveDatabase()
        for ((screen, reply) in screensAndAnswers(body)) {
            gate = CountDownLatch(1); answer = reply
            // settle runs the background switch fetch, so the screen's read is in flight, held at
            // the gate.
            screen.setup(); settle() // the stored switches ask the database
            // The screen is destroyed while its read still waits at the gate.
            screen.pause().stop().destroy()
            gate.countDown(); awaitEarlierReads()
            // Nothing may be cached after the screen is gone; the failure message names the screen
            // that failed.
            assertNull(screen.get().javaClass.simpleName, pref().moreApps)
        }
    }

    @Test
    fun screensLeftWhileTheSwitchesAreFetchedAskNothing() {
        // Here the server answers at once; what is held back is the background work instead.
        val body = serveDatabase(); gate = CountDownLatch(0)
        for ((screen, reply) in screensAndAnswers(body)) {
            answer = reply
            val fetching = CountDownLatch(1)
            // Occupies the background queue, so the screen's switch fetch, queued behind it, can
            // start only after the screen is destroyed.
            doAsync { fetching.await(10, TimeUnit.SECONDS) }
            screen.setup().pause().stop().destroy()
            fetching.countDown(); settle(); awaitEarlierReads()
            assertNull(screen.get().javaClass.simpleName, pref().moreApps)
        }
    }

    private fun names(rv: RecyclerView) = (rv.adapter as MoreAppsAdapter).list.map { it.appName }

    /** Taps row 0 of [rv] and returns the intent the tap started. */
    private fun tapFirstRow(activity: Activity, rv: RecyclerView): Intent? {
        row(rv, 0).findViewById<View>(R.id.llMain).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    private fun assertViews(intent: Intent?, link: String) {
        assertNotNull("tapping a row opened nothing", intent)
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals(link, intent.dataString)
    }

    @Test
    fun splashListShowsOtherAppsCachesThemAndOpensTappedOne() {
        // A real 2x2 PNG on disk gives the row an appImage URL that loads and decodes.
        val png = tmp.newFile("icon.png")
        png.outputStream().use {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        database(png.toURI().toString())
        val activity = Robolectric.buildActivity(MoreAppsActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvMoreApps)
        // The list becomes visible only once the database answer arrives; the splash layout is
        // then hidden.
        waitUntil { rv.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llSplashTheme).visibility)
        assertEquals(listOf("One"), names(rv))
        // The shown list is also cached in the preferences.
        assertEquals(listOf("One"), pref().moreApps!!.map { it.appName })
        assertViews(tapFirstRow(activity, rv), one)
        // the row's icon comes from its appImage
        val icon = row(rv, 0).findViewById<ImageView>(R.id.ivAppIcon)
        // The icon loads asynchronously from appImage, so the test waits for the drawable.
        waitUntil { icon.drawable != null }
    }

    @Test
    fun mainMoreAppsPageListsOtherAppsAndOpensTappedOne() {
        database()
        val intent = Intent(app, MainActivity::class.java).putExtra(AppConstant.EXTRA_PAGE_POSITION, 1)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvMoreApps)
        // Waits for the first rows, since the read completes off the test's thread.
        waitUntil { rv.adapter!!.itemCount > 0 }
        assertEquals(listOf("One"), names(rv))
        // The failure message stays hidden on success.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvMessage).visibility)
        assertViews(tapFirstRow(activity, rv), one)
    }

    @Test
    fun mainMoreAppsPageShowsMessageWhenDatabaseReadFails() {
        // The switches are on but no database location is set, so the read fails and the message
        // must appear.
        pref().setBoolean("KEY_MORE_APPS", true)
        pref().setBoolean("KEY_MORE_APPS_FIREBASE", true)
        val intent = Intent(app, MainActivity::class.java).putExtra(AppConstant.EXTRA_PAGE_POSITION, 1)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val message = activity.findViewById<View>(R.id.tvMessage)
        waitUntil { message.visibility == View.VISIBLE }
    }

    @Test
    fun offlineSplashShowsCachedListElseNoInternetToast() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, NetworkUtil.isNetworkAvailable returns false.
        shadowOf(cm).setActiveNetworkInfo(null)

        // With nothing cached yet, a no-internet toast shows, the splash layout stays and the list
        // stays hidden.
        var activity = Robolectric.buildActivity(MoreAppsActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llSplashTheme).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvMoreApps).visibility)

        // With a cached list, the offline splash shows that list instead of the splash layout.
        pref().moreApps = arrayListOf(MoreAppsFIrebase("1", "Cached", one, ""))
        activity = Robolectric.buildActivity(MoreAppsActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvMoreApps)
        assertEquals(View.VISIBLE, rv.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llSplashTheme).visibility)
        assertEquals(listOf("Cached"), names(rv))
    }

    @Test
    fun bannerScreenLoadsItsAdAndBackGoesOnWithoutAnAd() {
        val activity = Robolectric.buildActivity(ChangeAssistiveIconActivity::class.java).setup().get()
        // A banner counts as loaded once its AdView has a listener attached.
        assertNotNull("banner not loaded", activity.findViewById<AdView>(R.id.adView).adListener)
        // Back must finish the screen even without an ad to show.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
