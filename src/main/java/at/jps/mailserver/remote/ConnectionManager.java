/*
 * Holds open sessions in a Vector and finds them by key and client host. Every method is
 * synchronized on the manager. newConnection and findConnection first sweep out expired sessions,
 * so stale ones are dropped before each add or lookup.
 */
package at.jps.mailserver.remote;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * The connection manager
 */
public class ConnectionManager {

    /**
     * The connection List
     */
    private Vector connectionList;

    public ConnectionManager() {
        connectionList = new Vector(); 
    }
    
    public synchronized void stripExpiredConnections() {
        
        int i = 0;
        Connection c;
       
        // The index advances only when nothing is removed, because removeElementAt shifts later
        // elements down; advancing after a removal would skip one.
        while (i < connectionList.size()) {
            c = (Connection)connectionList.elementAt(i);
            if (c.isExpired()) {
                connectionList.removeElementAt(i); 
            }
            else
                i++; 
        }
    }

    /**
     * Starts a session and returns its key
     */
    public synchronized String newConnection(String name, String host) {

        stripExpiredConnections();

        Connection c = new Connection(name, host);
        connectionList.add(c);
        return c.getKey();
    }

    /**
     * Find a Connection specified by its key and hostname
     */
    public synchronized Connection findConnection(String key, String
            host) {

        stripExpiredConnections();

        Connection c = null;

        Enumeration e = connectionList.elements();

        while (e.hasMoreElements()) {
            c = (Connection)e.nextElement();
            // Both the key and the host must match, so a valid key sent from another host finds
            // nothing.
            if ((c.getKey().equals(key)) && (c.getHostName().equals(host)))
                break;
            
            // Reset so that a loop ending without a match returns null instead of the last element
            // checked.
            c = null;
        }

        // hand over the result
        return c;
    }
}
