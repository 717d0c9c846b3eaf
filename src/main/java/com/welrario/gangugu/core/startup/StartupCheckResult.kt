/*
 * Carries one startup check's outcome: backend reachability, update flags, installed version and
 * elapsed time.
 */
package com.welrario.gangugu.core.startup

data class StartupCheckResult(
    val backendReachable: Boolean,
    val forceUpdateRequired: Boolean,
    val updateAvailable: Boolean,
    val installedVersionName: String,
    val installedVersionCode: Long,
    val durationMillis: Long,
)
