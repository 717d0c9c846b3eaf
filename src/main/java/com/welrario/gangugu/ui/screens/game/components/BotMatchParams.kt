/*
 * Holds the grid size, bot difficulty and manual-fill flag that parseBotMatchRoomId decodes from a
 * bot room id.
 */
package com.welrario.gangugu.ui.screens.game.components

import com.welrario.gangugu.game.ai.GanguBotDifficulty

data class BotMatchParams(
    val gridSize: Int,
    val difficulty: GanguBotDifficulty,
    val manualFill: Boolean
)
