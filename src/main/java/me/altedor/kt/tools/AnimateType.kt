/*
 * Selects which scale animation Animate runs on a view.
 */
package me.altedor.kt.tools

enum class AnimateType {
    scaleOut, scaleIn
}
