package dev.j_a.ide.dap.api

import dev.ide.dap.client.DapClient
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/** One live session with a debug adapter: what started it, the server its requests go to, and their scope. */
class DebugServerConfiguration<T : IDebugProtocolServer>(
  val profileState: DebugServerRunProfileState,
  val debuggeeSettings: DebugServerDebuggeeSettings,
  val server: SuspendingDebugProtocolServer<T>,
  val clientArguments: InitializeRequestArguments,
  val client: DapClient,
  val adapter: Process,
) {
  /**
   * SupervisorJob: one failed request does not cancel the other requests on this scope, nor later
   * ones.
   */
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  val nestedSessions = mutableListOf<DebugServerConfiguration<*>>()

  fun addNestedSession(session: DebugServerConfiguration<*>) {
    nestedSessions += session
  }

  /** A line or column in the debugger's numbering, as the IDE's 0-based one. */
  fun ideLine(line: Int) = if (clientArguments.linesStartAt1 != false) line - 1 else line
  fun ideColumn(column: Int) = if (clientArguments.columnsStartAt1 != false) column - 1 else column

  /** An IDE line in the debugger's numbering. */
  fun debuggerLine(ideLine: Int) = if (clientArguments.linesStartAt1 != false) ideLine + 1 else ideLine

  /**
   * Returns at once with the job; the request's failure does not reach the caller.
   */
  fun run(request: suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> Unit) = scope.launch { request(server) }
}
