/*
 * Hosts the main screen, where a drawer menu swaps the content container between a home page and a
 * more-apps page, shares the app, opens its store listing, or resets saved settings. The fragment
 * field holds the page committed last, and onBackPressed reads it to choose between closing the
 * drawer, leaving through tryAds, or going back home. onCreate picks the first page, may show a
 * rating prompt, and routes every menu tap to onClick.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseActivity
import com.rennovan.touch.like.iphone.utils.AppConstant
import com.rennovan.touch.like.iphone.utils.AppGlobal
import com.rennovan.touch.like.iphone.utils.KeyboardUtil

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.browse

class MainActivity : BaseActivity(R.layout.activity_main), View.OnClickListener {

    private var lastView: View? = null
    /**
     * Request code that onClick passes to AppGlobal.startService and that onActivityResult matches
     * before it starts MainService.
     */
    private val requestCodeDrawOverlay = 77
    /**
     * Tracks the page on screen so onBackPressed can tell whether the user is on the home page.
     */
    private var fragment:Fragment= HomeFragment()


    private fun setAnimation(targetView:View) {
        lastView = targetView
    }

    /**
     * Position 0 selects home and 1 selects more apps; any other position commits a fresh
     * HomeFragment but leaves the title and menu colors as they were.
     */
    private fun setFragment(position: Int) {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) findViewById<DrawerLayout>(
            R.id.drawer_layout
        ).closeDrawer(GravityCompat.START)
        KeyboardUtil.hideKeyboard(this)

        fragment= HomeFragment()
        when (position) {
            0 -> {

                tvTitle.text = resources.getString(R.string.home)
                tvHome.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                tvMoreApps.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                setAnimation(tvHome)

                fragment= HomeFragment()
            }
            1 -> {
                tvTitle.text = resources.getString(R.string.more_apps)
                tvHome.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                tvMoreApps.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                setAnimation(tvMoreApps)
                fragment= MoreAppsFragment()
            }

        }
     // replace rather than add, so only one page stays in the container after each switch.
     supportFragmentManager.beginTransaction().replace(R.id.flContainer,fragment).commit()
    }

   public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if( requestCode == requestCodeDrawOverlay  ){
            // Settings.canDrawOverlays exists only from API 23, so on older devices this result
            // starts nothing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(Settings.canDrawOverlays(this)){
                    startService(Intent(this, MainService::class.java))

                }
            }
        }

    }
    override fun onBackPressed() {

        when {
            findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)->{
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            }
           // Back on the more-apps page returns home instead of leaving; only the home page hands
           // finish to tryAds.
           fragment is HomeFragment -> {
                   tryAds { finish() }

           }
            else -> {
                setFragment(0)
            }
        }



    }


    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tvShareThisApp -> {
                AppGlobal.shareApp(this)
            }
            R.id.tvRateUs -> {
                AppGlobal.implicitIntent(
                    this, "https://play.google.com/store/apps/details?id=" + packageName
                )
            }
            R.id.tvHome -> {
                setFragment(0)
            }
            R.id.tvMoreApps -> {
                setFragment(1)
            }
            // Settings are cleared and the running service stopped first, so the restart through
            // AppGlobal.startService begins from defaults.
            R.id.tvResetChanges -> {
                pref.clearPreferences()
                stopService(Intent(this, MainService::class.java))
                AppGlobal.startService(this,requestCodeDrawOverlay,true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ivDrawer.setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)

        }
        lastView = tvHome
        // Only the presence of the extra counts, not its value: any intent that carries it opens
        // the more-apps page.
        if (intent.hasExtra(AppConstant.EXTRA_PAGE_POSITION)) {
            setFragment(1)
        } else {
            setFragment(0)
        }
        tvMoreApps.visibility = if (pref.isMoreApps){
            View.VISIBLE
        } else
            View.GONE

        // -1 means the user already chose to rate the app
        val launchCount = pref.getLong("KEY_LAUNCH_COUNT",0)
        // For example, a stored count of 5 shows the prompt, while 4 or less does not.
        if((launchCount>4) && launchCount!=-1L ){
            alert("If you enjoy using this app, would you mind taking a moment to rate it? it won't take more than a minute. Thank you for your support!","\"Rate this app\"")
            {
                positiveButton("Rate Now") {
                    Toast.makeText(this@MainActivity,
                        "Thanks for your rating and comment :)",
                        Toast.LENGTH_LONG).show()
                    browse("https://play.google.com/store/apps/details?id=" + packageName)
                    // Storing -1 keeps the prompt from appearing again, while the negative button
                    // stores 0 so the count starts over.
                    pref.setLong("KEY_LAUNCH_COUNT",-1L)

                }
                negativeButton("No, Thanks") {
                    pref.setLong("KEY_LAUNCH_COUNT",0L)
                }
            }.show()
        }



        tvHome.setOnClickListener(this)
        tvMoreApps.setOnClickListener(this)
        tvShareThisApp.setOnClickListener(this)
        tvRateUs.setOnClickListener(this)
        tvResetChanges.setOnClickListener(this)

    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so ads that had not loaded are requested again each time the
        // activity comes back.
        if(!androidApplication.isLoaded)
            androidApplication.loadAds()

    }

}
