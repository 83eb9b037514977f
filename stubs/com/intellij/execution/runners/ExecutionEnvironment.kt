// IntelliJ Platform stand-in.
package com.intellij.execution.runners

import com.intellij.execution.configurations.RunProfile
import com.intellij.openapi.project.Project

/**
 * The platform class also takes an executor and a runner; this stub has only a project and a run
 * profile.
 */
class ExecutionEnvironment(val project: Project, val runProfile: RunProfile)
