/*
 * Exports the admin operations as an RMI server object that forwards each read to the mail
 * statistics, the autoresponder controller or the server configuration. registerServerAdmin binds
 * the one lazily made instance under "//host/MailServerAdmin". If binding through Naming fails, it
 * creates a registry on the default port and binds the bare name there instead. Clients reach the
 * object with getRemoteInstance, which looks up the same name. Changing settings is refused unless
 * the RMI caller's address belongs to this host.
 */
package at.jps.mailserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

public class MailServerAdminImpl extends UnicastRemoteObject implements MailServerAdmin {
    
    /**
     * Lazily created single instance; it is also the object bound in the RMI registry.
     */
    private static MailServerAdminImpl cvInstance = null;
    private static String cvHomeDir = null;

	private MailServerAdminImpl() throws RemoteException {}
    
    public Date getStartTime() throws RemoteException {
        return MailStatistic.getInstance().getStartTime();
    }
	public long getNrOfOutgoingMail() throws RemoteException {
        return MailStatistic.getInstance().getNrOfOutgoingMail();
	}
	public long getNrOfIncomingMail() throws RemoteException {
        return MailStatistic.getInstance().getNrOfIncomingMail();
	}
	public long getSizeOfOutgoingMail() throws RemoteException {
        return MailStatistic.getInstance().getSizeOfOutgoingMail();
	}
	public long getSizeOfIncomingMail() throws RemoteException {
        return MailStatistic.getInstance().getSizeOfIncomingMail();
	}
    public boolean isAutoResponseEnabled(final String user) throws RemoteException {
        return AutoresponderController.getInstance().isAutoResponseEnabled(user);
    }
    public static MailServerAdminImpl getInstance()
    {
        try {
            if (cvInstance == null) {
            cvInstance = new MailServerAdminImpl();
        } 
    } catch (Exception exception) {
        // A failed export is only reported: cvInstance stays null, null is returned, and the next
        // call tries again.
        ErrorReporter.getInstance().writeStatusMsg(exception.toString(), "Error");
    }
    return cvInstance;
    } 
	public Settings getSettings() throws RemoteException {
		return MailServer.getInstance().getConfiguration().getSettings();
	}
	/**
	 * Only a client on the server's host may change and save the settings.
	 */
	public void setSettings(final Settings settings) throws RemoteException {
        if (!isCalledOnThisHost())
            throw new RemoteException("the settings can be changed only on the mail server's host");
        // A false result from the configuration manager becomes a RemoteException for the client,
        // and no status message is written.
        if (!MailServer.getInstance().getConfiguration().setSettings(settings, true))
            throw new RemoteException("the settings could not be saved");
        ErrorReporter.getInstance().writeStatusMsg("Configuration Data uptdated correctly", "Information");
	}
    private static boolean isCalledOnThisHost() {
        try {
            InetAddress client = InetAddress.getByName(getClientHost());
            return client.isLoopbackAddress() || NetworkInterface.getByInetAddress(client) != null;
        } catch (ServerNotActiveException x) {
            return true; // a call in this JVM
        } catch (IOException x) {
            // An unresolvable client name or a failed interface lookup is treated as remote, so
            // the change is refused.
            return false;
        }
    }
    /**
     * Writes a static field, so the value is shared by the class rather than held per instance.
     */
    private void initialize(final String homeDir) {
        cvHomeDir = homeDir;
    }
	private static String getServiceName(final String hostname) {
		return "//" + hostname + "/MailServerAdmin";
	}
    public static void registerServerAdmin(final String hostname, final String homeDir) throws RemoteException, MalformedURLException {
        try {
            // rebind replaces any object already bound under the name, so registering again does
            // not fail on a duplicate.
            Naming.rebind(getServiceName(hostname), getInstance());
        } catch (RemoteException x) {
            ErrorReporter.getInstance().writeStatusMsg("no RMI registry available at the specified port\nA new rmi registry will be created and used instead !", 
                                                       "Warning");
            //Fallback: create the Registry itself
            Registry reg = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
            // This binds the name without the host prefix. getRemoteInstance's
            // "//host/MailServerAdmin" reaches this registry because a Naming URL without a port
            // uses the default port 1099. createRegistry throws RemoteException to the caller if
            // that port is already taken.
            reg.rebind("MailServerAdmin", getInstance());
        }
        // remember the home dir
        getInstance().initialize(homeDir);
        ErrorReporter.getInstance().writeStatusMsg("RMI registration successfull! Name used =" + getServiceName(hostname));
    }
    /**
     * Client side: returns a proxy for the bound object, or throws NotBoundException if nothing is
     * registered under the name on that host.
     */
    public static MailServerAdmin getRemoteInstance(final String hostname) throws NotBoundException, MalformedURLException, RemoteException {
		return (MailServerAdmin) Naming.lookup(getServiceName(hostname));
    }
}
