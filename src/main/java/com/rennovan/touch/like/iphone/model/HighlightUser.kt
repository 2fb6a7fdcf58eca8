/*
 * Serializable user record; only its type is mutable, starting at ConnectionsUserType.DEFAULT.
 */
package com.rennovan.touch.like.iphone.model

import java.io.Serializable

data class HighlightUser(
    val name: String,
    val image: String,
    val description: String,
    val status: String,
    var type: ConnectionsUserType = ConnectionsUserType.DEFAULT
) : Serializable
