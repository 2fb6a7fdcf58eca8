/*
 * Serializable app entry whose four String fields all default, allowing no-argument construction.
 */
package com.rennovan.touch.like.iphone.model

import java.io.Serializable

data class MoreAppsFIrebase(
    val appId: String = "",
    val appName: String = "",
    val appLink: String = "",
    val appImage: String = ""
) : Serializable
