/*
 * Catches exceptions that escape coroutines running with this handler in their context, logs them,
 * adds a short note to the runtime's diagnostics, then calls the runtime's rebuild.
 */
package com.quarolix.android.tunnel

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class RuntimeExceptionHandler(private val runtime: TunnelRuntime) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("Kora/Runtime", "uncaught in the tunnel process", exception)
        // The note keeps only the exception's class and message; a null message is written as a
        // placeholder.
        runtime.diagnostics.note("uncaught: ${exception.javaClass.simpleName}: ${exception.message ?: "(no message)"}")
        runtime.rebuild()
    }
}
