/*
 * Opens an IDE debugger session for the environment, backed by a DebugProcessStarter built from
 * the server configuration, and returns the session's run content descriptor. StartDebugSession
 * calls it on the EDT.
 */
package dev.ide.dap.client

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.xdebugger.XDebuggerManager
import dev.j_a.ide.dap.api.DebugServerConfiguration
import kotlinx.coroutines.CoroutineScope

internal class XDebugSessionStarter(
  private val environment: ExecutionEnvironment,
  private val configuration: DebugServerConfiguration<*>,
) {
  suspend operator fun invoke(scope: CoroutineScope): RunContentDescriptor? =
    XDebuggerManager.getInstance(environment.project)
      .startSession(environment, DebugProcessStarter(environment, configuration))
      .runContentDescriptor
}
