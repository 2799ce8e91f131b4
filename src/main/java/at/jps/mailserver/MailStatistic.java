/*
 * Holds the server's mail counts and byte totals in static fields and notifies registered
 * listeners each time a setter changes one. The counts start at zero, and the start time is taken
 * when the class loads, not when getInstance first runs. Each package-private setter stores the
 * new value and then calls the matching method of every listener with it. Its settings and
 * auto-response methods forward to the mail server's configuration and the autoresponder
 * controller, as the RMI object does.
 */
package at.jps.mailserver;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class MailStatistic implements MailServerAdmin {

    private static Date cvStartTime = new Date();
    private static long cvIncomingMail = 0;
    private static long cvOutgoingMail = 0;
    private static long cvIncomingSize = 0;
    private static long cvOutgoingSize = 0;
    private static MailStatistic cvInstance = null;
    /**
     * Created by the private constructor; as there is only one instance, the list lasts as long as
     * the class.
     */
    private static Vector cvListeners = null;

    private MailStatistic()
    {
        cvListeners = new Vector();
    }
    
    /**
     * Lets callers test for the instance without creating it, since getInstance would create one.
     */
    final static boolean isInitialized() {
        return (cvInstance != null);
    }

    /**
     * Synchronized, so concurrent first calls produce one instance and one listener list.
     */
    public final static synchronized MailStatistic getInstance() {
        if (cvInstance == null) {
            cvInstance = new MailStatistic();
        }
        return cvInstance;
    }

	public final Date getStartTime() {
		return cvStartTime;
	}
    public final long getNrOfIncomingMail() {
		return cvIncomingMail;
	}
	public final long getSizeOfIncomingMail() {
		return cvIncomingSize;
	}
	public final long getNrOfOutgoingMail() {
		return cvOutgoingMail;
	}
	public final long getSizeOfOutgoingMail() {
		return cvOutgoingSize;
	}
    /**
     * Setters replace the value rather than add to it, so the caller passes the new total: with 4
     * counted, one more message means setNrOfIncomingMail(5).
     */
    final void setNrOfIncomingMail(long IncomingMail) {
        cvIncomingMail = IncomingMail;
        incomingMailAmountChanged(cvIncomingMail);
    }
	final void setSizeOfIncomingMail(long IncomingSize) {
        cvIncomingSize = IncomingSize; 
        incomingMailSizeChanged(cvIncomingSize);
    }
	final void setNrOfOutgoingMail(long OutgoingMail) {
        cvOutgoingMail = OutgoingMail;
        outgoingMailAmountChanged(OutgoingMail);
    }
	final void setSizeOfOutgoingMail(long OutgoingSize) {
        cvOutgoingSize = OutgoingSize;
        outgoingMailSizeChanged(OutgoingSize);
    }
    public Settings getSettings() {
    		return MailServer.getInstance().getConfiguration().getSettings();
    }
    /**
     * The boolean returned by setSettings is dropped here, so a failed save is not reported to the
     * caller.
     */
    public void setSettings(final Settings settings) {
    		MailServer.getInstance().getConfiguration().setSettings(settings, true);
    }
    public boolean isAutoResponseEnabled(String user) {
        return AutoresponderController.getInstance().isAutoResponseEnabled(user);
    }
    
    public ConfigurationManager getConfiguration() {
        return MailServer.getInstance().getConfiguration();
    }
   /**
    * There is no duplicate check: a listener added twice gets every change twice, and
    * removeListener removes only its first occurrence.
    */
   public synchronized void addListener(final MailStatisticsListener listener) {
        cvListeners.addElement(listener);
    }
    public synchronized void removeListener(final MailStatisticsListener listener) {
        cvListeners.removeElement(listener);
    }
    /**
     * The copy is taken under the instance lock, so notification can loop without holding it. A
     * listener that adds or removes listeners during its call does not disturb the loop.
     */
    private synchronized Vector cloneListeners() {
        return (Vector) cvListeners.clone();
    }
    /**
     * Listeners are called in the order they were added, on the setter's thread; an exception from
     * one skips the rest.
     */
    private void outgoingMailSizeChanged(final long newSize) {
        Vector listeners = cloneListeners();
        Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            MailStatisticsListener listener = (MailStatisticsListener) e.nextElement();
            listener.outgoingMailSizeChanged(newSize);
        }    
    }
    private void incomingMailSizeChanged(final long newSize) {
        Vector listeners = cloneListeners();
        Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            MailStatisticsListener listener = (MailStatisticsListener) e.nextElement();
            listener.incomingMailSizeChanged(newSize);
        }    
    }
    private void outgoingMailAmountChanged(final long newNumber) {
        Vector listeners = cloneListeners();
        Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            MailStatisticsListener listener = (MailStatisticsListener) e.nextElement();
            listener.outgoingMailAmountChanged(newNumber);
        }    
    }
    private void incomingMailAmountChanged(final long newNumber) {
        Vector listeners = cloneListeners();
        Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            MailStatisticsListener listener = (MailStatisticsListener) e.nextElement();
            listener.incomingMailAmountChanged(newNumber);
        }    
    }
}
