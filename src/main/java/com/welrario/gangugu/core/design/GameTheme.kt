/*
 * Lists a closed set of themes, each a singleton holding a string id, a display name, an access
 * tier and its config object. The companion's allThemes gives every theme in a fixed presentation
 * order, which differs from declaration order. It is built on first access and then cached.
 */
package com.welrario.gangugu.core.design

sealed class GameTheme(
    val id: String,
    val name: String,
    val tier: ThemeTier,
    val config: ThemeConfig
) {
    /**
     * Ids are lowercase, and multi-word ids use an underscore ("royal_cream").
     */
    data object Neon       : GameTheme("neon",         "Neon Cosmic",   ThemeTier.Free,      NeonConfig)
    data object Cyberpunk  : GameTheme("cyberpunk",    "Cyber City",    ThemeTier.Free,      CyberpunkConfig)
    data object Visibility : GameTheme("visibility",   "Visibility",    ThemeTier.Free,      VisibilityConfig)
    data object Daylight   : GameTheme("daylight",     "Daylight",      ThemeTier.Free,      DaylightConfig)
    data object Gold       : GameTheme("gold",         "Royal Gold",    ThemeTier.GoldVIP,   GoldConfig)
    data object Lava       : GameTheme("lava",         "Magma Heat",    ThemeTier.GoldVIP,   LavaConfig)
    data object Forest     : GameTheme("forest",       "Mystic Forest", ThemeTier.GoldVIP,   ForestConfig)
    data object Retro      : GameTheme("retro",        "8-Bit Retro",   ThemeTier.SilverVIP, RetroConfig)
    data object Ocean      : GameTheme("ocean",        "Deep Ocean",    ThemeTier.SilverVIP, OceanConfig)
    data object Minimal    : GameTheme("minimal",      "Clean White",   ThemeTier.SilverVIP, MinimalConfig)
    data object RoyalCream : GameTheme("royal_cream",  "Royal Cream",   ThemeTier.SilverVIP, RoyalCreamConfig)

    companion object {
        val allThemes: List<GameTheme> by lazy {
            // A new data object must also be added to this list, or it won't appear in allThemes.
            listOf(Neon, Cyberpunk, Gold, Retro, Minimal, Ocean, Lava, Forest, RoyalCream, Daylight, Visibility)
        }
    }
}
