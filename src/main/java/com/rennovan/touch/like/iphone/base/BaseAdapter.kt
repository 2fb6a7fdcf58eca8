/*
 * Generic RecyclerView adapter that inflates one layout per row and hands each row's view,
 * position and item to an OnBind callback. list is what the RecyclerView shows. When filtering is
 * switched on by the first constructor flag, listFiltered mirrors every add, replace and remove,
 * so filter can rebuild list from the full data set. Every change calls notifyDataSetChanged, so
 * the whole list rebinds.
 */
package com.rennovan.touch.like.iphone.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

abstract class BaseAdapter<T> constructor(
    @param:LayoutRes val layout: Int = 0,
    vararg doFilter: Boolean
) : RecyclerView.Adapter<BaseAdapter.ViewHolder>() {

    var list: ArrayList<T> = ArrayList()
    private var listFiltered: ArrayList<T> = ArrayList()

    private var doFilter = false

    private var mOnBind: OnBind<in T>? = null

    init {
        // Only the first flag counts; with none passed, filtering stays off and listFiltered is
        // unused.
        if(doFilter.isNotEmpty() && doFilter[0])
        {
            this.listFiltered.addAll(this@BaseAdapter.list)
            this.doFilter=true
        }
    }

    fun add(data: T) {
        this.list.add(data)
        if(doFilter)this.listFiltered.add(data)
        notifyDataSetChanged()
    }

    /**
     * Replaces rather than appends: the old contents are cleared first.
     */
    fun addAll(dataList: ArrayList<T>) {
        this.list.clear()
        this.list.addAll(dataList)
        if(doFilter)
        {
            this.listFiltered.clear()
            this.listFiltered.addAll(dataList)
        }
        notifyDataSetChanged()
    }

    /**
     * Matching uses the lowercased text. An empty string restores every item, so filter("") after
     * filter("ab") shows the full set again.
     */
    fun filter(charText: String) {

        val text = charText
            .toLowerCase(Locale.getDefault())

        list.clear()

        // listFiltered keeps the full data set; list receives the matching items
        if (text.isNotEmpty()) {
            listFiltered.forEach {
                if (::onFilter.isInitialized && onFilter.doAdd(it, text)) {
                    list.add(it)
                } }
        } else list.addAll(listFiltered)

        notifyDataSetChanged()
    }

    fun getAll(): ArrayList<T> {
        return list
    }

    /**
     * Indexes the shown list, so after a filter a position refers to the filtered rows.
     */
    fun getItem(location: Int): T {
        return list[location]
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun remove(position: Int) {
        val data = this.list.removeAt(position)
        // position is in the shown list; the full data set loses that item wherever it sits.
        if(doFilter)this.listFiltered.remove(data)
        notifyDataSetChanged()
    }

    fun removeAll() {
        this.list.clear()
        if(doFilter)
        {
            this.listFiltered.clear()
        }
        notifyDataSetChanged()
    }

    fun setOnBinding(mOnBind: OnBind<in T>) {
        this.mOnBind = mOnBind
    }

    private lateinit var onFilter: OnFilter<T>

    interface OnBind<T> {
        fun onBind(view: View, position: Int, data: T)
    }

    interface OnFilter<T> {
        fun doAdd(item: T,charText: String): Boolean
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(layout, parent, false),
            parent.context
        )
    }

    /**
     * Binding is skipped when no OnBind callback has been set, leaving the inflated layout as it
     * is.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view = holder.getBindView()

        if (mOnBind != null) {
            mOnBind!!.onBind(view, position,list[position])
        }
    }

    /**
     * With no payloads it falls back to the full bind; with payloads the holder is marked not
     * recyclable before rebinding.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        holder.setIsRecyclable(false)
        val view = holder.getBindView()
        if (mOnBind != null) {
            mOnBind!!.onBind(view, position,list[position])
        }
    }

    class ViewHolder(val view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        fun getBindView(): View {
            return view
        }
    }

}
