package com.tallezo.maplets.elements;

/**
 * The Selectable interface is implemented by MElements whose
 * swing components support selection (combo boxes and lists)
 *
 */

public interface Selectable extends JavaObjectGettable {
    
}
