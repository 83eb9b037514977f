/*
 * Builds and sends one DAP setBreakpoints request for a single source, using the adapter-side half
 * of each IDE/adapter breakpoint pair, and returns the adapter's response.
 */
package dev.ide.dap.client

import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint

import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer

import org.eclipse.lsp4j.debug.SetBreakpointsArguments
import org.eclipse.lsp4j.debug.SetBreakpointsResponse
import org.eclipse.lsp4j.debug.Source
import org.eclipse.lsp4j.debug.SourceBreakpoint
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

internal class SetBreakpointsLambda(
    private val source: Source,
    private val breakpoints: List<Pair<XLineBreakpoint<XBreakpointProperties<*>>, SourceBreakpoint>>,
) {
    suspend operator fun invoke(
        server: SuspendingDebugProtocolServer<out IDebugProtocolServer>,
    ): SetBreakpointsResponse {
        val arguments = SetBreakpointsArguments()
        arguments.source = source
        // Order is kept, and the response lists breakpoints in request order, so response index i
        // matches pair i.
        arguments.breakpoints = breakpoints.map { it.second }.toTypedArray()
        return server.setBreakpoints(arguments)
    }
}
