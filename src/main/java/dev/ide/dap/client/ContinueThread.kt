/*
 * Asks the debug adapter to resume execution, targeting a thread only when the suspend context
 * identifies one.
 */
package dev.ide.dap.client

import com.intellij.xdebugger.frame.XSuspendContext
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.ContinueArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

internal class ContinueThread(private val suspendContext: XSuspendContext) {
    suspend fun continueThread(receiver: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
        receiver.continue_(ContinueArguments().apply {
            // Only target a specific thread when the suspend context knows it.
            (suspendContext as DapSuspendContext).let {
                // When either check fails, threadId keeps its default value in the arguments.
                if (it.isThreadKnown && it.threadId != null) {
                    this.threadId = it.threadId
                }
            }
        })
    }
}
