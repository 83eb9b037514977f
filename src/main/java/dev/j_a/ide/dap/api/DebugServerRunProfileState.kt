/*
 * Starts a debug adapter process and a protocol session with it. startDebugAdapter spawns the
 * adapter from the support's command line. startDebuggee wires a DapClient to the adapter's stdin
 * and stdout, gives the client its configuration, sends initialize and launch, and suspends until
 * the adapter reports initialized. startNewSession repeats that on a fresh adapter for a nested
 * session, then joins it to an existing debug process, which sends its breakpoints and
 * configurationDone.
 */
package dev.j_a.ide.dap.api

import com.intellij.execution.configurations.RunProfileState
import dev.ide.dap.client.DapClient
import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.launch.DSPLauncher
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * An adapter's id and the command line that starts its process.
 */
class DebugServerSupport(val id: String, val commandLine: List<String>)

/** The debuggee's launch arguments. */
data class DebugServerDebuggeeSettings(val configuration: Map<String, Any?>)

open class DebugServerRunProfileState(
  val serverSupport: DebugServerSupport,
  val debuggerSettings: ClientDebuggerSettings = ClientDebuggerSettings(),
) : RunProfileState {
  /**
   * The adapter's stderr goes to this JVM's stderr, leaving stdin and stdout to carry only
   * protocol messages.
   */
  fun startDebugAdapter(): Process = ProcessBuilder(serverSupport.commandLine).redirectError(ProcessBuilder.Redirect.INHERIT).start()

  open fun customize(arguments: InitializeRequestArguments) {}

  /** Connects to the adapter, initializes it, launches the debuggee and waits for `initialized`. */
  suspend fun startDebuggee(adapter: Process, settings: DebugServerDebuggeeSettings, clientArguments: InitializeRequestArguments, createClient: () -> DapClient, isRemote: Boolean): DebugServerConfiguration<IDebugProtocolServer> {
    val client = createClient()
    // The adapter's stdout is the client's input and its stdin the client's output. The client
    // receives the adapter's events and reverse requests.
    val launcher = DSPLauncher.createClientLauncher(client, adapter.inputStream, adapter.outputStream)
    // From here messages are read in the background, so events may reach the client.
    launcher.startListening()
    val configuration = DebugServerConfiguration(this, settings, SuspendingDebugProtocolServer(launcher.remoteProxy), clientArguments, client, adapter)
    // Set before initialize is sent, because the client's event handlers dereference
    // currentConfiguration with !!.
    client.currentConfiguration = configuration
    // Awaits the capabilities response, which is not kept. A failed initialize throws here, before
    // launch is sent.
    configuration.server.initialize(clientArguments)
    // The launch may be answered only after configurationDone: only its failure is awaited.
    launcher.remoteProxy.launch(settings.configuration).exceptionally { client.initialized.completeExceptionally(it); null }
    // Resumes when the adapter sends initialized. If the launch fails first, the deferred holds
    // that failure and await rethrows it.
    client.initialized.await()
    return configuration
  }

  /** Starts a nested session on a new adapter connection, joined to [sessionHolder]'s debug session. */
  suspend fun startNewSession(parentConfiguration: DebugServerConfiguration<*>, sessionStarter: suspend (DebugServerConfiguration<*>) -> Unit, sessionHolder: XDebugProtocolProcess, debuggeeSettings: DebugServerDebuggeeSettings): DebugServerConfiguration<*> {
    // A new adapter process for each nested session, initialized with the parent's arguments.
    val configuration = startDebuggee(startDebugAdapter(), debuggeeSettings, parentConfiguration.clientArguments, ::DapClient, false)
    // Set only after startDebuggee returns, so the nested client has no holder until initialized
    // has arrived. configure then sends the breakpoints and configurationDone after sessionStarter
    // has run.
    configuration.client.sessionHolder = sessionHolder
    sessionStarter(configuration)
    sessionHolder.configure(configuration)
    return configuration
  }
}
