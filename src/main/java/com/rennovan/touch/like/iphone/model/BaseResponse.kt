/*
 * Generic response envelope: message, success flag, token, and optional payload defaulting to
 * null.
 */
package com.rennovan.touch.like.iphone.model

data class BaseResponse<T>(
        var message: String,
        var success: Boolean,
        val data: T? = null,
        val token: String
)
