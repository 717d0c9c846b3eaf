/*
 * Describes a tier by name, price kept as text, colour and perks.
 */
package com.welrario.gangugu.ui.screens

import androidx.compose.ui.graphics.Color

data class TierInfo(val name: String, val price: String, val color: Color, val perks: List<String>)
