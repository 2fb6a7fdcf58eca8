/*
 * Every field has a default, so it can be built without arguments.
 */
package com.rennovan.touch.like.iphone.model

data class MoreApps(
    val MoreApps: String? = "",
    val name: String = "",
    val link: String = "",
    val pack_name: String = "",
    val des: String = ""
)
