/*
 * Runs an update check through the repository, may then download the new APK, and publishes each
 * step as a new AppUpdateUiState in a StateFlow. ensureChecked or retryCheck start
 * checkForUpdates. A successful check goes through applyCheckResult, while a failed one shows an
 * error that the user can continue past. downloadUpdate needs the updateInfo that a successful
 * check stored. hasChecked and downloadJob are shared between methods: the first stops repeat
 * checks, and the second lets retry and dismiss cancel a running download.
 */
package com.welrario.gangugu.presentation.update

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrario.gangugu.data.update.AppUpdateCheckResult
import com.welrario.gangugu.data.update.AppUpdateRepository
import com.welrario.gangugu.data.update.toAppUpdateCheckError
import com.welrario.gangugu.data.update.toAppUpdateDownloadMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AppUpdateViewModel @Inject constructor(
    private val repository: AppUpdateRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(AppUpdateUiState())
    val uiState: StateFlow<AppUpdateUiState> = _uiState.asStateFlow()

    /**
     * Set only after a successful check or by continueDespiteError, so a failed check leaves it
     * false and the next ensureChecked call checks again.
     */
    private var hasChecked = false

    /**
     * Keeps the latest download coroutine so retryCheck and dismissOptionalUpdate can cancel it.
     */
    private var downloadJob: Job? = null

    fun ensureChecked() {
        // The isChecking test keeps repeated calls from starting a second check while one is still
        // running.
        if (!hasChecked && !_uiState.value.isChecking) {
            checkForUpdates()
        }
    }

    fun retryCheck() {
        hasChecked = false
        downloadJob?.cancel()
        // Neither check path resets isDownloading, so it is cleared here straight after the
        // cancel; otherwise downloadUpdate would keep returning early.
        _uiState.value = _uiState.value.copy(isDownloading = false)
        checkForUpdates()
    }

    fun downloadUpdate() {
        // Does nothing without update info from a successful check, or while a download is already
        // running.
        val updateInfo = _uiState.value.updateInfo ?: return
        if (_uiState.value.isDownloading) return

        downloadJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isDownloading = true,
                errorMessage = null,
                downloadProgress = 0,
                downloadedBytes = 0,
                totalBytes = -1
            )

            val result = repository.downloadApk(updateInfo) { progress, downloaded, total ->
                val current = _uiState.value
                // Ignores late progress once isDownloading has been cleared by dismiss or retry,
                // so a late callback cannot bring back stale numbers.
                if (current.isDownloading) {
                    // Publishes only when a value changed, so repeated identical callbacks create
                    // no new state objects.
                    if (
                        progress != current.downloadProgress ||
                        downloaded != current.downloadedBytes ||
                        total != current.totalBytes
                    ) {
                        _uiState.value = current.copy(
                            downloadProgress = progress,
                            downloadedBytes = downloaded,
                            totalBytes = total
                        )
                    }
                }
            }

            result
                .onSuccess { downloadedFile ->
                    val length = downloadedFile.length()
                    // Completion is taken from the file itself, even if total stayed -1 during the
                    // download: a 5,000,000-byte file sets progress to 100 and both byte counts to
                    // 5000000.
                    _uiState.value = _uiState.value.copy(
                        errorMessage = null,
                        isDownloading = false,
                        downloadProgress = 100,
                        downloadedBytes = length,
                        totalBytes = length,
                        downloadedApkPath = downloadedFile.absolutePath
                    )
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    // Cancellation was rethrown just above, so only real failures are logged and
                    // turned into a user message.
                    Log.w(TAG, "Update download failed.", throwable)
                    _uiState.value = _uiState.value.copy(
                        isDownloading = false,
                        errorMessage = throwable.toAppUpdateDownloadMessage(),
                        downloadProgress = 0,
                        downloadedBytes = 0,
                        totalBytes = -1
                    )
                }
        }
    }

    fun hasInstallPermission(): Boolean =
        repository.canRequestPackageInstalls()

    fun dismissOptionalUpdate() {
        val current = _uiState.value
        // A required update cannot be dismissed.
        if (current.requiresUpdate) return

        downloadJob?.cancel()
        _uiState.value = current.copy(
            updateInfo = null,
            errorMessage = null,
            canEnterApp = true,
            canContinueDespiteError = false,
            isDownloading = false,
            downloadProgress = 0,
            downloadedBytes = 0,
            totalBytes = -1,
            downloadedApkPath = null
        )
    }

    fun continueDespiteError() {
        val current = _uiState.value
        // Allowed only after a failed check: no check running, no update pending and none
        // required.
        if (current.isChecking || current.updateInfo != null || current.requiresUpdate) return

        hasChecked = true
        _uiState.value = current.copy(
            errorMessage = null,
            canEnterApp = true,
            canContinueDespiteError = false
        )
    }

    fun downloadedApkFile(): File? {
        val path = _uiState.value.downloadedApkPath ?: return null
        // Returns null if the downloaded file no longer exists at the stored path.
        return File(path).takeIf { it.exists() }
    }

    private fun checkForUpdates() {
        viewModelScope.launch {
            // canEnterApp stays false for as long as the check runs.
            _uiState.value = _uiState.value.copy(
                isChecking = true,
                errorMessage = null,
                canEnterApp = false,
                canContinueDespiteError = false
            )

            val result = repository.checkForUpdate()

            result
                .onSuccess { updateResult ->
                    hasChecked = true
                    applyCheckResult(updateResult)
                }
                .onFailure { throwable ->
                    val checkError = throwable.toAppUpdateCheckError()
                    // The log carries only the error class name; the cause, when there is one, is
                    // passed as the throwable.
                    val logMessage = "Update check failed: ${checkError::class.simpleName}"
                    Log.w(
                        TAG,
                        logMessage,
                        checkError.cause ?: checkError
                    )
                    // Clearing updateInfo and requiresUpdate here is what lets
                    // continueDespiteError pass its guard.
                    _uiState.value = _uiState.value.copy(
                        isChecking = false,
                        updateInfo = null,
                        requiresUpdate = false,
                        errorMessage = checkError.userMessage,
                        canEnterApp = false,
                        canContinueDespiteError = true
                    )
                }
        }
    }

    private fun applyCheckResult(result: AppUpdateCheckResult) {
        // canEnterApp is true only when no update was found; with an optional update it stays
        // false until dismissOptionalUpdate. Progress and any earlier APK path are reset.
        _uiState.value = _uiState.value.copy(
            isChecking = false,
            currentVersion = result.currentVersion,
            updateInfo = result.updateInfo,
            requiresUpdate = result.requiresUpdate,
            errorMessage = null,
            canEnterApp = result.updateInfo == null,
            canContinueDespiteError = false,
            downloadProgress = 0,
            downloadedBytes = 0,
            totalBytes = -1,
            downloadedApkPath = null
        )
    }

    private companion object {
        private const val TAG = "AppUpdateViewModel"
    }
}
