package dev.j_a.ide.dap.api

import com.intellij.xdebugger.frame.presentation.XValuePresentation.XValueTextRenderer
import org.eclipse.lsp4j.debug.StackFrameFormat
import org.eclipse.lsp4j.debug.Variable

class ClientDebuggerSettings(
  val variableRendering: DebuggerVariableRendering = DebuggerVariableRendering(),
  val frameView: FrameView = FrameView(),
) {
  /** [stackFrameFormat] is sent with each `stackTrace` request; null leaves the format to the adapter. */
  class FrameView(val stackFrameFormat: StackFrameFormat? = null)

  /** Tells string and numeric values apart by the variable's type. */
  class DebuggerVariableRendering {
    /**
     * Matching is exact and case-sensitive: "STR" or a null type counts as neither a string nor a
     * number.
     */
    private val stringTypes = setOf("str", "string", "String")
    private val numericTypes = setOf("int", "float", "complex", "number")

    fun isStringVariableType(variable: Variable) = variable.type in stringTypes
    fun isNumericVariableType(variable: Variable) = variable.type in numericTypes
    /**
     * The value is rendered as plain text, with no string or numeric styling.
     */
    fun renderVariableValue(renderer: XValueTextRenderer, variable: Variable) = renderer.renderValue(variable.value)
    fun getTypeName(variable: Variable): String? = variable.type
  }
}
