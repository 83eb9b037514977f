/*
 * Requests the thread list from the debug adapter and returns the server's response unchanged.
 */
package dev.ide.dap.client

import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.ThreadsResponse
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

internal class FetchThreads {
  suspend operator fun invoke(
    server: SuspendingDebugProtocolServer<out IDebugProtocolServer>
  ): ThreadsResponse {
    // Suspends until the adapter answers.
    return server.threads()
  }
}
