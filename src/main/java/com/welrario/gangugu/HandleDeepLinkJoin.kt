/*
 * Reads the hosting Activity's launch intent, checks that its URI is an invite link, and asks the
 * lobby view model to join the room it names. Two flags in Compose state keep this to a single
 * attempt: deepLinkJoining blocks re-entry while a join is in flight, and deepLinkHandled ends all
 * later calls. The outcome goes into deepLinkNavId or deepLinkError, which the sign-in navigation
 * reads later.
 */
package com.welrario.gangugu

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welrario.gangugu.core.sound.SoundManager
import com.welrario.gangugu.presentation.online.OnlineLobbyViewModel
import com.welrario.gangugu.presentation.update.AppUpdateUiState

// Joins an online room from a ".../join/online_<roomId>" link once auth and the update check allow entry.
internal suspend fun handleDeepLinkJoin(
    authResolved: Boolean,
    context: Context,
    model: OnlineLobbyViewModel,
    appUpdateState: State<AppUpdateUiState>,
    deepLinkHandled: MutableState<Boolean>,
    deepLinkJoining: MutableState<Boolean>,
    soundManager: SoundManager,
    deepLinkNavId: MutableState<String?>,
    deepLinkError: MutableState<String?>,
) {
    // Returns without setting any flag, so a later call can retry once auth resolves or the update
    // state allows entry.
    if (!authResolved) return
    if (!appUpdateState.value.canEnterApp) return
    if (deepLinkHandled.value) return
    if (deepLinkJoining.value) return
    val activity = context as? Activity
    val intent = activity?.intent
    val data: Uri? = intent?.data
    val pathSegments = data?.pathSegments
    // Host must match INVITE_HOST. For path /join/online_abc123, pathSegments is ["join",
    // "online_abc123"].
    if (data == null ||
        !data.host.equals(BuildConfig.INVITE_HOST, ignoreCase = true) ||
        pathSegments == null ||
        pathSegments.size < 2 ||
        !pathSegments[0].equals("join", ignoreCase = true) ||
        !pathSegments[1].startsWith("online_")
    ) {
        // A missing or foreign link is marked handled, so it is never checked again.
        deepLinkHandled.value = true
        return
    }
    // Set before the asynchronous join so that a repeated call during the join returns at the
    // joining check.
    deepLinkJoining.value = true
    // "online_abc123" gives roomId "abc123".
    val roomId = pathSegments[1].removePrefix("online_")
    model.joinOnlineRoom(
        roomId = roomId,
        onJoined = { joinedRoomId ->
            soundManager.playMatchFound()
            deepLinkNavId.value = joinedRoomId
            deepLinkJoining.value = false
            deepLinkHandled.value = true
        },
        onError = { message ->
            deepLinkError.value = message.ifBlank { "Unable to join room. It may be full or already started." }
            deepLinkJoining.value = false
            deepLinkHandled.value = true
        }
    )
}
