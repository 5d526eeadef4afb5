/*
 * Tears down an AWT or Swing component tree so that no registered listeners remain attached to it.
 * A static initializer pairs one disposer instance per listener type (fifteen in all) with that
 * type's Class in disposerMap, then inverts it into listenerClassMap. The single-component dispose
 * does its work at once: it disables and hides the component, runs every disposer on it, recurses
 * into menus and children, empties containers and disposes windows. The array overload only queues
 * that work on the event dispatch thread, so children and menu contents are torn down after the
 * parent call returns. disposeListeners instead removes only the listener types the caller names.
 */
package com.tallezo.maplets.elements.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuListener;

/**
 * This class contains several methods that iterate over the 
 * different listener types to assure that all of the events 
 * or action listeners are de-registered from the components 
 * when the components are torn down
 */
public abstract class ComponentDisposal {

	/**
	 * Keys are disposer instances, compared by identity because no class here overrides equals or
	 * hashCode; values are listener interfaces. HashMap iteration order is unspecified, so the
	 * order in which listener types are stripped is not fixed.
	 */
	private static HashMap disposerMap = new HashMap();

	// reverse lookup from a listener class to the disposer that removes it
	private static HashMap listenerClassMap = new HashMap();

	static {
		// The static fields declared further down have no initializers, so they are still null
		// here and the ternary loads and caches each Class. Adding an initializer such as "= null"
		// to those fields would run after this block and wipe the cached values.
		disposerMap.put(new MouseListenerDisposer(),
				ComponentDisposal.mouseListenerClass == null ? (ComponentDisposal.mouseListenerClass = loadClass("java.awt.event.MouseListener")) : ComponentDisposal.mouseListenerClass);
		disposerMap.put(new MouseMotionListenerDisposer(),
				ComponentDisposal.mouseMotionListenerClass == null ? (ComponentDisposal.mouseMotionListenerClass = loadClass("java.awt.event.MouseMotionListener")) : ComponentDisposal.mouseMotionListenerClass);
		disposerMap.put(new KeyListenerDisposer(),
				ComponentDisposal.keyListenerClass == null ? (ComponentDisposal.keyListenerClass = loadClass("java.awt.event.KeyListener")) : ComponentDisposal.keyListenerClass);
		disposerMap.put(new PropertyChangeListenerDisposer(),
				ComponentDisposal.propertyChangeListenerClass == null ? (ComponentDisposal.propertyChangeListenerClass = loadClass("java.beans.PropertyChangeListener")) : ComponentDisposal.propertyChangeListenerClass);
		disposerMap.put(new FocusListenerDisposer(),
				ComponentDisposal.focusListenerClass == null ? (ComponentDisposal.focusListenerClass = loadClass("java.awt.event.FocusListener")) : ComponentDisposal.focusListenerClass);
		disposerMap.put(new InputMethodListenerDisposer(),
				ComponentDisposal.inputMethodListenerClass == null ? (ComponentDisposal.inputMethodListenerClass = loadClass("java.awt.event.InputMethodListener")) : ComponentDisposal.inputMethodListenerClass);
		disposerMap.put(new ComponentListenerDisposer(),
				ComponentDisposal.componentListenerClass == null ? (ComponentDisposal.componentListenerClass = loadClass("java.awt.event.ComponentListener")) : ComponentDisposal.componentListenerClass);
		disposerMap.put(new ContainerListenerDisposer(), 
				ComponentDisposal.containerListenerClass == null ? (ComponentDisposal.containerListenerClass = loadClass("java.awt.event.ContainerListener")) : ComponentDisposal.containerListenerClass);
		disposerMap.put(new VetoableChangeListenerDisposer(), 
				ComponentDisposal.vetoableChangeListenerClass == null ? (ComponentDisposal.vetoableChangeListenerClass = loadClass("java.beans.VetoableChangeListener")) : ComponentDisposal.vetoableChangeListenerClass);
		disposerMap.put(new ItemListenerDisposer(),
				ComponentDisposal.itemListenerClass == null ? (ComponentDisposal.itemListenerClass = loadClass("java.awt.event.ItemListener")) : ComponentDisposal.itemListenerClass);
		disposerMap.put(new ChangeListenerDisposer(),
				ComponentDisposal.changeListenerClass == null ? (ComponentDisposal.changeListenerClass = loadClass("javax.swing.event.ChangeListener")) : ComponentDisposal.changeListenerClass);
		disposerMap.put(new WindowListenerDisposer(),
				ComponentDisposal.windowListenerClass == null ? (ComponentDisposal.windowListenerClass = loadClass("java.awt.event.WindowListener")) : ComponentDisposal.windowListenerClass);
		disposerMap.put(new MenuListenerDisposer(), 
				ComponentDisposal.menuListenerClass == null ? (ComponentDisposal.menuListenerClass = loadClass("javax.swing.event.MenuListener")) : ComponentDisposal.menuListenerClass);
		disposerMap.put(new ActionListenerDisposer(), 
				ComponentDisposal.actionListenerClass == null ? (ComponentDisposal.actionListenerClass = loadClass("java.awt.event.ActionListener")) : ComponentDisposal.actionListenerClass);
		disposerMap.put(new PopupMenuListenerDisposer(), 
				ComponentDisposal.popupMenuListenerClass == null ? (ComponentDisposal.popupMenuListenerClass = loadClass("javax.swing.event.PopupMenuListener")) : ComponentDisposal.popupMenuListenerClass);

		// Every disposer maps to a different Class, so the inverted map is one-to-one and lets
		// disposeListeners find a disposer from a listener interface.
		Set disposerEntries = disposerMap.entrySet();
		Iterator entryIterator = disposerEntries.iterator();
		Map.Entry entryMapping;

		while (entryIterator.hasNext()) {
			entryMapping = (Map.Entry)entryIterator.next();
			listenerClassMap.put(entryMapping.getValue(), entryMapping.getKey());
		}
	}

