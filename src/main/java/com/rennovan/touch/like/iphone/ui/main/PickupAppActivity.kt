/*
 * A full-screen picker that lists every installed launcher activity and saves the chosen one's
 * package name as the favorite for a numbered slot. The slot comes from the FAVORITE_APP extra. On
 * a pick the package name is stored under "FAVORITE_APP" plus the slot, MainService is started
 * with FAVORITE_ACTION, and the activity closes.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.rennovan.touch.like.iphone.AndroidApplication
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.data.pref.AppPreferencesHelper
import com.rennovan.touch.like.iphone.utils.AppConstant

class PickupAppActivity : AppCompatActivity(), View.OnClickListener {


    lateinit var pref: AppPreferencesHelper
    lateinit var pickupAdapter: PickupAdapter
    /**
     * Holds -1 when the FAVORITE_APP extra is missing.
     */
    var favoriteSlot: Int = 0

    private fun getInstalledApks(): ArrayList<ResolveInfo> {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the entries a launcher shows, one for each
        // launchable activity.
        val i = Intent(Intent.ACTION_MAIN, null)
        i.addCategory(Intent.CATEGORY_LAUNCHER)
        val availableActivities = packageManager.queryIntentActivities(i, 0)
        return ArrayList(availableActivities)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_pick_up_app)
        pref = AndroidApplication.getInstance().appPreferencesHelper
        favoriteSlot = intent.getIntExtra("FAVORITE_APP", -1)
        // finish does not return from onCreate, so the list below is still built before the
        // activity closes.
        if (favoriteSlot == -1) {
            finish()
        }


        pickupAdapter = PickupAdapter(R.layout.listitem_pickup_app, this)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = pickupAdapter
        pickupAdapter.addAll(getInstalledApks())
    }

    override fun onClick(view: View?) {
        if (view != null) {
            when (view.id) {
                R.id.llMain -> {
                    val position = view.tag as Int
                    // The key joins the prefix and the slot number: slot 2 writes key
                    // "FAVORITE_APP2", with the chosen package name as its value.
                    pref.setString(
                        "FAVORITE_APP" + (favoriteSlot),
                        pickupAdapter.getItem(position).activityInfo.packageName
                    )
                    val intent = Intent(this, MainService::class.java)
                    intent.action = AppConstant.FAVORITE_ACTION
                    // The write comes before startService, so the new value is already stored when
                    // MainService receives FAVORITE_ACTION.
                    startService(intent)
                    finish()
                }

            }
        }

    }


}
