/*
 * Wraps either an Applet or a standalone Component so the rest of the program can ask for colors,
 * size, parameters, base URLs and status display without knowing which one it runs in. One
 * setParameters overload must be called first. The Applet overload sets is_applet, and each
 * accessor then branches on that flag, otherwise using main. In standalone mode parameters are
 * null, both base URLs point at the working directory, and documents and the default status are
 * not shown.
 */
package welmefen.app;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

import welmefen.editor.EditorFrame;

public class Handler {
	/**
	 * Stays false unless setParameters(Applet) runs; while false, main must be set or the
	 * accessors that dereference it throw NullPointerException.
	 */
	boolean is_applet = false;
	Applet my_applet;
	Component main;
	String[] argv;
	String defaultStatus = "";

	public Handler() {
	}

	public void setParameters(Applet my_applet) {
		this.my_applet = my_applet;
		is_applet = true;
	}

	public void setParameters(Component main, String[] argv) {
		this.main = main;
		this.argv = argv;
	}

	public void setDefaultStatus(String defaultStatus) {
		this.defaultStatus = defaultStatus;
	}

	public Color getBackground() {
		if (is_applet) {
			return my_applet.getBackground();
		} else
			return main.getBackground();
	}

	public Color getForeground() {
		if (is_applet) {
			return my_applet.getForeground();
		} else
			return main.getForeground();
	}

	public ImageObserver getImageObserver() {
		if (is_applet) {
			return my_applet;
		} else
			return main;
	}

	public Component getComponent() {
		if (is_applet)
			return my_applet;
		else
			return main;
	}

	public String getParameter(String param_name) {
		if (is_applet) {
			return my_applet.getParameter(param_name);
		} else
			return null;
	}

	public Dimension size() {
		if (is_applet) {
			return my_applet.size();
		} else
			return main.size();
	}

	public void showStatus(String status) {
		if (is_applet) {
			my_applet.showStatus(status);
		} else {
			// Only an EditorFrame has a prompt line to take the status, so other standalone
			// components drop the message.
			if (main != null && main instanceof EditorFrame) {
				((EditorFrame) main).setPromptString(status);
			}
		}
	}

	/**
	 * Standalone mode has no status bar for the default text, so nothing happens there.
	 */
	public void showDefaultStatus() {
		if (is_applet) {
			my_applet.showStatus(defaultStatus);
		}
	}

	public URL getCodeBase() {
		if (is_applet) {
			return my_applet.getCodeBase();
		} else {
			try {
				// A working directory of /tmp/eq gives file:/tmp/eq/; the trailing slash makes
				// relative names resolve inside that directory instead of replacing its last
				// segment.
				return new URL("file:"
						+ System.getProperty("user.dir") + "/");
			} catch (MalformedURLException e) {
				// The trace is printed and callers get null, so they must handle a missing base
				// URL.
				e.printStackTrace();
				return null;
			}
		}
	}

	public URL getDocumentBase() {
		if (is_applet) {
			return my_applet.getDocumentBase();
		} else {
			try {
				return new URL("file:"
						+ System.getProperty("user.dir") + "/");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Outside an applet there is no context to open the URL, so the call is ignored.
	 */
	public void showDocument(URL url) {
		if (is_applet) {
			my_applet.getAppletContext().showDocument(url);
		}
	}

	public void repaint(){
		if (is_applet) {
			my_applet.repaint();
		} else {
			main.repaint();
		}
	}

}
// Handler
