/*
 * Handles a start-debugging request by launching a child session from the client's current
 * configuration and registering it as nested under that configuration.
 */
package dev.ide.dap.client

import org.eclipse.lsp4j.debug.StartDebuggingRequestArguments

internal class StartNestedSession(
    private val session: DapClient,
    private val arguments: StartDebuggingRequestArguments
) {
    suspend fun run() {
        // Throws NullPointerException if the client has no current configuration or no session
        // holder.
        val profileState = session.currentConfiguration!!.profileState
        val nestedSession = profileState.startNewSession(
                parentConfiguration = session.currentConfiguration!!,
                sessionStarter = { },
                sessionHolder = session.sessionHolder!!,
                debuggeeSettings = session.currentConfiguration!!.debuggeeSettings.copy(configuration = arguments.configuration))
        session.currentConfiguration!!.addNestedSession(nestedSession)
    }
}
