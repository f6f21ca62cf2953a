/*
 * Provides a composable that shows "Hello <name>!" and an IDE preview that renders only the app
 * theme, with no content inside it.
 */
package com.example.nfc_app_android

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.example.nfc_app_android.ui.theme.NfcappandroidTheme

@Composable
fun Greeting(name: String) {
    Text(
        text = "Hello $name!",
    )
}

@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    NfcappandroidTheme {
    }
}
