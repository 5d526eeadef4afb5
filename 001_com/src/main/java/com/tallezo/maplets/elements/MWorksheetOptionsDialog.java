/*
 * Builds the JDialog for a worksheet options element by handing the value attribute to
 * OptionsDialog and letting it create the dialog. createJDialog resolves the optional onapprove
 * and oncancel attributes to MAction elements and wraps each in an ActionListener that runs the
 * action, then disposes the dialog and calls releaseDialog. Closing the window disposes and
 * releases without running either action. The dialog is held in theDialog, which the listeners
 * read when they fire, and the Maplet context is added as a second window listener.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;
import com.tallezo.worksheet.command.options.OptionsDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class MWorksheetOptionsDialog extends AbstractMDialog implements SyntaxExportable {
    private static final Category category = new Category( "maplets.elements.MWorksheetOptionsDialog" );

    /**
     * Stays null when onapprove is empty; the listener built from it then only closes the dialog.
     */
    private MAction onApproveAction = null;
    private MAction onCancelAction = null;
    /**
     * Replaced on every createJDialog call, as is theDialog below.
     */
    private OptionsDialog optionsDialog = null;
    JDialog theDialog;

    protected JDialog createJDialog( Component parentComponent ) throws ComponentAccessException {
        String workbook = getAttribute( "value" );
        optionsDialog = new OptionsDialog( workbook );
        WMILogging.info( category, "Called createJDialog." );

        try {
            //
            // Attempt to get the element from the context.
            //
            String attribute = getAttribute("onapprove");
            if( ElementAttributes.isAttributeNonEmpty( attribute ) ) {
                MapletElement result = getMapletContext().getElement( attribute );

                // An empty result or a non-action element stops creation with
                // TypeMismatchException.
                if( result == null || ! (result instanceof MAction) ) {
                    throw new TypeMismatchException(this, "onapprove", "Action element");
                }

                Debug.assert_( result != null && result instanceof MAction );
                onApproveAction = (MAction)result;
            }

            //
            // Attempt to get the element from the context.
            //
            attribute = getAttribute("oncancel");
            if( ElementAttributes.isAttributeNonEmpty( attribute ) ) {
                MapletElement result = getMapletContext().getElement( attribute );

                if( result == null || ! (result instanceof MAction) ) {
                    throw new TypeMismatchException(this, "oncancel", "Action element");
                }

                Debug.assert_( result != null && result instanceof MAction );
                onCancelAction = (MAction)result;
            }

            WMILogging.info( category, "Calling createOptionsDialog." );
            // Listeners are built after both lookups, so each captures the resolved action or
            // null.
            theDialog = optionsDialog.createOptionsDialog( getActionListener( onApproveAction ), getActionListener( onCancelAction ) );
            theDialog.setTitle( "File Preferences" );
            theDialog.setResizable(false);

        } catch( ExecutionException e ) {
            // The failure is logged at info level and rethrown as ComponentAccessException with
            // only its localized message.
            WMILogging.info( category, e.toString() );
            throw new ComponentAccessException( e.getLocalizedMessage() );
        }

        WMILogging.info( category, "Adding window listener" );
        theDialog.addWindowListener(
                new WindowAdapter( ) {
                    // Closing the window skips both actions: it only disposes and releases the
                    // dialog.
                    public void windowClosing( WindowEvent evt ) {
                        theDialog.dispose();
                        releaseDialog();
                    }
                }
        );

        // The context is registered too, so it also receives this dialog's window events.
        theDialog.addWindowListener( getMapletContext() );

        return theDialog;
    }

    /**
     * Wraps an action, which may be null, as a button listener. theDialog is read when the
     * listener fires, not when it is created.
     */
    private ActionListener getActionListener( final MAction theAction ) {

        return
            new ActionListener() {
                    public void actionPerformed( ActionEvent evt ) {
                        if( theAction != null ) {
                            // The action runs before the dialog is disposed and released.
                            theAction.execute( false );
                        }
                        theDialog.dispose();
                        releaseDialog();
                    }
                };

    }

    public String getAbbreviatedName( ) {
        return "WorksheetOptionsDialog";
    }

    public Attribute[] getAttributes( ) {
        Attribute[] attributes = {
            new Attribute( "value", null, null, 1, "Maplets:-Tools:-Attributes:-string", null ),
            new Attribute( "reference", null, "ID", 1, null, null ),
            new Attribute( "onapprove", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null ),
            new Attribute( "oncancel", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null )
        };
        return attributes;
    }

    public Content getContent( ) {
        return new Content( ) {
            public String[] getContentList( ) {
                // A null list; no child types are given for this element.
                return null;
            }
        };
    }

    public String getMapleProcedure( ) {
        // Neither a Maple procedure nor a cleanup procedure name is given for this element.
        return null;
    }

    public String getMapleCleanUpProcedure( ) {
        return null;
    }

    public String[] getPresentations( ) {
        return new String[] { "swing" };
    }
}
