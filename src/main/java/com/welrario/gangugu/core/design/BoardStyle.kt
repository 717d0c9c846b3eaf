package com.welrario.gangugu.core.design

enum class BoardStyle(
    val config: BoardStyleConfig
) {
    DEFAULT(DefaultBoardStyleConfig),
    THEME_1(Theme1BoardStyleConfig),
    THEME_2(Theme2BoardStyleConfig),
    THEME_3(Theme3BoardStyleConfig),
    THEME_4(Theme4BoardStyleConfig),
    THEME_5(Theme5BoardStyleConfig),
    THEME_6(Theme6BoardStyleConfig),
    THEME_7(Theme7BoardStyleConfig),
    THEME_8(Theme8BoardStyleConfig);

    val id: String
        get() = config.id

    val displayName: String
        get() = config.displayName

    companion object {
        val default: BoardStyle
            get() = DEFAULT

        /**
         * Written out by hand rather than taken from entries, so a newly added constant shows here
         * only if listed too; order matches declaration order.
         */
        val allBoardStyles: List<BoardStyle> =
            listOf(
                DEFAULT,
                THEME_1,
                THEME_2,
                THEME_3,
                THEME_4,
                THEME_5,
                THEME_6,
                THEME_7,
                THEME_8,
            )
    }
}
