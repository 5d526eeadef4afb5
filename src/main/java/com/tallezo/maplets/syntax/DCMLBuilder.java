/*
 * Turns a table of class names into an XML document. Each class becomes an "element" node filled
 * from static no-argument methods found by reflection, with one "attribute" child per Attribute it
 * returns and an "elements" list naming the known classes its content accepts. The constructor
 * creates an empty DOM document, createDocument fills it under a single "design" root, and
 * printDocument then serializes it, so the calls must come in that order. The table is read both
 * to list the classes and, in processContent, to match content types against every known class.
 */
package com.tallezo.maplets.syntax;

import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DCMLBuilder
{

	/**
	 * Only the values are read, each expected to be a fully qualified class name.
	 */
	private Hashtable elements;
	private Document doc;

	String docClass = "com.ibm.xml.parser.TXDocument";


	public DCMLBuilder(Hashtable elements) throws Exception {
		this.elements = elements;

		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		doc = db.newDocument();
	}

	/**
	 * A class that fails conversion is printed and skipped, so the document still lists all the
	 * others.
	 */
	public void createDocument() {
		Element elt = doc.createElement("design");

		for (Enumeration e = elements.elements(); e.hasMoreElements();) {
			String className = (String) e.nextElement();
			try {
				elt.appendChild(toDCML(className));				
			} catch(SyntaxException ex) {
				ex.printStackTrace();
			}
		}
		doc.appendChild(elt);
	}

	public void printDocument( Writer writer ) {
		try {
			// A transformer made without a stylesheet copies the DOM unchanged to the writer.
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			DOMSource src = new DOMSource(doc);
			StreamResult res = new StreamResult(writer);
			t.transform(src, res);
			
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Helper methods
	 */

	private void addXMLAttribute(Element elt, String attrName, String attrValue) {
		Attr attr = doc.createAttribute(attrName);
		attr.setValue(attrValue);
		elt.setAttributeNode(attr);
	}

	/**
	 * The name is always written, and the status is mapped from its int code to one of three
	 * words. Maple_type, attribute_type, Maple_procedure and default appear only for non-null
	 * fields. A status outside 0 to 2 throws a SyntaxException, which drops the whole enclosing
	 * element in createDocument.
	 */
	private Element processAttribute(Attribute attr) throws SyntaxException {
		Element elt 				= doc.createElement("attribute");
		String attributeName		= null;
		String mapleType			= null;
		String attributeType		= null;
		int attributeStatus;
		String mapleProcedure		= null;
		String defaultValue			= null;

		attributeName = attr.attributeName;
		addXMLAttribute(elt, "name", attributeName);		

		// Maple Type
		if (attr.mapleType != null) {
			mapleType = attr.mapleType;
			addXMLAttribute(elt, "Maple_type", mapleType);
		}

		// Attribute Type
		if (attr.attributeType != null) {
			attributeType = attr.attributeType;
			addXMLAttribute(elt, "attribute_type", attributeType);
		}

		// Attribute Status
		attributeStatus = attr.attributeStatus;
		switch (attributeStatus) {
			case AttribStatus.REQUIRED:
				addXMLAttribute(elt, "status", "REQUIRED");
				break;
			case AttribStatus.IMPLIED:
				addXMLAttribute(elt, "status", "IMPLIED");
				break;
			case AttribStatus.FIXED:
				addXMLAttribute(elt, "status", "FIXED");
				break;
			default:
				throw new SyntaxException("attribute " + attr + "has illegal status");
		}

		// Maple Procedure
		if (attr.mapleProcedure != null) {
			mapleProcedure = attr.mapleProcedure;
			addXMLAttribute(elt, "Maple_procedure", mapleProcedure);
		}

		// Default value
		if (attr.defaultValue != null) {
			defaultValue = attr.defaultValue;
			addXMLAttribute(elt, "default", defaultValue);
		}

		return elt;
	}

	/**
	 * For each class or interface name in the content list, every known element class assignable
	 * to it is added to a set, so a class matched by several items appears once. The set is joined
	 * with single spaces in its iteration order. If the list names an interface Shape implemented
	 * by known classes Circle and Square, the result holds those two names. Returns null when
	 * nothing matches, and also as soon as any known class name cannot be loaded.
	 */
	private String processContent(Content content)
	{
		String[] contentList	= null;
		HashSet set				= new HashSet();

		Class eClass			= null;

		// A null Content from getContent makes this call throw a NullPointerException, which
		// toDCML turns into a SyntaxException.
		contentList = content.getContentList();
		if(contentList != null) {
			// PROCESS CONTENT
            for (int i = 0; i < contentList.length; i++)
			{
				String contentItem = contentList[i];
				for (Enumeration e = elements.elements(); e.hasMoreElements();) {
					eClass = null;
					try {
						eClass = (Class)Class.forName((String)e.nextElement());
					} catch (Exception ex) {
						return null;
					}

					// Every known element that is of the content item's type
					// is allowed in this element's content
					if (hasType(eClass, contentItem)) {
						set.add(eClass.getName());
					}
				}
			}
		}

		/* NOTE:
		*	An empty element type is identified as an element with an empty
		*	content set; no "elements" attribute is written for it.
		*/
		if (!set.isEmpty()) {
			Iterator i = set.iterator();
			StringBuffer sb = new StringBuffer();
			int max = set.size()-1;
			for(int j=0; j <= max; j++) {
				String it = String.valueOf(i.next());
		  		sb.append(it);
				if(j < max)
					sb.append(" ");
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * Requires the class to implement SyntaxExportable and to expose five public no-argument
	 * getters. Any failure, including SyntaxExceptions thrown inside this try, is rewrapped as a
	 * single SyntaxException.
	 */
	private Element toDCML(String className) throws SyntaxException {

		try {
			Class syntaxElement = Class.forName("com.tallezo.maplets.syntax.SyntaxExportable");
			Class cls = Class.forName(className);

			// The element class must implement SyntaxExportable.
			if(!syntaxElement.isAssignableFrom(cls)) {
				throw new SyntaxException("Element " + className + " is not of type SyntaxExportable.");
			} else {

				Element dcml = null;
				Object obj = null;

				String abbreviatedName 		= null;
				String mapleCleanupProcedure = null;
				String mapleProcedure		= null;

				Attribute[] attributes;		// store the array of attributes

				// single methods
				Method abbrName = null;
				Method attribs = null;
				Method content = null;
				Method cleanUp = null;
				Method mapleProc = null;

				Class[] empty = new Class[] { };

				try {
					abbrName = cls.getMethod("getAbbreviatedName", empty);
					attribs = cls.getMethod("getAttributes", empty);
					content = cls.getMethod("getContent", empty);
					cleanUp = cls.getMethod("getMapleCleanUpProcedure", empty);
					mapleProc = cls.getMethod("getMapleProcedure", empty);
				} catch (NoSuchMethodException e) {
					throw new SyntaxException ("Caught exception: " + e.getLocalizedMessage());
				} catch (SecurityException e) {
					throw new SyntaxException ("Caught exception: " + e.getLocalizedMessage());
				} catch (NullPointerException e) {
					throw new SyntaxException ("Caught exception: " + e.getLocalizedMessage());
				}

				dcml = doc.createElement("element");

				// the methods are static, so they are invoked without an instance
				Object args[] = new Object[] {};

				// begin retrieving data

				addXMLAttribute(dcml, "name", className);
				if (abbrName != null) {
					// Invoking with a null target works only for static methods; an instance
					// method throws a NullPointerException that ends in the catch below.
					abbreviatedName = (String)abbrName.invoke(obj, args);
					if (abbreviatedName != null)
						addXMLAttribute(dcml, "abbreviation", abbreviatedName);
				}
				if (mapleProc != null) {
					mapleProcedure = (String) mapleProc.invoke(obj, args);
					if (mapleProcedure != null)
						addXMLAttribute(dcml, "Maple_procedure", mapleProcedure);
				}
				if (cleanUp != null) {
					mapleCleanupProcedure = (String) cleanUp.invoke(obj, args);
					if (mapleCleanupProcedure != null)
						addXMLAttribute(dcml, "Maple_cleanup", mapleCleanupProcedure);
				}
				if (content != null) {
					Content cnt = (Content) content.invoke(obj, args);
					String contentList2 = processContent(cnt);	// processes content class for content string
					if (contentList2 != null) {
						addXMLAttribute(dcml, "elements", contentList2);
					}
				}
				// array methods invocations
				if (attribs != null) {
					// Attribute children are appended in array order; a null or empty array leaves
					// the element without children.
					attributes = (Attribute[]) attribs.invoke(obj, args);
					if ((attributes != null) &&
						(attributes.length != 0)) {
						for (int i = 0; i < attributes.length; i++) {
							Attribute attr;
							attr = attributes[i];
							dcml.appendChild(processAttribute(attr));
						}
					}
				}
				return dcml;
			}
		} catch (Exception e) {
            throw new SyntaxException("Caught exception:",e);
		}
	}

	/**
	 * A type name that cannot be loaded never matches, and a class matches its own name because
	 * isAssignableFrom is reflexive.
	 */
	private boolean hasType(Class cls, String mesintf) {
		boolean result;
		Class intf = null;
		try {
			intf = Class.forName(mesintf);
			
		} catch (Exception e) {
			return false;
		}
		result = intf.isAssignableFrom(cls);
		return result;

	}
}
