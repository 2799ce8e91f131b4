/*
 * Decides whether an incoming SMTP message may be accepted. It splits the sender and receiver
 * addresses on '<', '@' and '>' to get their domains. A message is allowed when the receiver's
 * domain is in the permitted list, or when the sender's domain is in that list and the client
 * address is loopback or site-local. Any exception leaves the result false, and each decision is
 * logged through ErrorReporter.
 */
package at.jps.mailserver;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProhibitRelayFilter implements IncomingMailFilter
{
	/**
	 * Case-insensitive linear search that stops at the first match; an empty vector gives false.
	 * Elements are cast to String, and the list and each entry are printed to standard output.
	 */
	private boolean isDomainInLocalDomains(String aCurrentDomain, Vector aPermittedDomains)
	{
		boolean vbResult = false;
		Iterator vDomains = aPermittedDomains.iterator();
		System.out.println("-> " + aPermittedDomains);
		while (vDomains.hasNext() && !vbResult) {
			String vDomain = (String) vDomains.next();
			System.out.println("-> " + vDomain);
			if (aCurrentDomain.equalsIgnoreCase(vDomain))
				vbResult = true;
		}
		return vbResult;
	}

	/**
	 * @see at.jps.mailserver.IncomingMailFilter#allowMessageToBeReceived(String, String, String, Vector)
	 */
	public boolean allowMessageToBeReceived(String aSender, String aReceiver, String aIp, Vector aPermittedDomains)
	{
		boolean vbResult = false;

		try {
			System.out.println(aSender + " - " + aReceiver);
			StringTokenizer vSenderST = new StringTokenizer(aSender,"<@>");
			// an empty reverse-path (a bounce or notice) has neither mailbox nor domain
			String vSenderMailbox = vSenderST.hasMoreTokens() ? vSenderST.nextToken() : "";
			String vSenderDomain = vSenderST.hasMoreTokens() ? vSenderST.nextToken() : "";
			StringTokenizer vReceiverST = new StringTokenizer(aReceiver,"<@>");
			// The receiver must yield two tokens: "<postmaster>" has only one, so the second
			// nextToken throws and the message is rejected.
			String vReceiverMailbox = vReceiverST.nextToken();
			String vReceiverDomain = vReceiverST.nextToken();
			System.out.println(vSenderDomain + " - " + vReceiverDomain);

			// a sender in a local domain may relay only from this host or the local network
			InetAddress vClient = InetAddress.getByName(aIp);
			if (isDomainInLocalDomains(vReceiverDomain, aPermittedDomains) || (isDomainInLocalDomains(vSenderDomain, aPermittedDomains)
					&& (vClient.isLoopbackAddress() || vClient.isSiteLocalAddress())))
				vbResult = true;

			ErrorReporter.getInstance().writeSmtpMsg("mail checked from '" + aSender + " (" + vSenderDomain + ")' to '" + aReceiver + " (" + vReceiverDomain + ")'");
			ErrorReporter.getInstance().writeSmtpMsg("mail processing " + (vbResult ? "allowed" : "prohibited"));

		} catch (Exception vEx) {
			// Logged as an error; vbResult is still false, so the message is refused.
			ErrorReporter.getInstance().writeSmtpMsg("Exception in <allowMessageToBeReceived>=" + vEx.toString(), "Error");
		}

		return vbResult;
	}
}
