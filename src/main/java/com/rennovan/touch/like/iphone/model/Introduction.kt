/*
 * Wraps a single Int image, with no other fields or behavior.
 */
package com.rennovan.touch.like.iphone.model

data class Introduction(
    val image: Int
)
