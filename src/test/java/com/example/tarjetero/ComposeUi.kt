package com.example.tarjetero

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.platform.app.InstrumentationRegistry
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Finds and drives Compose semantics nodes in every window of the app, as a user would. */
object ComposeUi {
    val context: Context get() = InstrumentationRegistry.getInstrumentation().targetContext

    fun prefs(name: String = "tarjetero_prefs") = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun activate() = prefs("tarjetero_license").edit().putBoolean("activated", true).commit()

    private val launched = mutableListOf<ActivityController<MainActivity>>()

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it }.get().also { settle(200) }

    /**
     * Destroys what the test launched and runs what that leaves pending, so that no coroutine of
     * this test resumes in the next one.
     */
    fun close() {
        launched.onEach { it.pause().stop().destroy() }.clear()
        settle(100)
    }

    private fun composeViews(): List<ViewRootForTest> {
        val global = WindowManagerGlobal.getInstance()
        val found = mutableListOf<ViewRootForTest>()
        fun walk(v: View) {
            if (v is ViewRootForTest) found += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        global.viewRootNames.forEach { walk(global.getRootView(it)) }
        return found
    }

    fun nodes(): List<SemanticsNode> = composeViews().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    fun labels(node: SemanticsNode): List<String> = with(node.config) {
        getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(getOrNull(SemanticsProperties.EditableText)?.text) +
            getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    fun texts(): List<String> = nodes().flatMap(::labels).filter { it.isNotBlank() }

    fun all(label: String) = nodes().filter { label in labels(it) }

    fun exists(label: String) = all(label).isNotEmpty()

    fun node(label: String): SemanticsNode = all(label).lastOrNull() ?: error("No \"$label\" on screen: ${texts()}")

    fun click(label: String) = click(node(label))

    fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle(100)
    }

    fun type(label: String, text: String) {
        node(label).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle(100)
    }

    /** The nodes that follow the node labelled [label], in screen order. */
    fun after(label: String) = nodes().dropWhile { label !in labels(it) }.drop(1)

    /** Moves the slider that follows the node labelled [label] to [value]. */
    fun slide(label: String, value: Float) {
        after(label).first { SemanticsActions.SetProgress in it.config }.config[SemanticsActions.SetProgress].action!!.invoke(value)
        settle(100)
    }

    /** Drags the node labelled [label] by [dy] pixels with real touch events. */
    fun drag(label: String, dy: Float) {
        val target = node(label)
        val view = composeViews().first { v -> v.semanticsOwner.getAllSemanticsNodes(true).any { it.id == target.id } }.view
        val c = target.boundsInRoot.center
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, c.x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        send(MotionEvent.ACTION_DOWN, c.y)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, c.y + dy * i / 10)
        send(MotionEvent.ACTION_UP, c.y + dy)
        settle(100)
    }

    /** Runs frames and real-time delays for [ms] milliseconds. */
    fun settle(ms: Long) = waitFor(ms) { false }

    fun waitFor(timeoutMs: Long = 5000, what: String? = null, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return true
            Thread.sleep(8)
        }
        if (what != null) fail("Timed out waiting for $what: ${texts()}")
        return false
    }
}
