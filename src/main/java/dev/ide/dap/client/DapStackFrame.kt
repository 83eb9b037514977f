/*
 * Shows one adapter stack frame in the IDE. Its source position is whatever was passed in, and
 * expanding it first asks the adapter for the frame's scopes and then hands the first scope, with
 * the frame and configuration, to FrameVariablesLoader, all inside one coroutine on the
 * configuration's scope.
 */
package dev.ide.dap.client

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XStackFrame
import dev.j_a.ide.dap.api.DebugServerConfiguration
import org.eclipse.lsp4j.debug.Scope
import org.eclipse.lsp4j.debug.ScopesArguments
import org.eclipse.lsp4j.debug.StackFrame

/** One stack frame; its children are the variables of its first scope. */
class DapStackFrame(
  val configuration: DebugServerConfiguration<*>,
  val frame: StackFrame,
  private val position: XSourcePosition?,
) : XStackFrame() {
  override fun getSourcePosition() = position

  override fun computeChildren(node: XCompositeNode) {
    // Launched on the configuration's scope, so computeChildren returns before any response
    // arrives. An empty scope list makes first() throw inside that coroutine.
    configuration.run { server ->
      val scope = server.scopes(ScopesArguments().apply { frameId = frame.id }).scopes.first()
      FrameVariablesLoader(DebugSession(configuration, frame, scope), node)(server)
    }
  }
}

/**
 * Carries the configuration, frame and scope to FrameVariablesLoader as one value.
 */
class DebugSession(val configuration: DebugServerConfiguration<*>, val frame: StackFrame, val scope: Scope)
