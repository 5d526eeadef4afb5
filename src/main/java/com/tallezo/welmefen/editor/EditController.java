package com.tallezo.welmefen.editor;

/**
 * Callbacks the editor uses to drive the window that contains it.
 */
public interface EditController {
    /**
     * Disables the UNDO menu of the controller.
     */
    void disableUndoMenu();

    /**
     * Enables the UNDO menu of the controller.
     */
    void enableUndoMenu();

    void re_paint();
    
    void re_paint_eq();
    
    void update_all();
    
    void renewFocus();
    
    void showStatusline(String status);
}
