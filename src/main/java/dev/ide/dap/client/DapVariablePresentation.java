package dev.ide.dap.client;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.evaluate.XValueCompactPresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import dev.j_a.ide.dap.api.ClientDebuggerSettings;
import dev.j_a.ide.dap.api.DebugServerConfiguration;

import org.eclipse.lsp4j.debug.Variable;

/**
 * Shows a debug-adapter variable in the IDE debugger tree, choosing string, numeric or custom
 * styling from the configuration's variable-rendering settings.
 */
public final class DapVariablePresentation extends XValuePresentation implements XValueCompactPresentation {

	private final DebugServerConfiguration<?> configuration;
	private final Variable variable;

	public DapVariablePresentation(final DebugServerConfiguration<?> configuration, final Variable variable) {
		this.configuration = configuration;
		this.variable = variable;
	}

	@Override
	public void renderValue(final XValueTextRenderer renderer, final XValueNodeImpl valueNode) {
		// The node argument is ignored, so tree rendering and compact rendering both take the same
		// path.
		renderValue(renderer);
	}

	@Override
	public void renderValue(final XValueTextRenderer renderer) {
		final String value = variable.getValue();

		// A variable with no value gets the special null symbol and skips the settings lookup
		// entirely.
		if (value == null) {
			renderer.renderSpecialSymbol(nullSymbol);
			return;
		}

		// The rendering settings are fetched anew on every call rather than held in a field.
		final ClientDebuggerSettings.DebuggerVariableRendering rendering = configuration.getProfileState()
			.getDebuggerSettings().getVariableRendering();
		// String is checked before numeric, so a variable that matches both gets string
		// highlighting.
		if (rendering.isStringVariableType(variable)) {
			renderer.renderValue(value, DefaultLanguageHighlighterColors.STRING);
			return;
		}

		if (rendering.isNumericVariableType(variable)) {
			renderer.renderNumericValue(value);
			return;
		}

		// A value that is neither string nor numeric goes to the settings' own renderer.
		rendering.renderVariableValue(renderer, variable);
	}

	@Override
	public String getType() {
		// The type label comes from the same rendering settings as the value.
		return configuration.getProfileState().getDebuggerSettings().getVariableRendering().getTypeName(variable);
	}

	// Symbol rendered when the variable has no value
	private static final String nullSymbol = unobfuscate("");

	/**
	 * XORs each character with a rotating key to restore the stored text.
	 */
	private static String unobfuscate(final String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			// The key repeats every 7 positions; for example, index 9 uses the key for 9 % 7 = 2,
			// which is 73.
			switch (i % 7) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 3;
					break;
				case 2:
					key = 73;
					break;
				case 3:
					key = 49;
					break;
				case 4:
					key = 67;
					break;
				case 5:
					key = 38;
					break;
				default:
					key = 105;
					break;
			}
			// Each char is XORed with 1 ^ key, which is 69 for key 68, and applying the same mask
			// twice returns the input.
			chars[i] = (char) (chars[i] ^ (1 ^ key));
		}
		// Interning returns the pooled instance of the resulting string.
		return new String(chars).intern();
	}
}
