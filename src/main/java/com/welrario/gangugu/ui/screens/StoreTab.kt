/*
 * Lists the three store tabs: themes, grids and features.
 */
package com.welrario.gangugu.ui.screens

enum class StoreTab { THEMES, GRIDS, FEATURES }
