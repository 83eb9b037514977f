/*
 * Evaluates an IDE expression on a DAP thread. It first fetches that thread's top stack frame,
 * then sends an evaluate request carrying the frame's id and position. It returns null when the
 * thread reports no frames.
 */
package dev.ide.dap.client

import com.intellij.xdebugger.XExpression
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.EvaluateArguments
import org.eclipse.lsp4j.debug.EvaluateResponse
import org.eclipse.lsp4j.debug.StackTraceArguments
import org.eclipse.lsp4j.debug.Thread
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

internal class EvaluateTopFrame(private val thread: Thread, private val expression: XExpression) {
    // Evaluates the expression in the context of the thread's topmost stack frame.
    suspend fun evaluate(server: SuspendingDebugProtocolServer<out IDebugProtocolServer>): EvaluateResponse? {
        // Asking for one level starting at frame 0 limits the stackTrace reply to the topmost
        // frame.
        val frame = server.stackTrace(StackTraceArguments().apply {
            this.threadId = thread.id
            this.startFrame = 0
            this.levels = 1
        }).stackFrames.firstOrNull() ?: return null
        return server.evaluate(EvaluateArguments().apply {
            // Inside apply, a bare expression means the EvaluateArguments property, so the
            // XExpression text needs the this@EvaluateTopFrame qualifier.
            this.expression = this@EvaluateTopFrame.expression.expression
            this.frameId = frame.id
            // Source, line and column give the adapter the frame's location alongside its id.
            this.source = frame.source
            this.line = frame.line
            this.column = frame.column
        })
    }
}
