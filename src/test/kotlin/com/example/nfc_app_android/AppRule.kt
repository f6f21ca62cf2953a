/*
 * Wraps each test in a compose rule with freshly reset app state and, by default, a running API
 * server; the menu activity starts only on the first use of menu.
 */
package com.example.nfc_app_android

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import stubs.AppHost
import stubs.StandInApiServer

/** The app started from the launcher, with the stand-in API server running unless told otherwise. */
class AppRule(private val withServer: Boolean = true) : TestRule {
    val compose = createEmptyComposeRule()
    /**
     * Lazy, so each test chooses when the app starts.
     */
    val menu by lazy { AppHost.startApp() }

    /**
     * Nested inside the compose rule, the reset runs before the server starts, and the server
     * stops even when the test fails.
     */
    override fun apply(base: Statement, description: Description): Statement = compose.apply(object : Statement() {
        override fun evaluate() {
            AppHost.reset()
            val server = if (withServer) StandInApiServer().start() else null
            try { base.evaluate() } finally { server?.stop() }
        }
    }, description)

    fun tap(vararg texts: String) = texts.forEach { AppHost.tap(compose, it) }

    fun texts() = AppHost.texts(compose)

    fun back() = AppHost.back(menu, compose)

    fun navigate(route: String) {
        // Goes through the app's own navController directly, then waits for the screen to settle.
        navController.navigate(route)
        AppHost.settle(compose)
    }

    fun toggle(n: Int) = AppHost.toggle(compose, n)

    fun type(field: Int, text: String) = AppHost.type(compose, field, text)

    fun fields() = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().map { it.config[SemanticsProperties.EditableText].text }

    fun openVehicle(make: String, model: String, years: String) {
        menu
        // The years tap relies on the substring fallback of AppHost.tap, since the list shows a
        // full range such as 04/2017 - 09/2022.
        tap("Lookup", "Choose Make...", make, "Choose Model...", model, years)
    }
}
