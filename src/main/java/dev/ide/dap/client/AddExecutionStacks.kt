/*
 * Passes the suspend context's execution stacks to the debugger's stack container in a single
 * call.
 */
package dev.ide.dap.client

import com.intellij.xdebugger.frame.XSuspendContext
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

internal class AddExecutionStacks(
  private val suspendContext: DapSuspendContext,
  private val container: XSuspendContext.XExecutionStackContainer,
) {
  suspend operator fun invoke(server: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
    val stacks = suspendContext.executionStacks()
    // A null result becomes an empty list, and true marks this batch as the last one.
    container.addExecutionStack(stacks ?: emptyList(), true)
  }
}
