/*
 * Runs the IDE's debug process over one debug adapter session plus any nested ones. The process
 * keeps the registered line breakpoints and the configurations it has configured. Any breakpoint
 * change resends that file's full breakpoint list to every configured session, and configuring a
 * session sends every file and then configurationDone. Steps, resume and evaluation go to the
 * configuration of the current suspend context, on its coroutine scope. stop disconnects from each
 * adapter and ends its process.
 */
package dev.j_a.ide.dap.api.xdebug

import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.*
import com.intellij.xdebugger.breakpoints.*
import com.intellij.xdebugger.evaluation.*
import com.intellij.xdebugger.frame.XSuspendContext
import dev.ide.dap.client.*
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException

private typealias LineBreakpoint = XLineBreakpoint<XBreakpointProperties<*>>

/** Line breakpoints in the files that a debug adapter runs. */
class DapLineBreakpointType : XLineBreakpointType<XBreakpointProperties<*>>("dap-line", "Debug Adapter Line Breakpoints") {
  // No properties: a breakpoint of this type carries only its file and line.
  override fun createBreakpointProperties(file: VirtualFile, line: Int): XBreakpointProperties<*>? = null
}

/** The IDE's debug process over a debug adapter and its nested sessions. */
class XDebugProtocolProcess(session: XDebugSession, val configuration: DebugServerConfiguration<*>) : XDebugProcess(session) {
  /**
   * The registered breakpoints across all files; setBreakpoints filters them by path.
   */
  private val breakpoints = mutableListOf<LineBreakpoint>()
  /**
   * Sessions that have been configured; breakpoint changes are resent only to these.
   */
  private val configured = mutableListOf<DebugServerConfiguration<*>>()

  init {
    // The client's stopped, exited and terminated events find this process's session through this
    // field.
    configuration.client.sessionHolder = this
  }

  override fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> = arrayOf(object : XBreakpointHandler<LineBreakpoint>(DapLineBreakpointType::class.java) {
    override fun registerBreakpoint(breakpoint: LineBreakpoint) {
      // Adding before resending puts the new breakpoint into the file's request. In
      // unregisterBreakpoint, removing first leaves it out.
      breakpoints += breakpoint
      resend(breakpoint)
    }

    override fun unregisterBreakpoint(breakpoint: LineBreakpoint, temporary: Boolean) {
      breakpoints -= breakpoint
      resend(breakpoint)
    }
  })

  private fun resend(breakpoint: LineBreakpoint) = configured.forEach { c -> c.run { setBreakpoints(c, breakpoint.sourcePosition!!.file.path) } }

  /**
   * Called once the session starts, for the top-level configuration only; nested ones are
   * configured by startNewSession.
   */
  override fun sessionInitialized() = configure(configuration)

  /** Sends the breakpoints, one request per file, then `configurationDone`. */
  fun configure(configuration: DebugServerConfiguration<*>) {
    // Recorded before the coroutine runs, so a breakpoint registered in the meantime is also
    // resent to this session.
    configured += configuration
    configuration.run { server ->
      breakpoints.map { it.sourcePosition!!.file.path }.distinct().forEach { setBreakpoints(configuration, it) }
      // Sent only after every setBreakpoints answer, since each one is awaited in this same
      // coroutine.
      ConfigurationDone().send(server)
    }
  }

  private suspend fun setBreakpoints(configuration: DebugServerConfiguration<*>, path: String) {
    val inFile = breakpoints.filter { it.sourcePosition!!.file.path == path }
      .map { it to SourceBreakpoint().apply { line = configuration.debuggerLine(it.line) } }
    SetBreakpointsLambda(Source().apply { this.path = path }, inFile)(configuration.server)
  }

  /**
   * The !! throws when the IDE passes no suspend context.
   */
  override fun startStepOver(context: XSuspendContext?) = send(context, NextLambda(context!!))
  override fun startStepInto(context: XSuspendContext?) = send(context, StepInLambda(context!!))
  override fun startStepOut(context: XSuspendContext?) = send(context, StepOutLambda(context!!))
  override fun resume(context: XSuspendContext?) = send(context, ContinueThread(context!!)::continueThread)

  /**
   * The request goes to the configuration that stopped, so a step in a nested session reaches that
   * session's own adapter. A context of any other type makes the cast throw.
   */
  private fun send(context: XSuspendContext?, request: suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> Unit) {
    (context as DapSuspendContext).configuration.run(request)
  }

  override fun getEditorsProvider() = object : XDebuggerEditorsProvider() {
    override fun getFileType() = PlainTextFileType.INSTANCE
  }

  override fun getEvaluator() = object : XDebuggerEvaluator() {
    override fun evaluate(expression: XExpression, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
      // When the session is not suspended, suspendContext is null and this cast throws.
      val context = session.suspendContext as DapSuspendContext
      context.configuration.run {
        try {
          // The !! throws when the stop named no thread. A null response means the thread has no
          // frame to evaluate in.
          val response = EvaluateTopFrame(Thread().apply { id = context.threadId!! }, expression).evaluate(it)
            ?: return@run callback.errorOccurred("The thread has no frame")
          // The response becomes a variable named after the expression text, so its
          // variablesReference lets the result expand like any other variable.
          val result = Variable().apply { name = expression.expression; value = response.result; type = response.type; variablesReference = response.variablesReference }
          callback.evaluated(VariableFetchers(context.configuration, StackFrame(), result))
        } catch (e: ResponseErrorException) {
          callback.errorOccurred(e.message!!)
        }
      }
    }
  }

  /** Disconnects from each adapter, ending its debuggee, and ends the adapter. */
  override fun stop() = (listOf(configuration) + configuration.nestedSessions).forEach {
    // Waits at most 2000 ms for the disconnect answer. runCatching drops a timeout or error, so
    // the adapter is still ended. runBlocking holds the calling thread while it waits.
    runCatching { runBlocking { withTimeout(2000) { it.server.disconnect(DisconnectArguments().apply { terminateDebuggee = true }) } } }
    // Closing the adapter's stdin signals end of input.
    it.adapter.outputStream.close()
    // The process is destroyed only if it is still alive after 2 seconds.
    if (!it.adapter.waitFor(2, TimeUnit.SECONDS)) it.adapter.destroy()
  }
}
