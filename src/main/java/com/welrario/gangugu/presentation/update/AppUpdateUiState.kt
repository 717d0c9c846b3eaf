/*
 * Holds the immutable screen state for the update check and APK download; the view model rebuilds
 * it with copy, and uses -1 for totalBytes whenever it resets progress.
 */
package com.welrario.gangugu.presentation.update

import com.welrario.gangugu.data.update.AppUpdateInfo
import com.welrario.gangugu.data.update.AppVersionInfo

data class AppUpdateUiState(
    val isChecking: Boolean = false,
    val currentVersion: AppVersionInfo? = null,
    val updateInfo: AppUpdateInfo? = null,
    val requiresUpdate: Boolean = false,
    val errorMessage: String? = null,
    val canEnterApp: Boolean = false,
    val canContinueDespiteError: Boolean = false,
    val isDownloading: Boolean = false,
    val downloadProgress: Int = 0,
    val downloadedBytes: Long = 0,
    val totalBytes: Long = -1,
    val downloadedApkPath: String? = null
)
