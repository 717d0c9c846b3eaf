package com.welrario.gangugu.ui.theme

/**
 * Collections of resource IDs for theme-specific assets.
 */
data class GameAssets(
    @androidx.annotation.DrawableRes val backgroundTexture: Int? = null,
    @androidx.annotation.RawRes val soundClick: Int? = null
)
