/*
 * Extensions on Firebase that get the default FirebaseApp or initialize it from a context.
 */
package app.firebase

import android.content.Context
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp

val Firebase.app: FirebaseApp
    get() = FirebaseApp.getInstance()

fun Firebase.initialize(context: Context): FirebaseApp? {
    return FirebaseApp.initializeApp(context)
}
