/*
 * Generic wrapper pairing a status flag with a list of items.
 */
package com.rennovan.touch.like.iphone.model

import java.util.ArrayList

data class BaseResponses<T>(
        var status: Boolean,
        val load_more_app: ArrayList<T>
)
