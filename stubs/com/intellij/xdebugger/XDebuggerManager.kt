// IntelliJ Platform stand-in: a session, its process and the host's line breakpoints.
package com.intellij.xdebugger

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.evaluation.*
import com.intellij.xdebugger.frame.XSuspendContext

interface XExpression {
  val expression: String
}

interface XSourcePosition {
  val file: VirtualFile
  val line: Int
}

class XDebuggerUtil {
  private data class Position(override val file: VirtualFile, override val line: Int) : XSourcePosition

  /**
   * The column is dropped here, unlike the platform, whose position keeps an offset computed from
   * line and column.
   */
  fun createPosition(file: VirtualFile, line: Int, column: Int): XSourcePosition = Position(file, line)

  companion object {
    @JvmStatic fun getInstance() = XDebuggerUtil()
  }
}

abstract class XDebugProcessStarter {
  abstract fun start(session: XDebugSession): XDebugProcess
}

abstract class XDebugProcess(val session: XDebugSession) {
  open fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> = emptyArray()
  open fun sessionInitialized() {}
  abstract fun startStepOver(context: XSuspendContext?)
  abstract fun startStepInto(context: XSuspendContext?)
  abstract fun startStepOut(context: XSuspendContext?)
  abstract fun resume(context: XSuspendContext?)
  abstract fun stop()
  open fun getEvaluator(): XDebuggerEvaluator? = null
  abstract fun getEditorsProvider(): XDebuggerEditorsProvider
}

interface XDebugSessionListener {
  fun sessionPaused() {}
  fun sessionStopped() {}
}

class XDebugSession(val sessionName: String, private val listeners: List<XDebugSessionListener>) {
  lateinit var debugProcess: XDebugProcess
  val runContentDescriptor = RunContentDescriptor(sessionName)
  var suspendContext: XSuspendContext? = null
    private set
  val isSuspended get() = suspendContext != null
  private var stopped = false

  fun positionReached(suspendContext: XSuspendContext) {
    this.suspendContext = suspendContext
    listeners.forEach { it.sessionPaused() }
  }

  fun stepOver(ignoreBreakpoints: Boolean) = resumeWith(debugProcess::startStepOver)
  fun stepInto() = resumeWith(debugProcess::startStepInto)
  fun stepOut() = resumeWith(debugProcess::startStepOut)
  fun resume() = resumeWith(debugProcess::resume)

  private fun resumeWith(action: (XSuspendContext) -> Unit) {
    val context = suspendContext ?: return
    suspendContext = null
    action(context)
  }

  /**
   * Prints to standard output here; the platform shows the message as an error notification.
   */
  fun reportError(message: String) = println("error: $message")

  @Synchronized fun stop() {
    if (stopped) return
    stopped = true
    suspendContext = null
    debugProcess.stop()
    listeners.forEach { it.sessionStopped() }
  }
}

class XDebuggerManager {
  val sessionListeners = mutableListOf<XDebugSessionListener>()
  private val breakpoints = mutableListOf<XLineBreakpoint<*>>()
  var currentSession: XDebugSession? = null
    private set

  /**
   * The platform keeps breakpoints in XBreakpointManager. This stub keeps them itself and hands
   * each one straight to the current session's handlers.
   */
  fun addLineBreakpoint(breakpoint: XLineBreakpoint<*>) {
    breakpoints += breakpoint
    currentSession?.let { register(it, breakpoint) }
  }

  fun removeLineBreakpoint(breakpoint: XLineBreakpoint<*>) {
    breakpoints -= breakpoint
    currentSession?.let { handlers(it).forEach { handler -> handler.unregisterBreakpoint(breakpoint, false) } }
  }

  fun startSession(environment: ExecutionEnvironment, processStarter: XDebugProcessStarter): XDebugSession {
    val session = XDebugSession(environment.runProfile.getName(), sessionListeners)
    session.debugProcess = processStarter.start(session)
    currentSession = session
    breakpoints.forEach { register(session, it) }
    session.debugProcess.sessionInitialized()
    return session
  }

  /**
   * Every handler gets every line breakpoint here, whereas the platform passes a breakpoint only
   * to the handlers for its type.
   */
  private fun register(session: XDebugSession, breakpoint: XLineBreakpoint<*>) = handlers(session).forEach { it.registerBreakpoint(breakpoint) }

  @Suppress("UNCHECKED_CAST")
  private fun handlers(session: XDebugSession) = session.debugProcess.getBreakpointHandlers().map { it as XBreakpointHandler<XLineBreakpoint<*>> }

  companion object {
    private val managers = HashMap<Project, XDebuggerManager>()

    @JvmStatic fun getInstance(project: Project) = managers.getOrPut(project) { XDebuggerManager() }
  }
}
