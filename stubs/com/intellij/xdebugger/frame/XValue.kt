// IntelliJ Platform stand-in: the debugger tree.
package com.intellij.xdebugger.frame

import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import javax.swing.Icon

abstract class XSuspendContext {
  /**
   * Empty here, while the platform's default reports the active execution stack to the container.
   */
  open fun computeExecutionStacks(container: XExecutionStackContainer) {}

  fun interface XExecutionStackContainer {
    fun addExecutionStack(executionStacks: List<XExecutionStack>, last: Boolean)
  }
}

abstract class XExecutionStack(val displayName: String) {
  abstract fun getTopFrame(): XStackFrame?
  abstract fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer)

  fun interface XStackFrameContainer {
    fun addStackFrames(stackFrames: List<XStackFrame>, last: Boolean)
  }
}

abstract class XStackFrame {
  open fun getSourcePosition(): XSourcePosition? = null
  /**
   * Empty here, while the platform's default adds an empty, final children list.
   */
  open fun computeChildren(node: XCompositeNode) {}
}

abstract class XValue {
  abstract fun computePresentation(node: XValueNode, place: XValuePlace)
  open fun computeChildren(node: XCompositeNode) {}
  open fun getModifier(): XValueModifier? = null
  open fun computeSourcePosition(navigatable: XNavigatable) {}
}

enum class XValuePlace { TREE }

fun interface XValueNode {
  fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean)
}

fun interface XCompositeNode {
  fun addChildren(children: XValueChildrenList, last: Boolean)
}

class XValueChildrenList : ArrayList<Pair<String, XValue>>() {
  fun add(name: String, value: XValue) = add(name to value)
}

fun interface XNavigatable {
  fun setSourcePosition(sourcePosition: XSourcePosition?)
}

abstract class XValueModifier {
  abstract fun setValue(expression: XExpression, callback: XModificationCallback)

  interface XModificationCallback {
    fun valueModified()
    fun errorOccurred(errorMessage: String)
  }
}
