/*
 * Selects which scale animation Animate's type constructor runs.
 */
package com.altedor.kt.tools

enum class AnimateType {
    scaleOut,
    scaleIn
}
