/*
 * Sends a debug-adapter stepIn request for the paused thread when invoked with the suspending
 * server; StepInLambda builds the same request. The thread ID comes from the suspend context
 * before the call is awaited.
 */
package dev.ide.dap.client

import com.intellij.xdebugger.frame.XSuspendContext
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.StepInArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

internal class StepInFallbackLambda(
    private val context: XSuspendContext,
) : suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> Unit {
    override suspend operator fun invoke(server: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
        val arguments = StepInArguments()
        try {
            val suspendContext = context as DapSuspendContext
            // The thread ID is set only when the context is available and reports one; otherwise
            // no thread is filled in from the context.
            if (suspendContext.isAvailable() && suspendContext.threadId() != null) {
                arguments.threadId = suspendContext.threadId()
            }
        } catch (e: IllegalStateException) {
            throw unwrapException(e)
        }
        try {
            server.stepIn(arguments)
        } catch (e: IllegalStateException) {
            // Failures from the adapter call reach the caller as the same IllegalStateException.
            throw unwrapException(e)
        }
    }

    // Hands the exception back unchanged so it is rethrown as is.
    private fun unwrapException(e: IllegalStateException): IllegalStateException = e
}
