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

    public boolean openSession(String user, String password) throws
            RemoteException, ServerNotActiveException;

    public Settings getSettings(String user) throws
            RemoteException, ServerNotActiveException;

    public boolean setSettings(String user, Settings set) throws
            RemoteException, ServerNotActiveException;

    public void closeSession(String user) throws
            RemoteException, ServerNotActiveException;
}
