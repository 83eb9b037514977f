package dev.ide.dap.client;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;

import dev.j_a.ide.dap.api.DebugServerConfiguration;

import kotlin._Assertions;

import org.eclipse.lsp4j.debug.Source;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns a location reported by the debug server (a {@link Source} plus line/column, in the
 * server's numbering) into an IDE {@link XSourcePosition}, converting line and column through
 * the {@link DebugServerConfiguration}.
 *
 * <p>Only path-based sources are expected here (no source reference). If no local file exists
 * at the given path, {@code null} is returned.
 */
public final class SourcePositionResolver {
    public static final SourcePositionResolver INSTANCE;
    private static final String ASSERTION_MESSAGE;

    static {
        ASSERTION_MESSAGE = "";
        INSTANCE = new SourcePositionResolver();
    }

    private SourcePositionResolver() {}

    /**
     * @param debuggeeLine  line in the debug server's numbering; may be null (treated as 0).
     * @param debuggeeColumn column in the debug server's numbering; may be null (treated as 0).
     * @return the IDE position, or null if no local file exists at the source's path.
     */
    public final @Nullable XSourcePosition positionForSource(@NotNull DebugServerConfiguration<?> configuration,
                                                             @NotNull Source source,
                                                             @Nullable Integer debuggeeLine,
                                                             @Nullable Integer debuggeeColumn) {
        // The source must not be a source reference (null or 0 means "no reference")
        boolean isPathSource;
        if (source.getSourceReference() == null) {
            isPathSource = true;
        } else {
            isPathSource = source.getSourceReference().intValue() == 0;
        }
        if (_Assertions.ENABLED && !isPathSource) {
            throw new AssertionError(ASSERTION_MESSAGE);
        }
        return positionForPath(configuration, source.getPath(), debuggeeLine, debuggeeColumn);
    }

    public static /* synthetic */ XSourcePosition positionForSource$default(SourcePositionResolver sourcePositionResolver, DebugServerConfiguration debugServerConfiguration, Source source, Integer line, Integer column, int mask, Object marker) {
        if ((mask & 4) != 0) {
            line = null;
        }
        if ((mask & 8) != 0) {
            column = null;
        }
        return sourcePositionResolver.positionForSource(debugServerConfiguration, source, line, column);
    }

    /** Resolve a bare file path. Same return/null rules as {@link #positionForSource}. */
    public final @Nullable XSourcePosition positionForPath(@NotNull DebugServerConfiguration<?> configuration,
                                                           @NotNull String path,
                                                           @Nullable Integer debuggeeLine,
                                                           @Nullable Integer debuggeeColumn) {
        LocalFileSystem fileSystem = LocalFileSystem.getInstance();
        VirtualFile file = fileSystem.findFileByPath(path);
        if (file == null) {
            return null;
        }
        XDebuggerUtil debuggerUtil = XDebuggerUtil.getInstance();
        int line = debuggeeLine != null ? debuggeeLine.intValue() : 0;
        int ideLine = configuration.ideLine(line);
        int column = debuggeeColumn != null ? debuggeeColumn.intValue() : 0;
        return debuggerUtil.createPosition(file, ideLine, configuration.ideColumn(column));
    }

    public static /* synthetic */ XSourcePosition positionForPath$default(SourcePositionResolver sourcePositionResolver, DebugServerConfiguration debugServerConfiguration, String path, Integer line, Integer column, int mask, Object marker) {
        if ((mask & 4) != 0) {
            line = null;
        }
        if ((mask & 8) != 0) {
            column = null;
        }
        return sourcePositionResolver.positionForPath(debugServerConfiguration, path, line, column);
    }
}
