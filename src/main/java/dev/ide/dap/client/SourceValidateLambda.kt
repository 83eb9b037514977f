/*
 * Suspending callable that, when invoked, hands its stored, possibly null source to the client's
 * checkSource.
 */
package dev.ide.dap.client

import kotlinx.coroutines.CoroutineScope

import org.eclipse.lsp4j.debug.Source

internal class SourceValidateLambda(
    private val client: DapClient,
    private val source: Source?,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        client.checkSource(source)
    }
}
