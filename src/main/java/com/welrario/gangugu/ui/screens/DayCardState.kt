/*
 * The three states a day card can take: claimed, today or future.
 */
package com.welrario.gangugu.ui.screens

enum class DayCardState { CLAIMED, TODAY, FUTURE }
