/*
 * Resumes the debugger session owned by the client's process holder.
 */
package dev.ide.dap.client

import kotlinx.coroutines.CoroutineScope

internal class ResumeSession(
  private val sessionHolder: DapClient,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    sessionHolder.findProcessHolder().session.resume()
  }
}
