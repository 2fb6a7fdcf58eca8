/*
 * Shows a list of other apps and decides at start whether to load it live from Firebase, from the
 * cached copy in preferences, or not at all. With a network, parseUrl fetches a shared document on
 * a background thread and sets two boolean preferences from phrases found in it. On completion it
 * uses those flags to pick getData, which attaches a live Firebase listener, or checkFromPref,
 * which reads the cached list. Without a network the cached list is shown directly, or a message
 * and a toast appear if the cache is empty. getData writes each fresh list back to preferences,
 * which later offline starts read, and onDestroyView detaches its listener.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseFragment
import com.rennovan.touch.like.iphone.model.MoreAppsFIrebase
import com.rennovan.touch.like.iphone.utils.AppGlobal
import com.rennovan.touch.like.iphone.utils.AppLogger
import com.rennovan.touch.like.iphone.utils.NetworkUtil
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete
import org.jsoup.Jsoup

class MoreAppsFragment : BaseFragment(R.layout.fragment_moreapps) {
    /**
     * Created in onViewCreated, and every loading path goes through it, so it must be set before
     * parseUrl, getData or checkFromPref run.
     */
    lateinit var moreAppsAdapter: MoreAppsAdapter
    /**
     * A reused buffer that onDataChange clears and refills before handing it to the adapter and to
     * preferences.
     */
    val moreAppsList = ArrayList<MoreAppsFIrebase>()
    /**
     * This and valueEventListener are kept so onDestroyView can remove the exact listener getData
     * attached; both stay null if getData never ran.
     */
    var databaseMoreApps: DatabaseReference? = null
    var valueEventListener: ValueEventListener? = null
    val siteUrl = "https://docs.google.com/document/d/EXAMPLE_DOCUMENT_ID/edit?usp=sharing"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The click listener is passed in so each row's llMain reports back to this fragment, with
        // the row's position in the view tag.
        moreAppsAdapter = MoreAppsAdapter(R.layout.listitem_moreapps, click)
        requireView().findViewById<RecyclerView>(R.id.rvMoreApps).adapter = moreAppsAdapter

        // When online, the document's switches decide the source, and the cache is used directly
        // only when offline.
        if (NetworkUtil.isNetworkAvailable()) parseUrl()
        else {
            // The cache counts as present only if it is non-null and holds at least one app.
            if (!pref.moreApps.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvMessage).visibility = View.GONE
                moreAppsAdapter.addAll(pref.moreApps!!)
            } else {
                requireView().findViewById<TextView>(R.id.tvMessage).visibility = View.VISIBLE
                activity?.let {
                    Toast.makeText(it, activity?.getString(R.string.msg_no_internet)!!, Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

    private fun checkFromPref() {
        // Reached only when the more-apps switch is on and the Firebase switch is off; it falls
        // back to a live load when nothing is cached.
        if (pref.moreApps != null && pref.moreApps.toString() != "") {
            moreAppsAdapter.addAll(pref.moreApps!!)
            // The message appears when the cached list turns out to be empty.
            if (moreAppsAdapter.list.size == 0) {
                requireView().findViewById<TextView>(R.id.tvMessage).visibility = View.VISIBLE
            }
        }
        else{
            getData()
        }
    }


    private fun getData() {
        AppLogger.e(TAG, "getData: ")
        // The loader shown here is dismissed in both onDataChange and onCancelled.
        loader.run()
        databaseMoreApps = FirebaseDatabase.getInstance().getReference("moreApps")

        // addValueEventListener stays attached until the view is destroyed, so onDataChange runs
        // again on each change under "moreApps" and rebuilds moreAppsList from scratch each time.
        valueEventListener = databaseMoreApps?.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    loader.dismiss()
                    // Clearing first keeps repeated callbacks from appending duplicate entries.
                    moreAppsList.clear()
                    for (postSnapshot in dataSnapshot.children) {
                        // An entry that cannot be mapped to MoreAppsFIrebase comes back null and
                        // is dropped.
                        val moreApps = postSnapshot.getValue(MoreAppsFIrebase::class.java)
                        // skip the entry that points to this app itself
                        if (moreApps != null) {
                            // This is a substring match: if this app's package name appears
                            // anywhere in appLink, the row is left out.
                            if (!moreApps.appLink.contains(this@MoreAppsFragment.activity!!.packageName)) {
                                moreAppsList.add(moreApps)
                            }
                        }
                    }
                    moreAppsAdapter.addAll(moreAppsList)
                    // Storing the filtered list here feeds the offline path in onViewCreated and
                    // checkFromPref.
                    pref.moreApps = moreAppsList

                    if (moreAppsAdapter.list.size == 0) {
                        requireView().findViewById<TextView>(R.id.tvMessage).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    // Any failure while mapping or showing the data leaves the earlier list on
                    // screen and only prints the trace.
                    e.printStackTrace()
                }

            }

            override fun onCancelled(databaseError: DatabaseError) {
                loader.dismiss()
                // On a cancelled read the message is shown whatever the adapter already holds.
                requireView().findViewById<TextView>(R.id.tvMessage).visibility = View.VISIBLE
            }
        })
    }


    // Reads the on/off switches for the more-apps list from a shared document
    private fun parseUrl() {
        loader.run()
        // Jsoup.connect(...).get() is a blocking network call, so it runs off the main thread, and
        // the onComplete block below runs back on the UI thread.
        doAsync {
            try {
                val doc = Jsoup.connect(siteUrl).get()


                val elements = doc.allElements

                // Each element's lowercased HTML is checked against four phrases. An element's
                // toString includes its children, so enclosing elements match too, and for each
                // key the last match in document order wins. For example, a page containing
                // "Assistive Touch Yes" sets KEY_MORE_APPS to true.
                for (ii in 0 until elements.size) {
                    if (elements.get(ii).toString().toLowerCase(Locale.getDefault())
                            .contains("assistive touch yes")
                    ) {
                        pref.setBoolean("KEY_MORE_APPS", true)
                        AppLogger.e(TAG, "doInBackground: assistive touch yes" )

                    }
                    if (elements.get(ii).toString().toLowerCase(Locale.getDefault())
                            .contains("assistive touch no")
                    ) {
                        pref.setBoolean("KEY_MORE_APPS", false)
                        AppLogger.e(TAG, "doInBackground: assistive touch no" )

                    }

                    if (elements.get(ii).toString().toLowerCase(Locale.getDefault())
                            .contains("assistive touch firebase yes")
                    ) {
                        pref.setBoolean("KEY_MORE_APPS_FIREBASE", true)
                        AppLogger.e(TAG, "doInBackground: assistive touch firebase yes" )

                    }
                    if (elements.get(ii).toString().toLowerCase(Locale.getDefault())
                            .contains("assistive touch firebase no")
                    ) {
                        pref.setBoolean("KEY_MORE_APPS_FIREBASE", false)
                        AppLogger.e(TAG, "doInBackground: assistive touch firebase no" )

                    }
                }
            } catch (e: Exception) {
                // A failed fetch leaves both flags as they were saved on an earlier run.
                e.printStackTrace()
            }
            onComplete {
                loader.dismiss()
                // A page left while the switches were read loads nothing.
                if (view == null) return@onComplete
                // Both flags default to false, so with no saved value nothing is loaded and the
                // list stays empty.
                if (pref.getBoolean("KEY_MORE_APPS", false)) {
                    if (pref.getBoolean("KEY_MORE_APPS_FIREBASE", false)) {
                        getData()
                    }
                    else{
                        checkFromPref()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Removing the listener here stops later onDataChange calls from reaching a destroyed
        // view.
        valueEventListener?.let { databaseMoreApps?.removeEventListener(it) }
        super.onDestroyView()
    }

    /**
     * Expects the clicked llMain to carry its adapter position as an Int tag, and hands that
     * entry's appLink to AppGlobal.implicitIntent.
     */
    val click = View.OnClickListener {
        when (it.id) {
            R.id.llMain -> {
                val position = it.tag as Int
                AppGlobal.implicitIntent(
                    activity!!,
                    moreAppsAdapter.getItem(position).appLink
                )
            }
        }
    }
}
