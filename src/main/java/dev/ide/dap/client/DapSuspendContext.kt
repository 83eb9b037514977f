package dev.ide.dap.client

import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XSuspendContext
import dev.j_a.ide.dap.api.DebugServerConfiguration

/** A stop of the program in one debug session, in the thread the `stopped` event names. */
class DapSuspendContext(val configuration: DebugServerConfiguration<*>, val threadId: Int?) : XSuspendContext() {
  val isThreadKnown get() = threadId != null

  fun isAvailable() = isThreadKnown

  /** The thread of the stop; throws [IllegalStateException] when the stop names none. */
  fun threadId(): Int = checkNotNull(threadId) { "The stop names no thread" }

  suspend fun executionStacks(): List<XExecutionStack>? =
    FetchThreads()(configuration.server).threads?.map { DebugThreadContext(configuration, it) }

  override fun computeExecutionStacks(container: XExecutionStackContainer) {
    configuration.run { AddExecutionStacks(this, container)(it) }
  }
}
