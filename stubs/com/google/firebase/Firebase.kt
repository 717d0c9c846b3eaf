// Stand-in for the Firebase SDK's Kotlin entry object (com.google.firebase:firebase-common-ktx),
// which no registry here serves. Services hang extension properties on it, as remoteConfig does.
package com.google.firebase

object Firebase
