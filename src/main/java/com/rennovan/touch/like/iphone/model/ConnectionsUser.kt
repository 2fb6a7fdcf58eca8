/*
 * Immutable record of four non-null strings: image, name, message and time.
 */
package com.rennovan.touch.like.iphone.model

data class ConnectionsUser(
    val image: String,
    val name: String,
    val message: String,
    val time: String
)
