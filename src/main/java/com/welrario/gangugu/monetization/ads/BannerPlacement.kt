package com.welrario.gangugu.monetization.ads

/** Hol jelenjen meg a banner — mindig csak késleltetés után. */
enum class BannerPlacement(val initialDelayMs: Long) {
    /**
     * The delay is in milliseconds, so 1500L waits 1.5 seconds.
     */
    STORE(1500L),
    TOP_UP(1800L),
    STATISTICS(1500L),
    SETTINGS(1500L),
    MY_GROUPS(1800L),
}
