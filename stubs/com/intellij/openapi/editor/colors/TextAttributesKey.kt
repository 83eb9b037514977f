// IntelliJ Platform stand-in.
package com.intellij.openapi.editor.colors

class TextAttributesKey(val externalName: String)
