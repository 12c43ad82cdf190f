package app.cloud

import android.content.Context
import com.google.firebase.FirebaseApp

/** The Firebase entry object (com.google.firebase.Firebase). */
typealias CloudServices = com.google.firebase.Firebase

/** Initialises the default Firebase app from the google-services resources; null if they are missing. */
fun CloudServices.initialize(context: Context): FirebaseApp? = FirebaseApp.initializeApp(context)
