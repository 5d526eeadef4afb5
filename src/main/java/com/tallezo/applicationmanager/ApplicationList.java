package com.tallezo.applicationmanager;

import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletShutdownHandler;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 *
 * @description A list of all launched applications. Maintains an association between applications
 *              and their respective threads.
 */
public class ApplicationList {
    /**
     * Holds only root DefaultMutableTreeNodes whose user objects are ApplicationListElements;
     * children started by an application hang beneath its node.
     */
    private ArrayList list;

    ApplicationList() {
        list = new ArrayList();
    }

    boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * A child request whose parent is not in the list is only logged and the application is never
     * recorded, so its exit can't later be found by application or thread.
     */
    void addApplication( Application app, Thread thread, Application parent, boolean childFlag ) {

        DefaultMutableTreeNode node = new DefaultMutableTreeNode( new ApplicationListElement( app,
                thread ) );

        //Identify the correct location of the node.

        if ( childFlag && parent != null ) {

            try {
                // findNode searches every tree, so a parent at any depth can receive children.
                findNode( parent ).add( node );
            }
            catch ( ApplicationList.NodeNotFoundException e ) {

                e.printStackTrace();
            }
        }
        else {

            // Top-level applications are appended, so the last element is the most recently
            // started root.
            list.add( node );
        }
    }

    /**
    Returns an Enumeration of all applications run by a given application
    */
    Enumeration getApplicationTree( Application app ) {

        // Returns null when the application is not in the list; the first element of a found tree
        // is the application's own node.
        DefaultMutableTreeNode node = null;

        try {
            node = findNode( app );

        }
        catch ( ApplicationList.NodeNotFoundException e ) {

            return null;
        }

        return node.breadthFirstEnumeration();
    }

    /**
     * Drops the node and its whole subtree; the child applications are not shut down here.
     */
    void removeApplicationTree( Application application ) {

        DefaultMutableTreeNode node = null;
        DefaultMutableTreeNode parent = null;

        try {

            node = findNode( application );
            parent = (DefaultMutableTreeNode)node.getParent();
        }
        catch ( ApplicationList.NodeNotFoundException e ) {

            e.printStackTrace();
            return;
        }

        if ( parent == null ) {

            // it's a root, remove it together with all its children
            list.remove( node );
        }
        else {

            parent.remove( node );
        }
    }

    /**
     * Unlike removeApplicationTree, this keeps the removed node's children by promoting them one
     * level.
     */
    void removeApplication( Thread thread ) {

        DefaultMutableTreeNode node = null;
        DefaultMutableTreeNode parent = null;

        try {

            node = findNode( thread );
            parent = (DefaultMutableTreeNode)node.getParent();
        }
        catch ( ApplicationList.NodeNotFoundException e ) {

            e.printStackTrace();
            return;
        }

        if ( parent == null ) {
            // we're dealing with a root, we need to take this node out of the list and placed its
            // children as direct descendants of the list.

            for ( int i = 0; i < node.getChildCount(); i++ ) {

                // With children a and b under a removed root, the list gains a and b at its end
                // and then loses the root.
                list.add( node.getChildAt( i ) );
            }
            node.removeAllChildren();
            list.remove( node );
        }
        else {

            // we're dealing with a normal application, children get shifted up a level.

            while ( node.getChildCount() > 0 ) {

                DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt( 0 );
                // The child is moved into the grandparent's child list, which also detaches it
                // from the removed node.
                parent.add( child );
            }

            parent.remove( node );
        }
    }

    /**
     * Disables the windows of every top-level application in the list that is of MapletContext type.
     */
    void disableApps() {

        // Only roots are visited; child applications' windows are left as they are.
        for ( int i = 0; i < list.size(); i++ ) {

            Application app =
                    ( (ApplicationListElement)( ( (DefaultMutableTreeNode)list.get( i ) ).getUserObject() ) )
                            .getApplication();

            if ( ( app instanceof MapletContext ) ) {

                ( (MapletContext)app ).enableWindows( false );

            }

        }
    }

