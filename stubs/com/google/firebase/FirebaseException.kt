// Stand-in for com.google.firebase.FirebaseException (firebase-common), which no registry here
// serves: the common base of the Auth and Firestore stand-ins' errors.
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
