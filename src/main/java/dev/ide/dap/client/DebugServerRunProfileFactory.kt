/*
 * Builds the initialize arguments that the client sends to a debug adapter named by id.
 */
package dev.ide.dap.client

import org.eclipse.lsp4j.debug.InitializeRequestArguments

class DebugServerRunProfileFactory {
  fun createArguments(id: String) = InitializeRequestArguments().apply {
    adapterID = id
    // With 1-based lines and columns, DebugServerConfiguration subtracts one for the IDE.
    linesStartAt1 = true
    columnsStartAt1 = true
    pathFormat = "path"
    supportsVariableType = true
    supportsStartDebuggingRequest = true
  }
}
