// Part of the Firebase stand-ins (no registry here serves Firebase): the stand-ins do their work
// in memory at once and hand back a finished Task of the served play-services-tasks, as the SDK's
// own Tasks would finish later.
package com.google.firebase

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

internal inline fun <T> finishedTask(block: () -> T?): Task<T> =
    try {
        Tasks.forResult(block())
    } catch (e: Exception) {
        Tasks.forException(e)
    }
