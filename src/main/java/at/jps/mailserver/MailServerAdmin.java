/*
 * Declares the remote admin operations a client calls over RMI: read mail counts and byte totals
 * since start, read or replace the server settings, and ask whether one user's auto-response is
 * on.
 */
package at.jps.mailserver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface MailServerAdmin extends Remote {
    public Date getStartTime() throws RemoteException;        
    public long getNrOfIncomingMail() throws RemoteException;
    public long getSizeOfIncomingMail() throws RemoteException;
	public long getNrOfOutgoingMail() throws RemoteException;
    public long getSizeOfOutgoingMail() throws RemoteException;
    public Settings getSettings() throws RemoteException;
    public void setSettings(Settings settings) throws RemoteException;
    public boolean isAutoResponseEnabled(final String user) throws RemoteException;
}
