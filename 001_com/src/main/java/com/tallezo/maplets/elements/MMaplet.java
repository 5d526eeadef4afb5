package com.tallezo.maplets.elements;

import com.tallezo.debug.Debug;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.MapletShutdownHandler;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import org.w3c.dom.Element;

/**
 * Maplet class for Maplets.
 */
public final class MMaplet
        extends AbstractMElement
        implements SyntaxExportable {
    /**
     * Caches the resolved onstartup action. It stays null until the first successful lookup in
     * run.
     */
    private MAction startAction;
    private String actionElementID;

    /**
     * Constructor.
     */
    public MMaplet() {
        startAction = null;
        actionElementID = null;
    }

    static {
        // This runs once per class load, before any Maplet window exists. If the system look and
        // feel fails to load, Swing keeps its default.
        try {
            // use the system look and feel to emulate a native UI for Maplets
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception exception) {
            // if the Look and Feel cannot be loaded, ignore it and keep the
            // default look and feel
        }

        // make sure that popup menus aren't lightweight
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    }

    public void initialize(MapletContext context, Element element) {
        // First of all, be sure to call the superclass method
        super.initialize(context, element);

        // Only the ID is stored here. It is resolved later in run, once all elements are
        // registered in the context.
        actionElementID = getAttribute("onstartup");
        Debug.assert_(ElementAttributes.isAttributeNonEmpty(actionElementID));
    }

    /**
     * Begins execution of this Maplet
     */
    public void run() {
        // Later calls reuse the cached action and skip the lookup. After a failed lookup
        // startAction stays null, so the next call retries it.
        if (startAction == null) {
            // If startAction is null, this is our first pass through run().
            // Therefore, we attempt to fetch our start action
            try {
                // get the start element
                MapletElement startupAction =
                        getMapletContext().getElement(actionElementID);

                // A null element also fails this test. Both this case and a missing ID show an
                // error and request shutdown, then return without running anything.
                if (!(startupAction instanceof MAction)) {
                    MapletError.showError(
                            "\"onstartup\" in Maplet does not reference an Action element",
                            "Error starting Maplet");
                    getMapletContext().shutdownRequest(
                            MapletShutdownHandler.Clients.ELEMENT_UNRECOVERABLE_ERROR);
                    return;
                }

                startAction = (MAction) startupAction;
            }
            catch (ElementNotFoundException e) {
                MapletError.showError("Action \"" + actionElementID + "\" not found in Maplet.",
                        "Maplet Error");
                getMapletContext().shutdownRequest(
                        MapletShutdownHandler.Clients.ELEMENT_UNRECOVERABLE_ERROR);
                return;
            }
        }

        // Runs on every call to run, not only the first.
        startAction.execute();
    }

    // SyntaxExportable Methods

    /*
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getAbbreviatedName()
     */
    public String getAbbreviatedName() {
        return "Maplet";
    }

    /*
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getAttributes()
     */
    public Attribute[] getAttributes() {
        return new Attribute[]{
                new Attribute("abnormalshutdown", null, null,
                        1,
                        null, null),
                new Attribute("onstartup", null, "IDREF",
                        1,
                        "Maplets:-Tools:-Attributes:-action",
                        null),
                new Attribute("reference", null, "ID",
                        1,
                        null, null)};
    }

    /*
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getContent()
     */
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return new String[]{
                        "com.tallezo.maplets.elements.MapletElement"
                };
            }
        };
    }

    /*
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getMapleProcedure()
     */
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Maplet";
    }

    /*
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getMapleCleanUpProcedure()
     */
    public String getMapleCleanUpProcedure() {
        return null;
    }

    /*
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getPresentations()
     */
    public String[] getPresentations() {
        return new String[]{
                "swing"
        };
    }

}
