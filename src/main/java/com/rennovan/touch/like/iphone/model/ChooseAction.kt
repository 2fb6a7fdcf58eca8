/*
 * Serializable pair of action label and image resource, both nullable with defaults.
 */
package com.rennovan.touch.like.iphone.model

import java.io.Serializable

data class ChooseAction(
    val actionName: String? = "",
    val imageResource: Int? = 0
) : Serializable
