// IntelliJ Platform stand-in.
package com.intellij.openapi.fileTypes

interface FileType

object PlainTextFileType : FileType {
  val INSTANCE get() = this
}
