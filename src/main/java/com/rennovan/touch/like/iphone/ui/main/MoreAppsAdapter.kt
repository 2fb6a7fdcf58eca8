/*
 * Binds each MoreAppsFIrebase entry to a list row by loading its image and name. Every row's
 * llMain shares the single clickListener given to the constructor and stores its position in the
 * tag, so that listener can tell which entry was tapped.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseAdapter
import com.rennovan.touch.like.iphone.model.MoreAppsFIrebase
import com.rennovan.touch.like.iphone.utils.AppGlobal
import com.makeramen.roundedimageview.RoundedImageView

class MoreAppsAdapter (layout: Int,  val clickListener: View.OnClickListener) : BaseAdapter<MoreAppsFIrebase>(layout), BaseAdapter.OnBind<MoreAppsFIrebase> {
    init {
        // The adapter acts as its own binder, so onBind runs for every row.
        setOnBinding(this)
    }
    override fun onBind(view: View, position: Int, data: MoreAppsFIrebase) {
        AppGlobal.loadImage(view.context, data.appImage, view.findViewById<RoundedImageView>(R.id.ivAppIcon))
        view.findViewById<TextView>(R.id.tvAppName).text = data.appName
        view.findViewById<TextView>(R.id.tvAppName).isSelected = true
        // The tag holds the row position, since one shared listener serves all rows.
        view.findViewById<LinearLayout>(R.id.llMain).tag = position
        view.findViewById<LinearLayout>(R.id.llMain).setOnClickListener(clickListener)


    }

}
