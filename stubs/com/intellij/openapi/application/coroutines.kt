// IntelliJ Platform stand-in: the EDT is one thread; a read action runs its block.
package com.intellij.openapi.application

import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

private val edt = Executors.newSingleThreadExecutor { Thread(it, "EDT").apply { isDaemon = true } }.asCoroutineDispatcher()

val Dispatchers.EDT: CoroutineContext get() = edt

suspend fun <T> readAction(action: () -> T): T = action()
