package com.tallezo.applicationmanager;

import com.ibm.log4j.Category;
import com.ibm.log4j.Log;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletShutdownHandler;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**************************************************************
 * class ApplicationList
 *
 * maintains a list of all applications in use in the front end
 **************************************************************
 */


public class ApplicationList {
  private static Log log = ApplicationManager.log;
  /**
   * Logging instance for this class. The category associated with this
   * class is "App.ApplicationList"
   */
  private static final Category APP_APPLIST = new Category("App.ApplicationList");

  /**
   * Holds the root tree nodes; each root's subtree holds child applications added under a project
   * lock.
   */
  private ArrayList list;

  /**
   * Initialise the Application list.
   */
  ApplicationList() {
    list = new ArrayList();
  }

  /**
   * return true if list contains any applications, false otherwise
   */
  boolean isEmpty() {
    return list.isEmpty();
  }

  /**
   * This method adds a new application to the list of open
   * applications.
   *
   * @param app The application object
   * @param thread The thread (Java thread) that the Maplet
   * application is running in.
   * @param parent The parent application that created the
   * application passed to this method as the first parameter.
   */
  void addApplication(
    Application app, 
    Thread thread, 
    Application parent, 
    boolean hasProjectLock) {

    Debug.precondition(app != null, "ApplicationList -- addApplication: invalid parameters.");
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ApplicationListElement(app, thread));
    // Without a parent, or without the project lock, the application becomes a new root instead of
    // a child.
    if ((parent == null) || (!hasProjectLock)) {
      list.add(node);
    } else {
      try {
        Debug.assert__2(parent != null, "ApplicationList: parent is false in addApplication");
        findNode(parent).add(node);          
      } catch (NodeNotFoundException E) {
        Debug.assert__2(false, "ApplicationList -- addApplication: parent node not found.");
      }
    }
  }

  /**
   * Retrieve the application tree rooted at the given application and its open child applications
   *
   */
  Enumeration getApplicationTree(Application app) {
    Debug.precondition(app != null, "ApplicationList -- getApplicationTree: invalid parameters.");
    DefaultMutableTreeNode node;
    try {
    node = 
      findNode(app);
    }
    catch (NodeNotFoundException e){
      return null;
    }
    // Breadth-first order yields the given application first, then its children level by level;
    // null means the application is not in the list.
    return node.breadthFirstEnumeration();
  }


  /**
   * Remove the given application and all its child applications from the application list
   *
   */
  void removeApplicationTree(Application app) {
    Debug.precondition(app != null, "ApplicationList -- removeApplicationTree: invalid parameters.");
    DefaultMutableTreeNode node, parent;
    try {
      node = 
        findNode(app);
      parent = (DefaultMutableTreeNode) node.getParent();
    } catch (NodeNotFoundException e) {
      Debug.assert__2(false, "ApplicationList -- removeApplicationTree: node not found.");
      return;
    }
    
    // A node with no tree parent is one of the roots, so it is removed from the list rather than
    // from a parent node.
    if (parent == null) {
      list.remove(node);
    } else {
      parent.remove(node);
    }
  }
  
  /**
   * Remove a single application from the list.
   *
   */
  void removeApplication(Thread thread) {
    
    Debug.precondition(thread != null, "ApplicationList -- removeApplicationTree: invalid parameters.");

    DefaultMutableTreeNode node, parent;
    try {
      node = 
        findNode(thread);
      parent = (DefaultMutableTreeNode) node.getParent();
    } catch (NodeNotFoundException e) {
      Debug.assert__2(false, "ApplicationList -- removeApplication: node not found.");
      return;
    }
    
    // Children are promoted so that removing one application keeps its descendants; a root's
    // children become new roots at the end of the list.
    if (parent == null) {
      for (int i = 0; i < node.getChildCount(); i++) {
        list.add((DefaultMutableTreeNode) node.getChildAt(i));
      }
      node.removeAllChildren();
      list.remove(node);
    } else {
      while (node.getChildCount() > 0) {
        parent.add((DefaultMutableTreeNode) node.getChildAt(0));
      }
      parent.remove(node);
    }

  }

  /**
   * This method disables open Maplet contexts.
   */
  void disableApps() {
    // Only roots are visited, so Maplet contexts nested as children are left enabled.
    for (int i = 0; i < list.size(); i++) {
      Application app = ((ApplicationListElement)((DefaultMutableTreeNode)list.get(i)).getUserObject()).getApplication();
      if (app instanceof MapletContext) {
        ((MapletContext) app).enableWindows(false);
      }
    }
  }


  /**
   * This method enables the most recently added Maplet context.
   */
  void enableApps() {
    if (list.size() > 0) {
      // The last root is the most recently added top-level application; older roots stay disabled.
      int i = list.size()-1;
      Application app = ((ApplicationListElement)((DefaultMutableTreeNode)list.get(i)).getUserObject()).getApplication();
      if (app instanceof MapletContext) {
        ((MapletContext)app).enableWindows(true);
      }
    }
  }

  private DefaultMutableTreeNode findNode(Application app) throws NodeNotFoundException {
    DefaultMutableTreeNode node;
    ApplicationListElement elem;
    
    Debug.precondition(app != null, "ApplicationList -- findNode: invalid parameters.");

    for (int i = 0; i < list.size(); i++) {
      Enumeration e = ((DefaultMutableTreeNode) list.get(i)).breadthFirstEnumeration();
      while (e.hasMoreElements()) {
        node = (DefaultMutableTreeNode)e.nextElement();
        elem = (ApplicationListElement)node.getUserObject();
        // Matching is by identity, not equals, and the first match in root order then
        // breadth-first order wins.
        if (elem.getApplication() == app) {
          return node;
        }
      }
    }
    throw new NodeNotFoundException(this);
  }

  private DefaultMutableTreeNode findNode(Thread thread) throws NodeNotFoundException {
    DefaultMutableTreeNode node;
    ApplicationListElement elem;
    
    Debug.precondition(thread != null, "ApplicationList -- findNode: invalid parameters.");

    for (int i = 0; i < list.size(); i++) {
      Enumeration e = ((DefaultMutableTreeNode) list.get(i)).breadthFirstEnumeration();
      while (e.hasMoreElements()) {
        node = (DefaultMutableTreeNode)e.nextElement();
        elem = (ApplicationListElement)node.getUserObject();
        if (elem.getThread() == thread) {
          return node;
        }
      }
    }
    // Unlike the Application overload, a missing thread also raises an assertion before the
    // exception is thrown.
    Debug.assert__2(false, "ApplicationList: application not found in list");
    throw new NodeNotFoundException(this);
  }

  /**
   * This class is used internally only in the findNode methods of ApplicationList. It is never thrown
   * from a public method and serves no purpose outside of ApplicationList
   */
  private static class NodeNotFoundException extends Exception{
    
    private final ApplicationList outer;
    
    NodeNotFoundException(ApplicationList outer){
      this.outer = outer;
    }
    
  }

  public void exitAll() {
    // Only roots are shut down; child applications are reached only if a root's shutdown handles
    // them.
    for (int i = 0; i < list.size(); i++) {
      Application app = ((ApplicationListElement)((DefaultMutableTreeNode)list.get(i)).getUserObject()).getApplication();
      if (app instanceof MapletContext) {
        ((MapletContext)app).shutdown();
      }
    }    
  }


  public void interruptAll() {
    for (int i = 0; i < list.size(); i++) {
      Application app = ((ApplicationListElement)((DefaultMutableTreeNode)list.get(i)).getUserObject()).getApplication();
      if (app instanceof MapletContext) {
        ((MapletContext)app).shutdownRequest(MapletShutdownHandler.Clients.USER_EXIT);
      }
    }
  }

  /**
   * Returns the most recently added root, or null when the list is empty.
   */
  public Application getCurrentApp(){
    if( !list.isEmpty() ) {
      int i = list.size()-1;
      Application app = ((ApplicationListElement)((DefaultMutableTreeNode)list.get(i)).getUserObject()).getApplication();
      return app;
    } 
    return null;
  }

}
