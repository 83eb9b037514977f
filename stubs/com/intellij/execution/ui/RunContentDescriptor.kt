// IntelliJ Platform stand-in.
package com.intellij.execution.ui

class RunContentDescriptor(val displayName: String)
