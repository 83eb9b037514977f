// IntelliJ Platform stand-in.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.TextAttributesKey

/**
 * Holds only STRING, while the platform object defines many more default keys.
 */
object DefaultLanguageHighlighterColors {
  @JvmField val STRING = TextAttributesKey("DEFAULT_STRING")
}
