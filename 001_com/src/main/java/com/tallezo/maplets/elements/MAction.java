/*
 * Runs an action script: each child element of this element's DOM node names another maplet
 * element through its "reference" attribute, and those elements are executed in document order. By
 * default the steps run on a new thread; execute(false) runs them in the caller's thread, and that
 * is how nested actions run. The context's no-actions flag is set to false while the steps run and
 * set back to true afterwards. The remaining methods describe the element for the syntax export:
 * one ID attribute, Executable content, and the swing presentation.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.MapletShutdownHandler;
import com.tallezo.maplets.NonFatalException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Representation of an Action
 * 
 */
public final class MAction extends AbstractMElement implements Executable, SyntaxExportable {

    /**
     * Logging category for this element, created once per instance.
     */
    private Category category = new Category("maplets.elements.MAction");

    /**
     * Executes the elements of this Action in a new thread.
     */
    public void execute() {
        execute(true);
    }

    /**
     * 
     * @param async
     *            true if a thread should be used for running the actions
     */
    public void execute(boolean async) {
        Runnable command = new Runnable() {

            public void run() {
                WMILogging.info(category, "Calling setNoActions(false).");
                getMapletContext().setNoActionsFlag(false);
                try {
                    for (Node child = getElement().getFirstChild(); child != null; child = child.getNextSibling()) {
                        if (child instanceof Element) {
                            // "reference" is the same string as ElementAttributes.ID. The lookup
                            // result may be null, and a null or non-Executable element leads to
                            // the ExecutionException below.
                            MapletElement e = getMapletContext().getElement(((Element) child).getAttribute("reference"));
                            if (e != null && e instanceof Executable) {
                                if (e instanceof MAction) {
                                    // nested actions run in the current thread
                                    MAction action = (MAction) e;
                                    // execute(false) makes the nested action finish, in this
                                    // thread, before the next sibling step starts.
                                    action.execute(false);
                                } else if (e instanceof AbstractMCommand) {
                                    AbstractMCommand command = (AbstractMCommand) e;
                                    command.execute();
                                } else {
                                    // any other Executable
                                    Executable action = (Executable) e;
                                    action.execute();
                                }
                            } else {
                                throw new ExecutionException(
                                    new StringBuffer(
                                        "The element in an action script must be Executable.  Element: "
                                    ).append(e).toString()
                                );
                            }
                        }
                    }
                } catch (ExecutionException ex) {
                    // An ExecutionException stops the remaining steps. Unless it is a
                    // NonFatalException, an error dialog is shown and the context is asked to shut
                    // down with the unrecoverable-element-error reason; either way, the flag is
                    // then reset to true.
                    if (!(ex instanceof NonFatalException)) {
                        MapletError.showError(ex.getLocalizedMessage(), "Maplet Action Execution Error");
                        getMapletContext().shutdownRequest(MapletShutdownHandler.Clients.ELEMENT_UNRECOVERABLE_ERROR);
                    }
                }
                WMILogging.info(category, "Calling setNoActions(true).");
                getMapletContext().setNoActionsFlag(true);
            }

        };
        // With async true, the caller returns at once and the steps run alongside it; with false,
        // execute returns only after every step has run or one has failed.
        if (async) {
            new Thread(command).start();
        } else {
            command.run();
        }
    }

    /**
     * @see com.tallezo.maplets.elements.AbstractMElement#getAbbreviatedName()
     */
    public String getAbbreviatedName() {
        return "Action";
    }

    /**
     * @see com.tallezo.maplets.elements.AbstractMElement#getAttributes()
     */
    public Attribute[] getAttributes() {
        // ID is the only attribute this element declares.
        return new Attribute[]{new Attribute(ElementAttributes.ID, null, "ID", 1, null, null)
        };

    }

    /**
     * @see com.tallezo.maplets.elements.AbstractMElement#getContent()
     */
    public Content getContent() {
        // Allowed children are given by class name: any Executable.
        return new Content() {
            public String[] getContentList() {
                return new String[]{
                    "com.tallezo.maplets.elements.Executable"
                };
            }
        };
    }

    /**
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getMapleProcedure()
     */
    public String getMapleProcedure() {
        // Name of the procedure used when this element is exported; the null returned below means
        // that no clean-up procedure is named.
        return "Maplets:-Tools:-Elements:-Action";
    }

    /**
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getMapleCleanUpProcedure()
     */
    public String getMapleCleanUpProcedure() {
        return null;
    }

    /**
     * @see com.tallezo.maplets.elements.AbstractMElement#getPresentations()
     */
    public String[] getPresentations() {
        return new String[]{
            "swing"
        };
    }

}
