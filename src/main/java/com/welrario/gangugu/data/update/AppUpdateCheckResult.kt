/*
 * Bundles one update check's outcome: installed version, optional update details, and flags.
 */
package com.welrario.gangugu.data.update

data class AppUpdateCheckResult(
    val currentVersion: AppVersionInfo,
    val updateInfo: AppUpdateInfo?,
    val requiresUpdate: Boolean,
    val usedCachedFallback: Boolean = false,
)
