/*
 * Fetches a thread's stack frames from the debug adapter, starting at an offset and in the
 * session's configured format, converts them to IDE frames under a read action and hands them to
 * the frame container.
 */
package dev.ide.dap.client

import com.intellij.openapi.application.readAction
import com.intellij.xdebugger.frame.XExecutionStack

import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer

import org.eclipse.lsp4j.debug.StackTraceArguments
import org.eclipse.lsp4j.debug.StackTraceResponse
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * Requests the thread's stack frames beginning at [startFrame] and adds them to [container].
 */
internal class StackTraceLambda(
    private val container: XExecutionStack.XStackFrameContainer,
    private val threadContext: DebugThreadContext,
    private val startFrame: Int,
) {
    suspend operator fun invoke(
        server: SuspendingDebugProtocolServer<out IDebugProtocolServer>,
    ) {
        val arguments = StackTraceArguments()
        arguments.threadId = threadContext.thread.id
        arguments.startFrame = startFrame
        arguments.format = threadContext.session().profileState.debuggerSettings.frameView.stackFrameFormat
        val response = server.stackTrace(arguments)
        // Only the conversion holds the read lock; the adapter call has finished by then, so no
        // lock is held while waiting.
        val frames = readAction { toStackFrames(response, threadContext) }
        // True marks this batch as the last, so the container requests no more frames.
        container.addStackFrames(frames, true)
    }
    private fun toStackFrames(response: StackTraceResponse, threadContext: DebugThreadContext): List<DapStackFrame> {
        return response.stackFrames.map {
            DapStackFrame(threadContext.session(), it, DebugThreadContext.stackFramePosition(threadContext, it))
        }
    }
}
