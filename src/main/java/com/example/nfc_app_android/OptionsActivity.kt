/*
 * Hosts a Compose screen: on creation the activity sets its content to themedGreetingSurface from
 * ComposableSingletons.OptionsActivityKt.
 */
package com.example.nfc_app_android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class OptionsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = ComposableSingletons.OptionsActivityKt.themedGreetingSurface)
    }
}
