/*
 * Starts MainActivity signed out, lists the texts on the first screen, checks that the login
 * button is among them and writes a PNG of the window. Native graphics mode makes drawing produce
 * real pixels, so the saved image shows the screen.
 */
package com.talnerex.today

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasAnyAncestor
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: launches the app from its manifest with the backend stand-in
 * running, prints the first screen's texts and saves its screenshot as target/first-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLaunch {
    init { signOut() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun launch() {
        // Waits for composition to settle so that the text list is complete.
        compose.waitForIdle()
        // Walks the unmerged tree so that texts merged into a parent, such as a button's label,
        // are listed one by one; nodes without Text add nothing.
        val texts = compose.onAllNodes(hasAnyAncestor(isRoot()), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } }
        println("First screen (${compose.activity.application.javaClass.simpleName}): " + texts.joinToString(" | "))
        check("Log In" in texts)
        File("target").mkdirs()
        val view = compose.activity.window.decorView
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality
        // argument of 100 has no effect.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
