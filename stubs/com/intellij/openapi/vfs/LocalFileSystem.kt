// IntelliJ Platform stand-in: files on the local disk.
package com.intellij.openapi.vfs

import java.io.File

data class VirtualFile(val path: String)

class LocalFileSystem {
  fun findFileByPath(path: String): VirtualFile? = File(path).takeIf { it.exists() }?.let { VirtualFile(path) }

  companion object {
    @JvmStatic fun getInstance() = LocalFileSystem()
  }
}
