package at.jps.mailserver.remote;

import at.jps.mailserver.Settings;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;

/**
 * MailServer Remote Interface for the Admin Console
 *
 */
public interface RemoteAdmin extends Remote {

    /** returns the session key that the other calls take, or null when the login fails */
    public String openSession(String user, String password) throws
            RemoteException, ServerNotActiveException;

    /**
     * Returns null when the key names no live session for the calling host.
     */
    public Settings getSettings(String session) throws
            RemoteException, ServerNotActiveException;

    /**
     * Returns false when the session is not valid or the new settings were not stored.
     */
    public boolean setSettings(String session, Settings set) throws
            RemoteException, ServerNotActiveException;

    /**
     * An unknown key is ignored.
     */
    public void closeSession(String session) throws
            RemoteException, ServerNotActiveException;
}
