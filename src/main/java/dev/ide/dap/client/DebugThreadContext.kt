package dev.ide.dap.client

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import dev.j_a.ide.dap.api.DebugServerConfiguration
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.Thread

class DebugThreadContext(private val configuration: DebugServerConfiguration<*>, val thread: Thread) : XExecutionStack(thread.name) {
  fun session() = configuration

  /** No frame is known before [computeStackFrames] fetches them. */
  override fun getTopFrame(): XStackFrame? = null

  override fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer) {
    // Runs on the configuration's scope, so this returns before the container gets any frames.
    configuration.run { StackTraceLambda(container, this, firstFrameIndex)(it) }
  }

  /**
   * A missing sourceReference counts as 0, the protocol's value for "no reference", so such a
   * source is read by path.
   */
  companion object {
    /** The frame's position in the IDE, when its source is a path (not a source reference) of a file on disk. */
    fun stackFramePosition(threadContext: DebugThreadContext, frame: StackFrame): XSourcePosition? =
      frame.source?.takeIf { it.path != null && (it.sourceReference ?: 0) == 0 }
        ?.let { SourcePositionResolver.INSTANCE.positionForSource(threadContext.session(), it, frame.line, frame.column) }
  }
}
