// IntelliJ Platform stand-in.
package com.intellij.xdebugger.frame.presentation

import com.intellij.openapi.editor.colors.TextAttributesKey

/**
 * Omits getSeparator, isShowName and renderError, which IntelliJ's class has.
 */
abstract class XValuePresentation {
  abstract fun renderValue(renderer: XValueTextRenderer)
  open fun getType(): String? = null

  interface XValueTextRenderer {
    fun renderValue(value: String)
    fun renderValue(value: String, key: TextAttributesKey)
    fun renderNumericValue(value: String)
    fun renderSpecialSymbol(symbol: String)
  }
}
