package com.welrario.gangugu.core.design

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween

/**
 * Animation constants and configurations.
 * 
 * Principle: Motion communicates progress, not decoration.
 */
object Motion {
    // ── Duration Constants ────────────────────────────────────────────
    
    /** Quick feedback animations (button press, toggle) */
    const val Quick = 150
    
    /** Standard transitions (screen change, content update) */
    const val Standard = 300
    
    /** Emphasized animations (celebrations, important state change) */
    const val Emphasized = 500
    
    /** Theme transition duration */
    const val ThemeTransition = 400
    
    /** Splash screen minimum display duration */
    const val Splash = 1200
    
    // ── Easing Curves ──────────────────────────────────────────────────
    
    /** Standard easing - natural feel for most transitions */
    val StandardEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1f)
    
    /** Emphasized easing - for screen enters and celebrations */
    val EmphasizedEasing = CubicBezierEasing(0.2f, 0.0f, 0f, 1f)
    
    /** Decelerate - elements entering the screen */
    val DecelerateEasing = CubicBezierEasing(0f, 0f, 0.2f, 1f)
    
    /** Accelerate - elements leaving the screen */
    val AccelerateEasing = CubicBezierEasing(0.4f, 0f, 1f, 1f)
    
    // ── Tween Specifications ───────────────────────────────────────────
    
    /** Quick tween for immediate feedback */
    fun <T> quickTween(): TweenSpec<T> = tween(
        durationMillis = Quick,
        easing = StandardEasing
    )
    
    /** Standard tween for normal transitions */
    fun <T> standardTween(): TweenSpec<T> = tween(
        durationMillis = Standard,
        easing = StandardEasing
    )
    
    /** Emphasized tween for celebrations */
    fun <T> emphasizedTween(): TweenSpec<T> = tween(
        durationMillis = Emphasized,
        easing = EmphasizedEasing
    )
    
    // ── Scale Animations ───────────────────────────────────────────────
    
    /** Press scale factor */
    const val PressScale = 0.95f
}