	// disposes each of the given components on the event dispatch thread
	public static void dispose(final Component [] components) {
		// A null or empty array schedules nothing.
		if (components == null) return;
		if (components.length < 1) return;

		// The array is walked later on the event dispatch thread, so the caller returns before any
		// child is disabled, hidden or stripped of listeners.
		Runnable disposeTask = new Runnable () {
			// Each element goes through the single-component overload, which returns at once for
			// null entries.
			public void run () {
				for (int i = 0;i < components.length;++i)
					ComponentDisposal.dispose(components[i]);
			}
		};
		// invokeLater queues the task even when called on the event dispatch thread, so it runs
		// only after the current event finishes.
		SwingUtilities.invokeLater(disposeTask);
	}

	/**
	 * Runs synchronously on the calling thread, in this order: disable, hide, strip listeners,
	 * dispose menu contents, queue children, remove children, then dispose the window.
	 */
	public static void dispose(Component component) {
		
		if (component == null) return; // better safe than sorry
		
		// isShowing is false for a component that is hidden or not in a displayed hierarchy; in
		// that case setVisible is skipped.
		component.setEnabled(false);
		if (component.isShowing())
			component.setVisible(false);

		// do all of the listener disposals next

		EventListener [] listeners = null;
		// The listeners variable is not used; each disposer receives the array returned by
		// getListeners directly.
		ComponentDisposal disposer = null;
		Class listenerClass = null;
		Set disposerSet = disposerMap.keySet();
		Iterator disposerItr = disposerSet.iterator();

		// Every registered disposer is tried on every component; the type-specific ones return
		// without effect when the component is of the wrong class.
		while (disposerItr.hasNext()) {
			disposer = (ComponentDisposal)disposerItr.next();
			try {
				listenerClass = ComponentDisposal.getListenerClass(disposer);
				// An exception from one listener type is swallowed, so the remaining types are
				// still processed.
				disposer.doDispose(component, component.getListeners(listenerClass));
			} catch (Exception e) {
			}
		}

		// numMenus is read once, and menus are not removed from the bar in this loop, so the
		// indexes stay valid. The menus are also children of the bar, so they pass through dispose
		// again in the queued child task.
		if (component instanceof JMenuBar) {
			for (int index = 0, numMenus = ((JMenuBar)component).getMenuCount();index < numMenus;++index)
				ComponentDisposal.dispose(((JMenuBar)component).getMenu(index));
		}

		// hand off to dispose as appropriate for menus and their items
		if (component instanceof JMenu) {
			// getMenuComponents covers the popup contents; they go to the array overload, so they
			// are disposed later on the event dispatch thread.
			ComponentDisposal.dispose(((JMenu)component).getMenuComponents());
		} else if (component instanceof JMenuItem) {
			// Sub-elements are disposed synchronously here, unlike a JMenu's contents, which are
			// queued.
			MenuElement [] menuElememnts = ((JMenuItem)component).getSubElements();
			for (int i=0;i<menuElememnts.length;++i)
				ComponentDisposal.dispose(menuElememnts[i].getComponent());
		}

		// finally remove all children and process accordingly
		if (component instanceof Container) {
			// The children are copied before removeAll, since the deferred task reads this
			// array after the container has been emptied.
			Component [] children = ((Container)component).getComponents();
			ComponentDisposal.dispose(children);
			((Container)component).removeAll();
		}

		// release the window's native resources
		if (component instanceof Window) {
			((Window)component).dispose();
		}
	}

