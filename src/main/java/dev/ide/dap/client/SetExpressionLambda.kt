/*
 * Sends a Debug Adapter Protocol setExpression request that assigns the user's typed text to the
 * variable held by a VariableFetchers instance.
 */
package dev.ide.dap.client

import com.intellij.xdebugger.XExpression
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.SetExpressionArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

internal class SetExpressionLambda(private val variableEvaluator: VariableFetchers, private val expression: XExpression) {
  suspend operator fun invoke(server: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
    server.setExpression(SetExpressionArguments().also {
      it.frameId = variableEvaluator.stackFrame.id
      // evaluateName serves as the assignable expression, evaluated in the frame given by frameId.
      it.expression = variableEvaluator.variable.evaluateName
      it.value = expression.expression
    })
  }
}
