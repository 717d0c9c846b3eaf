/*
 * Declares gridCell, a shared 64.dp size token for components.
 */
package com.welrario.gangugu.ui.components

import androidx.compose.ui.unit.dp

val gridCell = 64.dp
