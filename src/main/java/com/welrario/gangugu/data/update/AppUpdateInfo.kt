/*
 * Describes an available update: version thresholds, a force flag, display text, and an APK or
 * store source whose URLs may be null.
 */
package com.welrario.gangugu.data.update

data class AppUpdateInfo(
    val latestVersionCode: Long,
    val latestVersionName: String,
    val minSupportedVersionCode: Long,
    val forceUpdate: Boolean,
    val message: String,
    val delivery: AppUpdateDelivery,
    val apkUrl: String?,
    val apkSha256: String?,
    val storeUrl: String?,
    val channel: String,
)
