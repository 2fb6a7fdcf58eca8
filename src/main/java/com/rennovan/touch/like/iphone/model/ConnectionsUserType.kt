/*
 * Three-valued type; ordinals 0, 1 and 2 follow declaration order.
 */
package com.rennovan.touch.like.iphone.model

enum class ConnectionsUserType {
    DEFAULT,
    GREEN,
    YELLOW
}
