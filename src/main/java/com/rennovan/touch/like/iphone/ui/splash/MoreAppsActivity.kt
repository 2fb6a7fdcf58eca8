/*
 * Shows a list of other apps, or a fallback splash panel, before the user moves on to
 * MainActivity. On create, when online, it reads remote flags from a web page; when offline, it
 * falls back to the list cached in preferences. The flags, kept in preferences, choose between a
 * live Firebase read (getData) and the cached list (checkFromPref). Each path ends by showing
 * either the splash panel alone or the titled list. The Firebase listener and its reference are
 * kept in fields so that onDestroy can detach them.
 */
package com.rennovan.touch.like.iphone.ui.splash

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseActivity
import com.rennovan.touch.like.iphone.model.MoreAppsFIrebase
import com.rennovan.touch.like.iphone.ui.main.MainActivity
import com.rennovan.touch.like.iphone.ui.main.MoreAppsAdapter
import com.rennovan.touch.like.iphone.utils.AppLogger
import com.rennovan.touch.like.iphone.utils.NetworkUtil
import com.google.android.gms.ads.MobileAds
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_moreapps.*
import org.jetbrains.anko.browse
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete
import org.jetbrains.anko.startActivity
import org.jsoup.Jsoup
import java.util.Locale

@Suppress("NAME_SHADOWING")
class MoreAppsActivity : BaseActivity(R.layout.activity_moreapps) {

    /**
     * Held together with valueEventListener so onDestroy removes the listener from the same
     * reference; both stay null until getData runs.
     */
    private var databaseMoreApps: DatabaseReference? = null
    private var valueEventListener: ValueEventListener? = null
    /**
     * Refilled on every Firebase update, and its contents are also what gets written to
     * pref.moreApps.
     */
    val moreAppsList = ArrayList<MoreAppsFIrebase>()


    private val siteUrl = "https://docs.example/document/d/moreapps-config/edit"
    private lateinit var moreAppsAdapter: MoreAppsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One click listener serves both the start button and each list row, dispatched by view
        // id.
        moreAppsAdapter = MoreAppsAdapter(R.layout.listitem_moreapps, click)
        rvMoreApps.adapter = moreAppsAdapter
        tvStart.setOnClickListener(click)

        // Online, the remote flags decide where the list comes from. Offline, a non-empty cached
        // list is shown; otherwise a no-internet toast appears with the splash panel.
        if (NetworkUtil.isNetworkAvailable()) {
            parseUrl()
        } else {
            if (!pref.moreApps.isNullOrEmpty()) {
                llSplashTheme.visibility = View.GONE
                tvMoreApps.visibility = View.VISIBLE
                rvMoreApps.visibility = View.VISIBLE
                moreAppsAdapter.addAll(pref.moreApps!!)
            } else {
                Toast.makeText(this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show()
                llSplashTheme.visibility = View.VISIBLE
                tvMoreApps.visibility = View.GONE
                rvMoreApps.visibility = View.GONE
            }
        }
        MobileAds.initialize(this) {}
    }

    private fun checkFromPref() {
        // Any non-null cached value with a non-empty string form is used, even an empty list, in
        // which case the size check below shows the splash panel. Only a missing cache triggers a
        // Firebase read.
        if (pref.moreApps != null && pref.moreApps.toString() != "") {
            moreAppsAdapter.addAll(pref.moreApps!!)
            if (moreAppsAdapter.list.size == 0) {
                llSplashTheme.visibility = View.VISIBLE
                tvMoreApps.visibility = View.GONE
                rvMoreApps.visibility = View.GONE
            } else {
                llSplashTheme.visibility = View.GONE
                tvMoreApps.visibility = View.VISIBLE
                rvMoreApps.visibility = View.VISIBLE
            }
        } else {
            getData()
        }
    }