    /**
     * Enables all the windows of an application. The windows to be enabled belong to the app
     * retrieved as the last element of the list, if it is of MapletContext type.
     */
    void enableApps() {

        // The loop always breaks after the first pass, so only the last root (the most recently
        // started) is considered.
        if ( list.size() > 0 ) {
            for ( int i = list.size(); i > 0; i-- ) {
                Application app =
                        ( (ApplicationListElement)( ( (DefaultMutableTreeNode)list.get( i - 1 ) ).getUserObject() ) )
                                .getApplication();

                if ( app instanceof MapletContext ) {

                    ( (MapletContext)app ).enableWindows( true );
                }

                // Unconditional break: a last root that is not a MapletContext means no windows
                // are enabled.
                break;

            }

        }

    }

    /**
    Returns the node assosiated with a given application
    */
    private DefaultMutableTreeNode findNode( Application app ) throws NodeNotFoundException {

        // Matching is by identity, not equals, so only the exact registered instance is found.
        ApplicationListElement element;
        DefaultMutableTreeNode node;

        for ( int i = 0; i < list.size(); i++ ) {
            Enumeration enumeration =
                    ( (DefaultMutableTreeNode)list.get( i ) ).breadthFirstEnumeration();
            while ( enumeration.hasMoreElements() ) {

                node = (DefaultMutableTreeNode)enumeration.nextElement();
                element = (ApplicationListElement)node.getUserObject();

                if ( element.getApplication() == app ) {

                    return node;
                }
            }
        }
        // Signals absence with an exception rather than null; callers either log it or turn it
        // into a null return.
        throw new NodeNotFoundException();
    }

    /**
    Returns the node assosiated with a given thread
    */
    private DefaultMutableTreeNode findNode( Thread thread ) throws NodeNotFoundException {

        ApplicationListElement element;
        DefaultMutableTreeNode node;

        for ( int i = 0; i < list.size(); i++ ) {
            Enumeration enumeration =
                    ( (DefaultMutableTreeNode)list.get( i ) ).breadthFirstEnumeration();
            while ( enumeration.hasMoreElements() ) {
                node = (DefaultMutableTreeNode)enumeration.nextElement();
                element = (ApplicationListElement)node.getUserObject();

                if ( element.getThread() == thread ) {

                    return node;
                }
            }
        }
        throw new NodeNotFoundException();
    }

    private static class NodeNotFoundException extends Exception {

        NodeNotFoundException() {

            super();
        }

        NodeNotFoundException( String errMsg ) {

            super( errMsg );
        }
    }

    /**
     * Only roots that are MapletContexts are shut down; child applications are left to their
     * parents.
     */
    public void exitAll() {

        for ( int i = 0; i < list.size(); i++ ) {

            Application app =
                    ( (ApplicationListElement)( ( (DefaultMutableTreeNode)list.get( i ) ).getUserObject() ) )
                            .getApplication();

            if ( ( app instanceof MapletContext ) ) {

                ( (MapletContext)app ).shutdown();
            }
        }
    }

    /**
     * This method will request a user-exit shutdown of every top-level application currently
     * running that is a Maplet.
     */
    public void interruptAll() {

        // Requests rather than forces shutdown, tagged as a user exit, for top-level Maplets only.
        for ( int i = 0; i < list.size(); i++ ) {
            Application app =
                    ( (ApplicationListElement)( ( (DefaultMutableTreeNode)list.get( i ) ).getUserObject() ) )
                            .getApplication();
            if ( ( app instanceof MapletContext ) ) {

                ( (MapletContext)app ).shutdownRequest( MapletShutdownHandler.Clients.USER_EXIT );
            }
        }
    }

    /**
     * Returns the last Maplet in the list of running applications.
     *
     * @return The current Maplet or null if applications list is empty.
     */
    public Application getCurrentApp() {

        // Returns the last root whatever its type, not necessarily a Maplet.
        if ( !list.isEmpty() ) {

            int listSize = list.size();

            return ( (ApplicationListElement)( ( (DefaultMutableTreeNode)list.get( listSize - 1 ) ).getUserObject() ) )
                    .getApplication();
        }
        else {
            return null;
        }
    }
}
