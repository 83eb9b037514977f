/*
 * Sends the debug adapter a configurationDone request with empty arguments, through the suspending
 * server wrapper passed to send.
 */
package dev.ide.dap.client

import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

internal class ConfigurationDone() {
    suspend fun send(receiver: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
        receiver.configurationDone(ConfigurationDoneArguments())
    }
}
