// IntelliJ Platform stand-in.
package com.intellij.xdebugger.evaluation

import com.intellij.openapi.fileTypes.FileType
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XValue

abstract class XDebuggerEvaluator {
  /**
   * Abstract here, while the platform's default calls its string-expression overload.
   */
  abstract fun evaluate(expression: XExpression, callback: XEvaluationCallback, expressionPosition: XSourcePosition?)

  interface XEvaluationCallback {
    fun evaluated(result: XValue)
    fun errorOccurred(errorMessage: String)
  }
}

abstract class XDebuggerEditorsProvider {
  abstract fun getFileType(): FileType
}
