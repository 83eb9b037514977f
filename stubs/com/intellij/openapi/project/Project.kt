// IntelliJ Platform stand-in.
package com.intellij.openapi.project

class Project
