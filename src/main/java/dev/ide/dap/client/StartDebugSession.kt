/*
 * Starts a debug run. It launches the debug adapter, then builds and customizes the client
 * arguments, then starts the debuggee with a new DapClient. Last, it opens the IDE debugger
 * session and returns that session's content descriptor. The order is fixed because startDebuggee
 * needs both the adapter configuration and the arguments.
 */
package dev.ide.dap.client

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.application.EDT
import dev.j_a.ide.dap.api.DebugServerDebuggeeSettings
import dev.j_a.ide.dap.api.DebugServerRunProfileState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StartDebugSession(
  private val profileState: RunProfileState,
  private val factory: DebugServerRunProfileFactory,
  private val settings: DebugServerDebuggeeSettings,
  private val environment: ExecutionEnvironment,
) {
  suspend operator fun invoke(scope: CoroutineScope): RunContentDescriptor? {
    // The cast throws if the profile state is not a DebugServerRunProfileState.
    val state = profileState as DebugServerRunProfileState
    val adapterConfiguration = state.startDebugAdapter()

    val clientArguments =
      factory.createArguments(state.serverSupport.id)
        .also(state::customize)

    val configuration =
      state.startDebuggee(
        adapter = adapterConfiguration,
        settings = settings,
        clientArguments = clientArguments,
        createClient = { DapClient() },
        isRemote = false,
      )

    // The debugger session is started on the EDT.
    return withContext(Dispatchers.EDT) {
      XDebugSessionStarter(environment, configuration).invoke(this)
    }
  }
}
