/*
 * Turns each CompletableFuture request of an lsp4j debug server into a suspending call that awaits
 * the adapter's answer. An error response or a failed future is thrown from await in the caller's
 * coroutine. Requests whose answers are not used return Unit, and the others return the response
 * body.
 */
package dev.j_a.ide.dap.kotlin.services

import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/** Suspending wrapper of a debug adapter's [IDebugProtocolServer]: each request waits for its response. */
class SuspendingDebugProtocolServer<T : IDebugProtocolServer>(val server: T) {
  /**
   * Returns the adapter's Capabilities.
   */
  suspend fun initialize(args: InitializeRequestArguments) = server.initialize(args).await()
  /**
   * The response body is dropped; only completion or failure counts.
   */
  suspend fun configurationDone(args: ConfigurationDoneArguments) { server.configurationDone(args).await() }
  suspend fun setBreakpoints(args: SetBreakpointsArguments) = server.setBreakpoints(args).await()
  suspend fun threads() = server.threads().await()
  suspend fun stackTrace(args: StackTraceArguments) = server.stackTrace(args).await()
  suspend fun scopes(args: ScopesArguments) = server.scopes(args).await()
  suspend fun variables(args: VariablesArguments) = server.variables(args).await()
  suspend fun evaluate(args: EvaluateArguments) = server.evaluate(args).await()
  suspend fun setExpression(args: SetExpressionArguments) = server.setExpression(args).await()
  suspend fun locations(args: LocationsArguments) = server.locations(args).await()
  suspend fun next(args: NextArguments) { server.next(args).await() }
  suspend fun stepIn(args: StepInArguments) { server.stepIn(args).await() }
  suspend fun stepOut(args: StepOutArguments) { server.stepOut(args).await() }
  /**
   * Named continue_ as in lsp4j, since continue is a keyword in Kotlin and Java.
   */
  suspend fun continue_(args: ContinueArguments) = server.continue_(args).await()
  /**
   * Awaited so that stop's timeout measures the time until the adapter answers.
   */
  suspend fun disconnect(args: DisconnectArguments) { server.disconnect(args).await() }
}
