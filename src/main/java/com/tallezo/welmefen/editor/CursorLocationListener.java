/*
 * Callback interface for receiving CursorLocationEvent notices when the editor cursor moves.
 */
package com.tallezo.welmefen.editor;

import java.util.EventListener;

public interface CursorLocationListener extends EventListener {
    void cursorLocationChanged(CursorLocationEvent evt);
}