    /**
     * Attaches a persistent listener to the "moreApps" node, so onDataChange runs for the first
     * value and again on every change until onDestroy removes it. The loader opened here is
     * dismissed by whichever callback fires.
     */
    private fun getData() {
        //getting the database reference
        loader.run()
        databaseMoreApps = FirebaseDatabase.getInstance().getReference("moreApps")

        // Read from the database
        databaseMoreApps?.let {
            valueEventListener = it.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    loader.dismiss()
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    try {
                        loader.dismiss()
                        // Clearing first keeps repeated onDataChange calls from piling up entries
                        // across updates.
                        moreAppsList.clear()
                        //iterating through all the nodes
                        for (postSnapShot in dataSnapshot.children) {
                            // Children that cannot be mapped come back null and are skipped by the
                            // check below.
                            val moreApps = postSnapShot.getValue(MoreAppsFIrebase::class.java)
                            // skip the entry that links to this app itself
                            if (moreApps != null && !moreApps.appLink.contains(packageName)) {
                                moreAppsList.add(moreApps)
                            }
                        }
                        moreAppsAdapter.addAll(moreAppsList)
                        // Caching the filtered list lets offline launches and the non-Firebase
                        // path show it without a network read.
                        pref.moreApps = moreAppsList

                        if (moreAppsAdapter.list.size == 0) {
                            llSplashTheme.visibility = View.VISIBLE
                            tvMoreApps.visibility = View.GONE
                            rvMoreApps.visibility = View.GONE
                        } else {
                            llSplashTheme.visibility = View.GONE
                            tvMoreApps.visibility = View.VISIBLE
                            rvMoreApps.visibility = View.VISIBLE
                        }

                    } catch (e: Exception) {
                        // A failure while mapping or updating views is only printed, and the views
                        // keep their previous visibility.
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        // Detaching stops Firebase from calling back into a destroyed activity.
        valueEventListener?.let { databaseMoreApps?.removeEventListener(it) }
        super.onDestroy()
    }

    val click = View.OnClickListener { view ->
        when (view.id) {
            R.id.tvStart -> {
                startActivity<MainActivity>()
            }
            R.id.llMain -> {
                // Relies on the row's tag holding its Int position in adapter.list; a missing or
                // non-Int tag makes the cast throw.
                browse(moreAppsAdapter.list[view.tag as Int].appLink)
            }
        }
    }

    // Reads the remote flags that decide whether more apps are shown and whether they come from Firebase
    private fun parseUrl() {
        loader.run()
        doAsync {
            try {
                // The page is fetched and scanned on a background thread, checking each element's
                // lowercase text for four marker phrases. allElements includes ancestors as well
                // as their children, so several elements can match, and later matches overwrite
                // earlier ones. If the fetch fails, each flag keeps its previously stored value.
                val doc = Jsoup.connect(siteUrl).get()
                val elements = doc.allElements
                for (i in 0 until elements.size) {
                    //internet
                    if (elements[i].toString().toLowerCase(Locale.getDefault()).contains("assistive touch yes")) {
                        pref.setBoolean("KEY_MORE_APPS", true)
                        AppLogger.e(TAG, "doInBackground: assistive touch yes")
                    }
                    if (elements[i].toString().toLowerCase(Locale.getDefault()).contains("assistive touch no")) {
                        pref.setBoolean("KEY_MORE_APPS", false)
                        AppLogger.e(TAG, "doInBackground: assistive touch no")
                    }

                    //Firebase
                    if (elements[i].toString().toLowerCase(Locale.getDefault()).contains("assistive touch firebase yes")) {
                        pref.setBoolean("KEY_MORE_APPS_FIREBASE", true)
                        AppLogger.e(TAG, "doInBackground: assistive touch firebase yes")
                    }
                    if (elements[i].toString().toLowerCase(Locale.getDefault()).contains("assistive touch firebase no")) {
                        pref.setBoolean("KEY_MORE_APPS_FIREBASE", false)
                        AppLogger.e(TAG, "doInBackground: assistive touch firebase no")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // onComplete runs on the UI thread, so views can be changed here. Both flags default
            // to false, so with nothing stored the splash panel is shown; with KEY_MORE_APPS on
            // and the Firebase flag off, the cached list is used.
            onComplete {
                loader.dismiss()
                // A screen left while the flags were read loads nothing.
                if (isDestroyed) return@onComplete
                if (pref.getBoolean("KEY_MORE_APPS", false)) {
                    if (pref.getBoolean("KEY_MORE_APPS_FIREBASE", false)) {
                        getData()
                    } else {
                        checkFromPref()
                    }
                } else {
                    llSplashTheme.visibility = View.VISIBLE
                    tvMoreApps.visibility = View.GONE
                    rvMoreApps.visibility = View.GONE
                }
            }
        }
    }

}
