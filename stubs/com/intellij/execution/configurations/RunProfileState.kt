// IntelliJ Platform stand-in.
package com.intellij.execution.configurations

interface RunProfileState

fun interface RunProfile {
  fun getName(): String
}
