/*
 * Binds each item, a drawable resource id, into one cell: the image goes into ivTheme, and the
 * type passed at construction decides which labels show. Every cell's llMain carries its position
 * as a tag and shares one click listener, so that listener can read the tag to tell which item was
 * tapped.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseAdapter
import com.rennovan.touch.like.iphone.utils.AppConstant
import com.makeramen.roundedimageview.RoundedImageView

class AssistiveIconAdapter(layout:Int, val clickListener: View.OnClickListener, val type:String?): BaseAdapter<Int>(layout), BaseAdapter.OnBind<Int> {

    init {
        // Passes this adapter to setOnBinding as its own OnBind callback, so onBind below handles
        // the items.
        setOnBinding(this)
    }

    override fun onBind(view: View, position: Int, data: Int) {
        val ivTheme = view.findViewById<RoundedImageView>(R.id.ivTheme)
        ivTheme.setImageResource(data)

        when(type){
            AppConstant.EXTRA_TYPE_BG_COLOR->{
                view.findViewById<TextView>(R.id.tvLabelSet).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvLabel).visibility = View.VISIBLE
                // Labels are numbered from 1, so position 0 shows bg_label with 1, position 5 with
                // 6.
                view.findViewById<TextView>(R.id.tvLabel).text = view.resources.getString(R.string.bg_label,position+1)
            }
            AppConstant.EXTRA_TYPE_ICON_COLOR,AppConstant.EXTRA_TYPE_ICON_TEXT_COLOR->{
                view.findViewById<TextView>(R.id.tvLabel).visibility = View.GONE

                // Colors come in sets of four: positions 0, 4 and 8 show set labels 1, 2 and 3,
                // and the others use INVISIBLE, which keeps the label's space so the cells stay
                // aligned.
                if(position %4 == 0){
                    view.findViewById<TextView>(R.id.tvLabelSet).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvLabelSet).text = view.resources.getString(R.string.bg_label_set,position/4+1)
                }else{
                    view.findViewById<TextView>(R.id.tvLabelSet).visibility = View.INVISIBLE
                }

            }
            else->{
                // Any other type, null included, shows the bare image with no border and neither
                // label.
                ivTheme.borderWidth = 0f
                view.findViewById<TextView>(R.id.tvLabel).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvLabelSet).visibility = View.GONE
            }
        }
        view.findViewById<LinearLayout>(R.id.llMain).tag = position
        view.findViewById<LinearLayout>(R.id.llMain).setOnClickListener(clickListener)
    }
}
