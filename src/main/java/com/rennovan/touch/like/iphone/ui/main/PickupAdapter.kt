/*
 * Binds each launcher ResolveInfo to a row showing its label and icon. It tags the row's llMain
 * with its position so the shared click listener can look up the entry with getItem.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.content.pm.ResolveInfo
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseAdapter

class PickupAdapter(layout: Int, val clickListener: View.OnClickListener) :
    BaseAdapter<ResolveInfo>(layout),
    BaseAdapter.OnBind<ResolveInfo> {
    init {
        // Registers this adapter as its own binder, so BaseAdapter calls onBind for each row.
        setOnBinding(this)
    }

    override fun onBind(view: View, position: Int, data: ResolveInfo) {
        view.findViewById<TextView>(R.id.tvAppName).text = data.loadLabel(view.context.packageManager)
        view.findViewById<ImageView>(R.id.ivAppIcon).setImageDrawable(data.loadIcon(view.context.packageManager))

        view.findViewById<LinearLayout>(R.id.llMain).tag = position
        view.findViewById<LinearLayout>(R.id.llMain).setOnClickListener(clickListener)


    }
}
