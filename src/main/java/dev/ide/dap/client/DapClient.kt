package dev.ide.dap.client

import com.intellij.openapi.vfs.LocalFileSystem
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.future.future
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient

/** The client end of a debug adapter connection: its events and requests reach the IDE's session. */
class DapClient : IDebugProtocolClient {
  var currentConfiguration: DebugServerConfiguration<*>? = null
  var sessionHolder: XDebugProtocolProcess? = null
  val initialized = CompletableDeferred<Unit>()

  /**
   * Throws until a process has set sessionHolder; every event below that reaches the session goes
   * through here.
   */
  fun findProcessHolder() = sessionHolder!!

  override fun initialized() {
    initialized.complete(Unit)
  }

  /**
   * The pause carries this connection's configuration, so the steps and resume sent from it go to
   * the adapter that paused, nested or not.
   */
  override fun stopped(args: StoppedEventArguments) =
    findProcessHolder().session.positionReached(DapSuspendContext(currentConfiguration!!, args.threadId))

  override fun exited(args: ExitedEventArguments) = stopSession()
  override fun terminated(args: TerminatedEventArguments?) = stopSession()

  // Not on the connection's thread: stopping waits for the adapter's answer to disconnect.
  private fun stopSession() {
    currentConfiguration!!.scope.launch { findProcessHolder().session.stop() }
  }

  /**
   * Launched on the session's scope, so the connection's thread is not held while the source is
   * checked.
   */
  override fun loadedSource(args: LoadedSourceEventArguments) {
    currentConfiguration!!.scope.launch { SourceCheckLambda(this@DapClient, args.source)(this) }
  }

  /**
   * A failure while starting the nested session completes the returned future exceptionally.
   */
  override fun startDebugging(args: StartDebuggingRequestArguments): CompletableFuture<Void?> =
    currentConfiguration!!.scope.future { StartNestedSession(this@DapClient, args).run(); null }

  /** Reports, on the debug session, a source whose path is not a local file. */
  fun checkSource(source: Source?) {
    // A null source or null path is reported too, with "null" as the path.
    if (source?.path?.let(LocalFileSystem.getInstance()::findFileByPath) == null) {
      findProcessHolder().session.reportError("Source is not a local file: ${source?.path}")
    }
  }
}
