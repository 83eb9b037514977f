package dev.ide.dap.client

import com.intellij.xdebugger.frame.XNavigatable
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.LocationsArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * One-shot DAP `locations` lookup that resolves a source position and
 * writes it to the caller's [navigatable]. The request goes through
 * [server]; [variableFetchers] supplies the configuration used to resolve the
 * returned source.
 *
 * When the server returns no `locations` response, the navigatable's
 * position is cleared.
 */
internal class SourcePositionLookup(
    private val navigatable: XNavigatable,
    private val variableFetchers: VariableFetchers,
    private val locationReference: Int?,
) {
    suspend fun lookUp(server: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
        val locationsResponse =
            server.locations(LocationsArguments().also { it.locationReference = locationReference })
        navigatable.setSourcePosition(
            locationsResponse?.let {
                SourcePositionResolver.INSTANCE.positionForSource(
                    variableFetchers.configuration,
                    it.source,
                    it.line,
                    it.column,
                )
            },
        )
    }
}
