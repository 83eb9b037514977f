// Stand-in for IntelliJ's debugger window: it reads commands, starts the session through the plug-in, prints what it shows.
package console

import com.google.gson.Gson
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.xdebugger.*
import com.intellij.xdebugger.breakpoints.*
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator.XEvaluationCallback
import com.intellij.xdebugger.frame.*
import com.intellij.xdebugger.frame.XValueModifier.XModificationCallback
import com.intellij.xdebugger.frame.presentation.XValuePresentation.XValueTextRenderer
import dev.ide.dap.client.*
import dev.j_a.ide.dap.api.*
import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking

/** Arguments: the adapter's id, then its command line. */
fun main(args: Array<String>) {
  val ide = ConsoleIde(DebugServerSupport(args[0], args.drop(1)))
  generateSequence(::readlnOrNull).takeWhile { it.trim() != "quit" }.forEach(ide::command)
  ide.command("quit")
  exitProcess(0)
}

class ConsoleIde(private val serverSupport: DebugServerSupport) {
  private val project = Project()
  private val manager = XDebuggerManager.getInstance(project)
  private val values = HashMap<String, XValue>()

  init {
    manager.sessionListeners += object : XDebugSessionListener {
      override fun sessionPaused() {
        // Reports the first execution stack's top frame, where IntelliJ uses the suspend context's
        // active stack.
        thread { println("paused at " + describe(frames().first())) }
      }

      override fun sessionStopped() = println("session stopped")
    }
  }

  fun command(line: String) {
    val name = line.trim().substringBefore(' ')
    val rest = line.trim().substringAfter(' ', "").trim()
    val session = manager.currentSession
    try {
      when {
        name == "break" || name == "clear" -> breakAt(rest.substringBeforeLast(' '), rest.substringAfterLast(' ').toInt(), name == "break")
        name == "debug" -> debug(rest)
        name == "quit" -> session?.stop()
        name == "" -> {}
        session?.isSuspended != true -> println("the program is not paused")
        name == "threads" -> stacks().forEach { println(it.displayName) }
        name == "frames" -> frames().forEach { println(describe(it)) }
        // Lists only the top frame's variables, where IntelliJ shows those of whichever frame is
        // selected.
        name == "vars" -> show(frames().first()::computeChildren)
        name == "expand" -> show(values.getValue(rest)::computeChildren)
        name == "eval" -> println(await<String> { done ->
          session.debugProcess.getEvaluator()!!.evaluate(expression(rest), object : XEvaluationCallback {
            override fun evaluated(result: XValue) = done(render(rest, result))
            override fun errorOccurred(errorMessage: String) = done("error: $errorMessage")
          }, null)
        })
        name == "set" -> println(await<String> { done ->
          val variable = rest.substringBefore(' ')
          values.getValue(variable).getModifier()!!.setValue(expression(rest.substringAfter(' ')), object : XModificationCallback {
            override fun valueModified() = done("$variable set")
            override fun errorOccurred(errorMessage: String) = done("error: $errorMessage")
          })
        })
        name == "goto" -> println(await<String> { done ->
          values.getValue(rest).computeSourcePosition { done(it?.let { "$rest is declared at ${it.file.path}:${it.line + 1}" } ?: "$rest has no declaration") }
        })
        name == "over" -> session.stepOver(false)
        name == "into" -> session.stepInto()
        name == "out" -> session.stepOut()
        name == "resume" -> runBlocking { ResumeSession((session.debugProcess as XDebugProtocolProcess).configuration.client)(this) }
        else -> println("unknown command: $name")
      }
    } catch (e: Exception) {
      println("error: ${e.message}")
    }
  }

  private fun breakAt(path: String, line: Int, add: Boolean) {
    val file = LocalFileSystem.getInstance().findFileByPath(File(path).absolutePath) ?: return println("no such file: $path")
    // As in IntelliJ's editor, a line breakpoint stands only on a line of the file.
    if (line !in 1..File(path).readLines().size) return println("no line $line in $path")
    val breakpoint = LineBreakpoint(line - 1, XDebuggerUtil.getInstance().createPosition(file, line - 1, 0))
    if (add) manager.addLineBreakpoint(breakpoint) else manager.removeLineBreakpoint(breakpoint)
    println("breakpoint ${if (add) "at" else "removed from"} ${file.path}:$line")
  }

  private data class LineBreakpoint(override val line: Int, override val sourcePosition: XSourcePosition) : XLineBreakpoint<XBreakpointProperties<*>>

  private fun debug(configuration: String) {
    @Suppress("UNCHECKED_CAST")
    val settings = DebugServerDebuggeeSettings(Gson().fromJson(configuration, Map::class.java) as Map<String, Any?>)
    val environment = ExecutionEnvironment(project) { "${serverSupport.id} ${settings.configuration["program"]}" }
    val descriptor = runBlocking {
      StartDebugSession(DebugServerRunProfileState(serverSupport), DebugServerRunProfileFactory(), settings, environment)(this)
    }
    println("session started: ${descriptor?.displayName}")
  }

  private fun stacks() = await<List<XExecutionStack>> { done -> manager.currentSession!!.suspendContext!!.computeExecutionStacks { stacks, _ -> done(stacks) } }

  private fun frames() = await<List<XStackFrame>> { done -> stacks().first().computeStackFrames(0) { frames, _ -> done(frames) } }

  private fun describe(frame: XStackFrame) =
    (frame as DapStackFrame).frame.name + (frame.getSourcePosition()?.let { " ${it.file.path}:${it.line + 1}" } ?: " (no source)")

  private fun show(computeChildren: (XCompositeNode) -> Unit) =
    await<XValueChildrenList> { done -> computeChildren { children, _ -> done(children) } }.forEach { (name, value) ->
      values[name] = value
      println(render(name, value))
    }

  private fun render(name: String, value: XValue): String {
    var shown = name
    value.computePresentation({ _, presentation, hasChildren ->
      val text = StringBuilder()
      // Each of the renderer's calls shows its text; the console has no colours.
      presentation.renderValue(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XValueTextRenderer::class.java)) { _, _, args -> text.append(args[0]) } as XValueTextRenderer)
      val type = presentation.getType()?.takeIf { it.isNotEmpty() }?.let { "{$it} " } ?: ""
      shown = "${if (hasChildren) "+" else " "} $name = $type$text"
    }, XValuePlace.TREE)
    return shown
  }

  private fun expression(text: String) = object : XExpression {
    override val expression = text
  }

  private fun <T> await(start: (done: (T) -> Unit) -> Unit): T =
    CompletableFuture<T>().also { future -> start { future.complete(it) } }.get(20, TimeUnit.SECONDS)
}
