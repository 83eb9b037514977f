/*
 * Builds the IDE's debug process for a session, over an adapter configuration that has already
 * been started.
 */
package dev.ide.dap.client

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess

class DebugProcessStarter(environment: ExecutionEnvironment, private val configuration: DebugServerConfiguration<*>) : XDebugProcessStarter() {
  /**
   * The process's constructor points the configuration's client at this process, so stopped and
   * exited events reach this session.
   */
  override fun start(session: XDebugSession) = XDebugProtocolProcess(session, configuration)
}
