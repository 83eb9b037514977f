/*
 * Loads the variables of the session's current scope into a debugger tree node through the shared
 * VariableFetchers loader.
 */
package dev.ide.dap.client

import com.intellij.xdebugger.frame.XCompositeNode
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

internal class FrameVariablesLoader(private val session: DebugSession, private val node: XCompositeNode) {
  suspend operator fun invoke(server: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
    // The scope's variablesReference picks which variables are fetched; configuration and frame
    // come from the same session.
    VariableFetchers.loader.load(session.configuration, node, session.frame, session.scope.variablesReference, true)
  }
}
