/*
 * Declares six no-argument callbacks covering the undo menu, updates, repainting and focus.
 */
package welmefen.editor;

public interface EditController
{
 void enableUndoMenu();
 void disableUndoMenu();
 void update_all();
 void re_paint_eq();
 void re_paint();
 void renewFocus();
}
