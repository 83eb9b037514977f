// IntelliJ Platform stand-in.
package com.intellij.xdebugger.breakpoints

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XSourcePosition

abstract class XBreakpointProperties<T>

interface XLineBreakpoint<P> {
  val line: Int
  val sourcePosition: XSourcePosition?
}

abstract class XBreakpointType<B, P>(id: String, title: String)

abstract class XLineBreakpointType<P>(id: String, title: String) : XBreakpointType<XLineBreakpoint<P>, P>(id, title) {
  abstract fun createBreakpointProperties(file: VirtualFile, line: Int): P?
}

/**
 * The type class is ignored here; the platform uses it to route breakpoints to this handler.
 */
abstract class XBreakpointHandler<B>(breakpointTypeClass: Class<out XBreakpointType<B, *>>) {
  abstract fun registerBreakpoint(breakpoint: B)
  abstract fun unregisterBreakpoint(breakpoint: B, temporary: Boolean)
}
