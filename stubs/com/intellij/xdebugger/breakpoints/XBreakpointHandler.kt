// IntelliJ Platform stand-in.
package com.intellij.xdebugger.breakpoints

import com.intellij.xdebugger.XSourcePosition

abstract class XBreakpointProperties<T>

interface XLineBreakpoint<P> {
  val line: Int
  val sourcePosition: XSourcePosition?
}

abstract class XBreakpointHandler<B> {
  abstract fun registerBreakpoint(breakpoint: B)
}
