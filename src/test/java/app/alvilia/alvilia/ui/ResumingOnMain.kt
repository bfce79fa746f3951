package app.alvilia.alvilia.ui

import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import java.lang.reflect.Field
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor

/**
 * The rule resumes the app's effects on whichever thread their suspension ends, OkHttp's here, where a device resumes
 * them on the main thread. A LaunchedEffect then writes the loaded data while a screen composes, and that write can be
 * lost (the editor's Dialog or the details page keeps its spinner). So resumptions from other threads are posted to the
 * main looper, as on a device. (Reaches into ui-test 1.7.6: the rule's environment and its ApplyingContinuationInterceptor.)
 */
internal fun <R : Any> R.resumingOnMain(): R = apply {
    fun field(o: Any, name: String): Field = generateSequence<Class<*>>(o.javaClass) { it.superclass }
        .firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == name } }.apply { isAccessible = true }
    val environment = field(this, "environment").get(this)!!
    val applying = field(environment, "recomposerContinuationInterceptor").get(environment)!!
    val delegate = field(applying, "delegate")
    delegate.set(applying, OnMain(delegate.get(applying) as ContinuationInterceptor))
}

private class OnMain(val inner: ContinuationInterceptor) : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
    class Resume<T>(val target: Continuation<T>) : Continuation<T> by target {
        override fun resumeWith(result: Result<T>) =
            if (Looper.myLooper() == Looper.getMainLooper()) target.resumeWith(result)
            else Handler(Looper.getMainLooper()).post { target.resumeWith(result) }.let {}
    }
    override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> = Resume(inner.interceptContinuation(continuation))
    override fun releaseInterceptedContinuation(continuation: Continuation<*>) = inner.releaseInterceptedContinuation((continuation as Resume<*>).target)
}

/** Waits up to 30 s for [condition], running the main looper between tries: the resumptions above are posted to it. */
internal fun ComposeTestRule.awaitOnMain(condition: () -> Boolean) = waitUntil(30_000) { waitForIdle(); condition() }
