/*
 * Pairs an Int drawable with a color kept as a String.
 */
package com.rennovan.touch.like.iphone.model

data class IconColor(
    val drawable: Int,
    val color: String
)
