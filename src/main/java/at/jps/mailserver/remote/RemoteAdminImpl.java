package at.jps.mailserver.remote;

import at.jps.mailserver.CFGUpdateable;
import at.jps.mailserver.ConfigurationManager;
import at.jps.mailserver.ErrorReporter;
import at.jps.mailserver.MailServer;
import at.jps.mailserver.Settings;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Implementation of the RemoteAdmin module
 *
 */
public class RemoteAdminImpl extends UnicastRemoteObject implements RemoteAdmin, CFGUpdateable {

    /**
     * CTOR
     */
    public RemoteAdminImpl() throws RemoteException {
        super();
    }

    // ------------- Singleton implementation
    private ConnectionManager connectionManager = new ConnectionManager();

    private static RemoteAdminImpl cvInstance = null;

    /**
     * A failed creation is reported and null is returned; the next call tries again.
     */
    public static RemoteAdminImpl getInstance() {
        try {

            if (cvInstance == null)
                cvInstance = new RemoteAdminImpl();
        } catch (Exception exception) {
            ErrorReporter.getInstance().writeStatusMsg(exception.toString(),
                    "Error");
        }

        return cvInstance;
    }

    /**
     * registers the RMI server with the local RMI registry
     */
    public void registerRemoteAdminImpl(ConfigurationManager c) {

        // The security manager is installed for the whole process before binding.
        System.setSecurityManager(new RMISecurityManager());
        try {
            // Rebind replaces any earlier object bound under this name in the local registry; a
            // failure here is only reported as a warning.
            Naming.rebind("//127.0.0.1/RemoteAdmin", getInstance());
        } catch (Exception e) {
            ErrorReporter.getInstance().writeStatusMsg("no RMI registry available at the specified port\nA new rmi " +
                    "registry will be created and used instead !",
                    "Warning");
        }

        // register the Config Update-Interface
        updateCFG(c);
    }

    // store the config manager object
    private ConfigurationManager ivConfigurationManager;

    /**
     * Update the internal state of the single instance..
     */
    public void updateCFG(ConfigurationManager c) {
        // openSession reads the user list from this manager, so it must be set before the first
        // login.
        ivConfigurationManager = c;
    }

    /**
     * Check if the user is allowed to connect to the admin console; passwords are compared
     * without case, as in the POP3 login
     */
    public synchronized String openSession(String user, String password) throws RemoteException,
            ServerNotActiveException {

        // A user without a stored password gets no session.
        String pass = ivConfigurationManager.getUserList().getPassword(user);
       
        if ((pass != null) && (pass.equalsIgnoreCase(password)))  {
            // successful login -> start a new session
            return connectionManager.newConnection(user, RemoteServer.getClientHost());
        }
        else
            return null;
    }

    /**
     * checks the session key and updates its last pending connection
     */
    private synchronized boolean isAuthorised(String key)
            throws ServerNotActiveException {
        Connection session;
        // The calling host is part of the lookup, so a key only works from the host that opened
        // it.
        session = connectionManager.findConnection(key,RemoteServer.getClientHost());
        if (session != null) {
            // Every authorised call renews the session's 6-minute timeout.
            session.updateConnection();
            return true;
        }
        return false;
    }

    /**
     * returns the settings object
     */
    public synchronized Settings getSettings(String key) throws
            RemoteException, ServerNotActiveException {

        // check if the session is open
        if (isAuthorised(key))
            return MailServer.getInstance().getConfiguration().getSettings();
        else
            return null;
    }

    /**
     * sets the settings of the mailserver
     */
    public synchronized boolean setSettings(String key, Settings settings) throws
            RemoteException, ServerNotActiveException {

        if (isAuthorised(key) == true) {

            // Write back the new Settings...
            if (!MailServer.getInstance().getConfiguration().setSettings(settings, true))
                return false;
            ErrorReporter.getInstance().writeStatusMsg("Configuration Data uptdated correctly",
                    "Information");
            return true;
        }
        else
            return false;
    }

    /**
     * Forces a session to expire
     */
    public synchronized void closeSession(String key) throws RemoteException,
            ServerNotActiveException {

        Connection session;
        // Closing does not remove the session; it is dropped at the next purge. Keys that are
        // unknown or come from another host are ignored.
        session = connectionManager.findConnection(key,RemoteServer.getClientHost());
        if (session != null) {
            session.forceExpiry();
        }
    }
}
