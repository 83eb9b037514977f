// Stand-in debug adapter for what debugpy lacks (`locations`, `startDebugging`, `loadedSource`): on stdin/stdout it
// "debugs" a text file whose lines `name = value` are its variables; it stops on entry, in one thread, frame and scope.
package adapter

import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletableFuture.completedFuture
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.launch.DSPLauncher
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

fun main() {
  val adapter = StandInAdapter()
  val launcher = DSPLauncher.createServerLauncher(adapter, System.`in`, System.out)
  adapter.client = launcher.remoteProxy
  launcher.startListening().get()
}

class StandInAdapter : IDebugProtocolServer {
  lateinit var client: IDebugProtocolClient
  private var configuration: Map<String, Any> = emptyMap()
  private val program get() = Source().apply { path = configuration["program"] as String }

  override fun initialize(args: InitializeRequestArguments) = completedFuture(Capabilities())

  override fun launch(args: Map<String, Any>): CompletableFuture<Void> {
    configuration = args
    client.initialized()
    return completedFuture(null)
  }

  override fun configurationDone(args: ConfigurationDoneArguments?): CompletableFuture<Void> {
    client.loadedSource(LoadedSourceEventArguments().apply { reason = LoadedSourceEventArgumentsReason.NEW; source = program })
    client.stopped(StoppedEventArguments().apply { reason = StoppedEventArgumentsReason.ENTRY; threadId = 1 })
    @Suppress("UNCHECKED_CAST")
    (configuration["child"] as Map<String, Any>?)?.let { child ->
      client.startDebugging(StartDebuggingRequestArguments().apply { configuration = child; request = StartDebuggingRequestArgumentsType.LAUNCH })
    }
    return completedFuture(null)
  }

  override fun threads() = completedFuture(ThreadsResponse().apply { threads = arrayOf(Thread().apply { id = 1; name = "main" }) })

  override fun stackTrace(args: StackTraceArguments) = completedFuture(StackTraceResponse().apply {
    stackFrames = arrayOf(StackFrame().apply { id = 1; name = "main"; source = program; line = 1; column = 1 })
  })

  override fun scopes(args: ScopesArguments) = completedFuture(ScopesResponse().apply { scopes = arrayOf(Scope().apply { name = "Program"; variablesReference = 1 }) })

  /**
   * This stub ignores args.variablesReference and always returns the file's name = value lines,
   * whereas DAP returns the children of the requested reference.
   */
  override fun variables(args: VariablesArguments) = completedFuture(VariablesResponse().apply {
    val lines = File(program.path).takeIf { it.isFile }?.readLines().orEmpty()
    variables = lines.mapIndexedNotNull { index, line ->
      line.split("=", limit = 2).takeIf { it.size == 2 }?.let { (name, value) ->
        Variable().apply { this.name = name.trim(); this.value = value.trim(); declarationLocationReference = index + 1 }
      }
    }.toTypedArray()
  })

  // A location reference is the line that declares the variable.
  override fun locations(args: LocationsArguments) = completedFuture(LocationsResponse().apply { source = program; line = args.locationReference })

  override fun disconnect(args: DisconnectArguments?): CompletableFuture<Void> = completedFuture(null)
}