	// removes the listeners of the given listener classes from the
	// component. a container also has all of its children removed.
	// nothing happens if the component or the class array is null.
	public static void disposeListeners (Component component, Class [] componentListeners) {
		// Returns without clearing the container if either argument is null.
		if (component == null) return;
		if (componentListeners == null) return;

		// Children are only removed here; unlike dispose, they are not disabled or stripped of
		// their own listeners.
		if (component instanceof Container) {
			((Container)component).removeAll();
		}

		Class listenerClass = null;
		ComponentDisposal disposer = null;
		for (int index = 0;index < componentListeners.length;++index) {
			listenerClass = componentListeners[index];
			// Lookup uses the exact Class key. A subinterface, or any class not registered in the
			// static initializer, yields null and is skipped. For example, passing
			// MouseListener.class finds the mouse disposer, while passing EventListener.class
			// finds nothing.
			disposer = (ComponentDisposal)listenerClassMap.get(listenerClass);
			if (disposer != null) {
				// By construction, getListenerClass(disposer) returns the same Class as
				// listenerClass.
				EventListener[] listeners = component.getListeners(ComponentDisposal.getListenerClass(disposer));
				try {
					disposer.doDispose(component, listeners);
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Cached listener interfaces, assigned only in the static initializer and read back only
	 * there.
	 */
	static Class mouseListenerClass;
	static Class mouseMotionListenerClass;
	static Class keyListenerClass;
	static Class propertyChangeListenerClass;
	static Class focusListenerClass;
	static Class inputMethodListenerClass;
	static Class componentListenerClass;
	static Class containerListenerClass;
	static Class vetoableChangeListenerClass;
	static Class itemListenerClass;
	static Class changeListenerClass;
	static Class windowListenerClass;
	static Class menuListenerClass;
	static Class actionListenerClass;
	static Class popupMenuListenerClass;

	/**
	 * Returns null for a disposer instance that was not registered in the static initializer.
	 */
	protected static Class getListenerClass(ComponentDisposal disposer) {
		return (Class)disposerMap.get(disposer);
	}

	/**
	 * Removes the given listeners from the component.
	 *
	 * @param component The component to have listeners removed.
	 * @param listeners The listeners of the component.
	 */
	public abstract void doDispose(final Component component, final EventListener [] listeners);

	/**
	 * Turns the checked ClassNotFoundException into an Error that carries it as its cause. Thrown
	 * during static initialization, it makes the class fail to initialize.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * Each disposer expects a non-null listeners array whose elements are of its own listener
	 * type, as getListeners returns for the registered Class.
	 */
	private static class MouseListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			for (int i = 0;i < listeners.length;++i)
				component.removeMouseListener((MouseListener)listeners[i]);
		}
	}

	private static class MouseMotionListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			for (int i = 0;i < listeners.length;++i)
				component.removeMouseMotionListener((MouseMotionListener)listeners[i]);
		}
	}

