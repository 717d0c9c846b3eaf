/*
 * Pairs the numeric version code that parse compares with a display name.
 */
package com.welrario.gangugu.data.update

data class AppVersionInfo(
    val versionCode: Long,
    val versionName: String
)
