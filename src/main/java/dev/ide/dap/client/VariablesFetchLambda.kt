/*
 * Wraps one variable-loading request as a suspending callback that takes the debug server, handing
 * the stored fetcher's configuration, stack frame and variables reference to the shared loader for
 * a single tree node.
 */
package dev.ide.dap.client

import com.intellij.xdebugger.frame.XCompositeNode
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

class VariablesFetchLambda(
    private val variableFetchers: VariableFetchers,
    private val node: XCompositeNode
) : suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> Unit {
    override suspend fun invoke(suspendingDebugProtocolServer: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
        // Results go into the node captured at construction, so each instance serves exactly one
        // node.
        VariableFetchers.loader
            .load(
                variableFetchers.configuration,
                node,
                variableFetchers.stackFrame,
                variableFetchers.variable.variablesReference,
                true
            )
    }
}