	private static class KeyListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			for (int i = 0;i < listeners.length;++i)
				component.removeKeyListener((KeyListener)listeners[i]);
		}
	}

	private static class PropertyChangeListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			for (int i = 0;i < listeners.length;++i)
				component.removePropertyChangeListener((PropertyChangeListener)listeners[i]);
		}
	}

	private static class FocusListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			for (int i = 0;i < listeners.length;++i)
				component.removeFocusListener((FocusListener)listeners[i]);
		}
	}

	private static class InputMethodListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			for (int i = 0;i < listeners.length;++i)
				component.removeInputMethodListener((InputMethodListener)listeners[i]);
		}
	}

	private static class ComponentListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			for (int i = 0;i < listeners.length;++i)
				component.removeComponentListener((ComponentListener)listeners[i]);
		}
	}

	private static class ContainerListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			// Container listeners exist only on Container, so any other component is left
			// unchanged.
			if (!(component instanceof Container)) return;
			Container container = (Container)component;
			for (int i = 0;i < listeners.length;++i)
				container.removeContainerListener((ContainerListener)listeners[i]);
		}
	}

	private static class VetoableChangeListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			// Only JComponent offers removeVetoableChangeListener in the shown code.
			if (!(component instanceof JComponent)) return;
			JComponent jcomponent = (JComponent)component;
			for (int i = 0;i < listeners.length;++i)
				jcomponent.removeVetoableChangeListener((VetoableChangeListener)listeners[i]);
		}
	}

	private static class ItemListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			// Only AbstractButton subclasses lose item listeners here; other item-listener sources
			// keep theirs.
			if (!(component instanceof AbstractButton)) return;
			AbstractButton button = (AbstractButton)component;
			for (int i = 0;i < listeners.length;++i)
				button.removeItemListener((ItemListener)listeners[i]);
		}
	}

	private static class ChangeListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			// Change listeners are removed only from AbstractButton instances; other components
			// are left unchanged.
			if (!(component instanceof AbstractButton)) return;
			AbstractButton button = (AbstractButton)component;
			for (int i = 0;i < listeners.length;++i)
				button.removeChangeListener((ChangeListener)listeners[i]);
		}
	}

	private static class WindowListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			// Window listeners are removed only when the component itself is a Window.
			if (!(component instanceof Window)) return;
			Window window = (Window)component;
			for (int i = 0;i < listeners.length;++i)
				window.removeWindowListener((WindowListener)listeners[i]);
		}
	}

	private static class MenuListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			// JMenu is the only menu type handled; a plain JMenuItem carries no MenuListener.
			if (!(component instanceof JMenu)) return;
			JMenu menu = (JMenu)component;
			for (int i = 0;i < listeners.length;++i)
				menu.removeMenuListener((MenuListener)listeners[i]);
		}
	}

	private static class ActionListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			// Action listeners are removed only from AbstractButton instances, including menu
			// items, which extend AbstractButton.
			if (!(component instanceof AbstractButton)) return;
			AbstractButton button = (AbstractButton)component;
			for (int i = 0;i < listeners.length;++i)
				button.removeActionListener((ActionListener)listeners[i]);
		}
	}

	private static class PopupMenuListenerDisposer extends ComponentDisposal {

		public void doDispose(final Component component, final EventListener [] listeners) {
			if (component == null) return;
			// Popup menu listeners live on JPopupMenu. A JMenu's popup reaches this disposer only
			// if it is itself passed to dispose, for example among the queued menu components.
			if (!(component instanceof JPopupMenu)) return;
			JPopupMenu menu = (JPopupMenu)component;
			for (int i = 0;i < listeners.length;++i)
				menu.removePopupMenuListener((PopupMenuListener)listeners[i]);
		}
	}
}
