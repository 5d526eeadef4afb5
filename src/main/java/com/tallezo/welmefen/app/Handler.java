/*
 * Lets equation code reach its host, whether that host is an applet or a plain component.
 * setParameters(Applet) switches every query to the applet, while setParameters(Component,
 * String[]) records a component for application use; one of them must run first, since the other
 * methods read my_applet or main. Outside an applet, getParameter yields null, both base URLs
 * point at the working directory, and showDocument and showDefaultStatus do nothing.
 */
package com.tallezo.welmefen.app;

import com.tallezo.welmefen.editor.EditController;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

public class Handler {

	boolean is_applet = false;
	Applet my_applet;
	Component main;
	String[] argv;
	String defaultStatus = "";

	public void setParameters(Applet a) {
		my_applet = a;
		is_applet = true;
	}
	public void setParameters(Component m, String[] a) {
	        main = m;
		argv = a;
	}
	public void setDefaultStatus(String s) {
		defaultStatus = s;
	}

	public Color getBackground() {
		if(is_applet) return my_applet.getBackground();
		return main.getBackground();
	}
	public Color getForeground() {
		if(is_applet) return my_applet.getForeground();
		return main.getForeground();
	}
	public ImageObserver getImageObserver() {
		if(is_applet)
			return my_applet;
		return main;
	}
	public Component getComponent() {
		if (is_applet) return my_applet;
		return main;
	}
	public String getParameter(String s) {
		if(is_applet)
			return my_applet.getParameter(s);
		return null;
	}
	public Dimension size() {
		if(is_applet)
			return my_applet.size();
		return main.size();
	}

	/**
	 * In application mode a message is shown only when the component is an EditController;
	 * otherwise it is dropped.
	 */
	public void showStatus(String s) {
		if(is_applet)
			my_applet.showStatus(s);
		else if (main != null && main instanceof EditController)
			((EditController)main).showStatusline(s);
	}
	public void showDefaultStatus() {
		if(is_applet)
			my_applet.showStatus(defaultStatus);
	}

	/**
	 * Outside an applet the base is built from the user.dir property with a trailing slash, so
	 * relative names resolve inside that directory; if the URL cannot be formed, a message is
	 * printed and null is returned.
	 */
	public URL getCodeBase() {
		if(is_applet) return my_applet.getCodeBase();
		else try { return new URL("file:"+System.getProperty("user.dir")+"/");
		} catch (MalformedURLException e) {
		  System.out.println("Handler error: couldn't determine user.dir");
		}
		return null;
	}

	public URL getDocumentBase() {
		if(is_applet) return my_applet.getDocumentBase();
		else try { return new URL("file:"+System.getProperty("user.dir")+"/");
		} catch (MalformedURLException e) {
		  System.out.println("Handler error: couldn't determine user.dir");
		}
		return null;
	}

	// only works in applet
	public void showDocument(URL url) {
		if(is_applet)
			my_applet.getAppletContext().showDocument(url);
	}
	public void repaint() {
		if(is_applet)
			my_applet.repaint();
		else main.repaint();
	}

}
