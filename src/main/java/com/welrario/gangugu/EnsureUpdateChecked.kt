/*
 * Lets a suspending caller run the update view model's ensureChecked step.
 */
package com.welrario.gangugu

import com.welrario.gangugu.presentation.update.AppUpdateViewModel

internal suspend fun ensureUpdateChecked(appUpdateViewModel: AppUpdateViewModel) {
    appUpdateViewModel.ensureChecked()
}
