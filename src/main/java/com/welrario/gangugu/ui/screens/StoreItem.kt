/*
 * Models one store entry with its integer price, preview colour and optional theme.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.ui.graphics.Color
import com.welrario.gangugu.core.design.ThemeConfig

/**
 * New items default to unowned, unapplied, gray and without a theme.
 */
data class StoreItem(
    val id: String, val name: String, val price: Int,
    val isOwned: Boolean = false, val isApplied: Boolean = false,
    val colorPreview: Color = Color.Gray, val themeConfig: ThemeConfig? = null
)
