package com.tallezo.maplets.elements;

import com.tallezo.maplets.syntax.Attribute;

import javax.swing.JComponent;

/**
 * <p>
 *  <b>ATTRIBUTES:</b>
 *  <ul>
 *   <li>reference - The name by which this node can be referenced.
 *  </ul>
 *  
 * <p>
 *  <b>CHILD ELEMENTS:</b> None
 *  
 *
 */
public class MVerticalGlue extends AbstractJComponentGettableMElement {

	/**
	 * The single "reference" attribute is the only one this element declares; it has no child
	 * elements.
	 */
	public static Attribute[] getAttributes() {
		return new Attribute[] { 
				new Attribute("reference", null, "ID", 1, null, null)
		};
	}
    
	public static String getAbbreviatedName() {
		return "VerticalGlue";
	}
    
  	protected JComponent createJComponent() {
  		// Vertical glue takes up spare vertical space in a box layout, pushing neighbours apart.
  		return Glue.createVerticalGlue();
	}
   
}
