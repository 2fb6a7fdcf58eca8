/*
 * Shows an image above or beside a label in one LinearLayout by inflating R.layout.image_text_view
 * into itself and copying the text and drawable fields into its ImageView (R.id.imageview) and
 * TextView (R.id.textview). The XML constructor reads itv_text and itv_drawable before inflating
 * and then fills the children. The setters look the child views up on each call, so they need the
 * layout to be inflated first.
 */
package com.rennovan.touch.like.iphone.ui.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.rennovan.touch.like.iphone.R

class ImageTextView : LinearLayout {

    /**
     * These are public fields, so assigning them directly changes no child view; only setText and
     * setImageDrawable keep the field and the view in step.
     */
    @JvmField
    var text: String? = ""
    @JvmField
    var drawable: Drawable? = null

    /**
     * Reads no attributes, so text stays empty, drawable stays null and the children show whatever
     * the layout itself defines.
     */
    constructor(context: Context) : super(context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.image_text_view, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ImageTextView, 0, 0)
        // getString and getDrawable run before inflation, and recycling in finally frees the
        // TypedArray even if a read throws.
        try {
            // Either one is null when the attribute is absent.
            text = typedArray.getString(R.styleable.ImageTextView_itv_text)
            drawable = typedArray.getDrawable(R.styleable.ImageTextView_itv_drawable)
        } finally {
            typedArray.recycle()
        }

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.image_text_view, this)

        val txvText = findViewById<TextView>(R.id.textview)
        txvText.text = text

        val ivImage = findViewById<ImageView>(R.id.imageview)
        ivImage.setImageDrawable(drawable)

    }

    fun getText(): String? {
        return text
    }

    fun getimageDrawable(): Drawable? {
        return drawable
    }

    fun setImageDrawable(drawable: Drawable?){
        this.drawable = drawable
        findViewById<ImageView>(R.id.imageview).setImageDrawable(drawable)
    }

    /**
     * A null id falls back to R.drawable.ic_home, and the drawable field is not updated, so
     * getimageDrawable keeps returning the earlier value.
     */
    fun setImageResourece(resource: Int?){
        findViewById<ImageView>(R.id.imageview).setImageResource(resource?:R.drawable.ic_home)
    }

    fun setText(leftLabel: String) {
        text = leftLabel
        findViewById<TextView>(R.id.textview).text = leftLabel
    }

    /**
     * Takes a color resource id rather than a color value, and resolves it without a theme.
     */
    fun setTextColor(color: Int) {
        val txvText = findViewById<TextView>(R.id.textview)
        txvText.setTextColor(ResourcesCompat.getColor(resources, color, null))
    }

    /**
     * Also takes a color resource id; ImageView.setColorFilter(int) blends with SRC_ATOP, so the
     * image keeps its shape but is painted in this color.
     */
    fun setTint(color: Int) {
        val ivImage = findViewById<ImageView>(R.id.imageview)
        ivImage.setColorFilter(ResourcesCompat.getColor(resources, color, null))
    }

}
