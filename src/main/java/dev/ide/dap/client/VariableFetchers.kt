/*
 * Wraps one DAP variable as a node of the debugger's variable tree. The presentation comes
 * straight from the variable. Children, value changes and declaration lookups each go through
 * configuration.run with a helper object. The companion load asks the server for the variables of
 * a reference and wraps each one back into this class, so nested variables expand one level at a
 * time.
 */
package dev.ide.dap.client

import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.frame.*
import dev.j_a.ide.dap.api.DebugServerConfiguration
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.Variable
import org.eclipse.lsp4j.debug.VariablesArguments
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException

/** One variable of a frame: its value, its children, its modifier and its declaration. */
class VariableFetchers(
  val configuration: DebugServerConfiguration<*>,
  val stackFrame: StackFrame,
  val variable: Variable,
) : XValue() {
  /**
   * The node shows an expand arrow only when variablesReference is above zero; in DAP a zero
   * reference means the variable has no children.
   */
  override fun computePresentation(node: XValueNode, place: XValuePlace) =
    node.setPresentation(null, DapVariablePresentation(configuration, variable), variable.variablesReference > 0)

  override fun computeChildren(node: XCompositeNode) {
    configuration.run(VariablesFetchLambda(this, node))
  }

  override fun getModifier() = object : XValueModifier() {
    override fun setValue(expression: XExpression, callback: XModificationCallback) {
      configuration.run {
        try {
          SetExpressionLambda(this@VariableFetchers, expression)(it)
          callback.valueModified()
        } catch (e: ResponseErrorException) {
          callback.errorOccurred(e.message!!)
        }
      }
    }
  }

  override fun computeSourcePosition(navigatable: XNavigatable) {
    // A variable without a declarationLocationReference clears the position at once, without a
    // server request.
    val reference = variable.declarationLocationReference ?: return navigatable.setSourcePosition(null)
    configuration.run { SourcePositionLookup(navigatable, this, reference).lookUp(it) }
  }

  companion object loader {
    /** Requests the variables of [variablesReference] and adds one child per variable to [node]. */
    suspend fun load(configuration: DebugServerConfiguration<*>, node: XCompositeNode, frame: StackFrame, variablesReference: Int, last: Boolean) {
      val children = XValueChildrenList()
      configuration.server.variables(VariablesArguments().also { it.variablesReference = variablesReference }).variables
        .forEach { children.add(it.name, VariableFetchers(configuration, frame, it)) }
      // last tells the node that no more children will be added after this batch.
      node.addChildren(children, last)
    }
  }
}
