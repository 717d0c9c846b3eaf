/*
 * Lists the two ways an update can reach the user: APK or store.
 */
package com.welrario.gangugu.data.update

enum class AppUpdateDelivery {
    APK,
    STORE,
}
