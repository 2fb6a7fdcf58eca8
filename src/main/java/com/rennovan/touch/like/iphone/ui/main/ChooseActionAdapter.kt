/*
 * Binds each ChooseAction to a row, showing its name and icon and tagging the row's llMain with
 * its position. The adapter registers itself as its own binder in init. The click listener passed
 * in reads that tag back to learn which item was tapped.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.view.View
import android.widget.LinearLayout
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseAdapter
import com.rennovan.touch.like.iphone.model.ChooseAction
import com.rennovan.touch.like.iphone.ui.custom.ImageTextView

class ChooseActionAdapter(layoutId: Int, val clickListener: View.OnClickListener) :
    BaseAdapter<ChooseAction>(layoutId), BaseAdapter.OnBind<ChooseAction> {
    init {
        setOnBinding(this)
    }


    override fun onBind(view: View, position: Int, data: ChooseAction) {
        view.findViewById<ImageTextView>(R.id.itAction).setText(data.actionName ?: "")
        view.findViewById<ImageTextView>(R.id.itAction).setImageResourece(data.imageResource)
        view.findViewById<LinearLayout>(R.id.llMain).tag = position
        view.findViewById<LinearLayout>(R.id.llMain).setOnClickListener(clickListener)
    }
}
