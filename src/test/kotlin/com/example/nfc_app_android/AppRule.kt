package com.example.nfc_app_android

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import stubs.AppHost
import stubs.StandInApiServer

/** The app started from the launcher, with the stand-in API server running unless told otherwise. */
class AppRule(private val withServer: Boolean = true) : TestRule {
    val compose = createEmptyComposeRule()
    val menu by lazy { AppHost.startApp() }

    override fun apply(base: Statement, description: Description): Statement = compose.apply(object : Statement() {
        override fun evaluate() {
            AppHost.reset()
            val server = if (withServer) StandInApiServer().start() else null
            try { base.evaluate() } finally { server?.stop() }
        }
    }, description)

    fun tap(vararg texts: String) = texts.forEach { AppHost.tap(compose, it) }

    fun texts() = AppHost.texts(compose)

    fun back() {
        menu.get().onBackPressedDispatcher.onBackPressed()
        AppHost.settle(compose)
    }

    fun navigate(route: String) {
        navController.navigate(route)
        AppHost.settle(compose)
    }

    /** The n-th switch on screen. */
    fun toggle(n: Int) {
        compose.onAllNodes(isToggleable())[n].performScrollTo().performClick()
        AppHost.settle(compose)
    }

    fun type(field: Int, text: String) {
        compose.onAllNodes(hasSetTextAction())[field].performTextReplacement(text)
        AppHost.settle(compose)
    }

    fun fields() = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().map { it.config[SemanticsProperties.EditableText].text }

    fun openVehicle(make: String, model: String, years: String) {
        menu
        tap("Lookup", "Choose Make...", make, "Choose Model...", model, years)
    }
}
