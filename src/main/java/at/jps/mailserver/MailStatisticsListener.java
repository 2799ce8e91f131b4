/*
 * Callbacks for mail statistic changes; each method gets the new total, not the difference.
 */
package at.jps.mailserver;

public interface MailStatisticsListener {
    public void outgoingMailSizeChanged(long newSize);
    public void incomingMailSizeChanged(long newSize);
    public void outgoingMailAmountChanged(long newNumber);
    public void incomingMailAmountChanged(long newNumber);
}
