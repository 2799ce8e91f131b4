/*
 * Serves one SMTP client on an accepted socket. run sends the greeting, then reads command lines
 * and dispatches them until QUIT or end of input, and always closes the socket. MAIL FROM sets the
 * sender, and each RCPT TO is sorted into a local mailbox or an external address. DATA spools the
 * body to a temp file, stores one copy per local mailbox and one queued copy for all external
 * addresses, then wakes the Sender. The per-mail state, the sender and three recipient vectors, is
 * cleared by reset at HELO/EHLO, MAIL FROM, RSET and after each DATA.
 */
package at.jps.mailserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////////////
// SmtpConnection
// handle SMTP Commands
/////////////////////////////////////////////////////////////////////////////////////
public final class SmtpConnection implements Runnable, CFGUpdateable {

	private Socket ivClientSocket;
	private BufferedReader ivInputStream;
	private PrintWriter ivOutputStream;
	private ConfigurationManager ivConfigurationManager;
	/**
	 * True when the platform line separator has no '\r'; println then appends '\r' so that every
	 * reply line ends in CRLF.
	 */
	private boolean ivbAddCR;

	// sender and recipients of the current mail
	private String ivFrom = null;
	/**
	 * Mailbox names that getReceiverName resolved from local addresses.
	 */
	private Vector ivLocalRecipients = new Vector();
	/**
	 * External addresses that passed the filter; DATA queues them together for the Sender.
	 */
	private Vector ivExternalRecipients = new Vector();
	/**
	 * Every accepted address, local or external. DATA requires at least one, and the log writes
	 * one line per address.
	 */
	private Vector ivRecipients = new Vector();

	// the filter named by SMTP.filterClass, created once
	private static IncomingMailFilter cvFilter = null;
	/**
	 * The class name that cvFilter was built from. getFilter compares against it to decide whether
	 * to build a new instance.
	 */
	private static String cvFilterClass = null;

	/**
	 * 1000 * 60 * 5 = 300000 ms, five minutes.
	 */
	private static final int _SEND_TIMEOUT = 1000 * 60 * 5;


	/////////////////////////////////////////////////////////////////////////////////////
	// SmtpConnection
	/////////////////////////////////////////////////////////////////////////////////////
	public SmtpConnection(ConfigurationManager aConfigurationManager, Socket socket) {
		super();

		// This runs first because the socket timeout below is read through getConfiguration.
		updateCFG(aConfigurationManager);
		ivbAddCR = (System.getProperty("line.separator").indexOf("\r") == -1);

		this.ivClientSocket = socket;
		try {
			// When no line arrives within this time, readLine throws; run catches the exception
			// and closes the socket.
			socket.setSoTimeout(getConfiguration().getSMTPTimeout());
			this.ivInputStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			this.ivOutputStream = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));
		} catch(Exception e) {
			// Errors are only logged. The streams may then be null, and the first println in run
			// throws, which run catches before it closes the socket.
			handleException(e);
		}
	} // SmtpConnection


	/////////////////////////////////////////////////////////////////////////////////////
	// getDefaultTimeout
	/////////////////////////////////////////////////////////////////////////////////////
	static int getDefaultTimeout() {
		return _SEND_TIMEOUT;
	}


	/////////////////////////////////////////////////////////////////////////////////////
	// getConfiguration
	/////////////////////////////////////////////////////////////////////////////////////
	private final ConfigurationManager getConfiguration() {
		return this.ivConfigurationManager;
	} // getConfiguration


	/////////////////////////////////////////////////////////////////////////////////////
	// updateCFG
	/////////////////////////////////////////////////////////////////////////////////////
	public void updateCFG(ConfigurationManager aConfigurationManager) {
		this.ivConfigurationManager = aConfigurationManager;
	} // updateCFG


	/////////////////////////////////////////////////////////////////////////////////////
	// getAddress
	// "FROM: <a@b>", "TO:a@b", "From: Name <a@b>", "<a@b>" -> "a@b"
	/////////////////////////////////////////////////////////////////////////////////////
	static final String getAddress(String aArgument) {
		// Everything after the first ':' is kept; without a colon, indexOf gives -1 and the whole
		// string is kept. For example, "MAIL FROM:<a@b>" becomes "<a@b>", then "a@b". "MAIL
		// FROM:<>" gives "".
		String vAddress = aArgument.substring(aArgument.indexOf(':') + 1);
		int vLT = vAddress.indexOf('<');
		// The angle brackets are cut only when a '>' follows the '<'; otherwise the trimmed text
		// is returned as it is.
		if (vLT >= 0 && vAddress.indexOf('>', vLT) > 0)
			vAddress = vAddress.substring(vLT + 1, vAddress.indexOf('>', vLT));
		return vAddress.trim();
	} // getAddress


	/////////////////////////////////////////////////////////////////////////////////////
	// getLocalPart
	// the local part of an address without domain or in LocalDomain, else null
	/////////////////////////////////////////////////////////////////////////////////////
	static final String getLocalPart(String aAddress, ConfigurationManager aConfigurationManager) {
		int vAt = aAddress.lastIndexOf('@');
		if (vAt < 0)
			return aAddress;
		return aAddress.substring(vAt + 1).equalsIgnoreCase(aConfigurationManager.getLocalDomain()) ? aAddress.substring(0, vAt) : null;
	} // getLocalPart


	/////////////////////////////////////////////////////////////////////////////////////
	// getFilter
	/////////////////////////////////////////////////////////////////////////////////////
	private static synchronized IncomingMailFilter getFilter(String aClass) throws Exception {
		// With no class configured there is no filter, and cmdRCPT accepts every external address.
		if (aClass == null || aClass.length() == 0)
			return null;
		// The instance is static and shared by all connections; it is rebuilt only when the
		// configured name changes. Loading errors propagate through cmdRCPT to run, which ends the
		// connection.
		if (!aClass.equals(cvFilterClass)) {
			cvFilter = (IncomingMailFilter) Class.forName(aClass).getDeclaredConstructor().newInstance();
			cvFilterClass = aClass;
		}
		return cvFilter;
	} // getFilter


	/////////////////////////////////////////////////////////////////////////////////////
	// cmdRCPT
	/////////////////////////////////////////////////////////////////////////////////////
	private final void cmdRCPT(String aTo) throws Exception {
		String vLocalPart = getLocalPart(aTo, getConfiguration());
		if (vLocalPart != null) {
			// local receiver: user, user of an alias, or the unknown user
			String vMailbox = null;
			// An exception from the lookup is handled like an unknown user, so the client gets a
			// 550.
			try {
				vMailbox = getConfiguration().getReceiverName(vLocalPart);
			} catch (Exception e) {
				vMailbox = null;
			}
			if (vMailbox == null) {
				println("550 no such user <" + aTo + ">", true);
				return;
			}
			ivLocalRecipients.addElement(vMailbox);
		} else {
			// Only external addresses go through the filter. It receives the sender, the
			// recipient, the client IP and a list holding only the local domain.
			IncomingMailFilter vFilter = getFilter(getConfiguration().getSMTPFilterClass());
			if (vFilter != null) {
				Vector vDomains = new Vector();
				vDomains.addElement(getConfiguration().getLocalDomain());
				if (!vFilter.allowMessageToBeReceived(ivFrom, aTo,
						ivClientSocket.getInetAddress().getHostAddress(), vDomains)) {
					println("550 relaying denied <" + aTo + ">", true);
					return;
				}
			}
			ivExternalRecipients.addElement(aTo);
		}
		// Rejected addresses returned early, so this list and the 250 reply cover accepted ones
		// only.
		ivRecipients.addElement(aTo);
		println("250 <" + aTo + "> ok", true);
	} // cmdRCPT


	/////////////////////////////////////////////////////////////////////////////////////
	// cmdDATA
	/////////////////////////////////////////////////////////////////////////////////////
	private final void cmdDATA() throws Exception {
		// The 354 reply has to be flushed before any body line is read.
		println("354 enter mail, end with \".\" on a line by itself", true);

		File vTempFile = File.createTempFile("jms", null);
		try {
			PrintWriter vPW = new PrintWriter(new BufferedWriter(new FileWriter(vTempFile)));
			String vLine;
			// The loop stops at a line holding only "." or at end of input. Each line is written
			// with "\n", whatever the client sent.
			while ((vLine = getInputStream().readLine()) != null && !vLine.equals(".")) {
				// remove the period that the client added (RFC 5321 4.5.2)
				if (vLine.startsWith("."))
					vLine = vLine.substring(1);
				vPW.write(vLine + "\n");
			}
			vPW.close();
			// A null line means the client left before the final dot. Nothing is stored, the
			// exception ends run, and finally still deletes the temp file.
			if (vLine == null)
				throw new Exception("connection closed in DATA");

			MessageHandler vMH = getConfiguration().getMessageHandler();
			boolean vbWakeSender = false;
			for (int i = 0; i < ivLocalRecipients.size(); i++) {
				String vMailbox = (String) ivLocalRecipients.elementAt(i);
				vMH.saveMessage(vTempFile.getAbsolutePath(), vMailbox, null, null);
				// Each delivery to a local mailbox triggers the autoresponder for that mailbox; a
				// true result means a reply was queued and the Sender should run.
				vbWakeSender |= AutoresponderController.getInstance().autoReply(vMailbox);
			}
			if (ivExternalRecipients.size() > 0) {
				// One queued copy carries the envelope sender and all external addresses.
				vMH.saveMessage(vTempFile.getAbsolutePath(), Sender.getOutgoingMailQueueName(), ivFrom, ivExternalRecipients);
				vbWakeSender = true;
			}
			// One log line per accepted address, with the spooled size in bytes.
			for (int i = 0; i < ivRecipients.size(); i++)
				ErrorReporter.getInstance().writeTXMsg(", received, " + ivFrom + ", " + ivRecipients.elementAt(i)
						+ ", " + Long.toString(vTempFile.length()));
			// The 250 reply is sent only after every copy was stored; an exception before this
			// point leaves the client without it.
			println("250 message accepted", true);

			// The Sender is woken only when something was queued and the Sender is running.
			if (vbWakeSender && getConfiguration().isSenderRunning())
				getConfiguration().getSender().processMail();
		} finally {
			// The spool file is deleted on both success and failure, once every saveMessage call
			// has returned.
			vTempFile.delete();
		}
	} // cmdDATA


	/////////////////////////////////////////////////////////////////////////////////////
	// reset
	/////////////////////////////////////////////////////////////////////////////////////
	private final void reset() {
		ivFrom = null;
		// New vectors are made instead of clearing the old ones.
		ivLocalRecipients = new Vector();
		ivExternalRecipients = new Vector();
		ivRecipients = new Vector();
	} // reset


	/////////////////////////////////////////////////////////////////////////////////////
	// getInputStream()
	/////////////////////////////////////////////////////////////////////////////////////
	private final BufferedReader getInputStream() {
		return this.ivInputStream;
	} // getInputStream


	/////////////////////////////////////////////////////////////////////////////////////
	// handleException
	/////////////////////////////////////////////////////////////////////////////////////
	private final void handleException(Throwable t) {
		ErrorReporter.getInstance().writeSmtpMsg(t.toString(), "Error");
	} // handleException


	/////////////////////////////////////////////////////////////////////////////////////
	// println
	/////////////////////////////////////////////////////////////////////////////////////
	private final void println(String aLine, boolean aIsSend) {
		PrintWriter vPW = this.ivOutputStream;
		if (this.ivbAddCR)
			vPW.println(aLine + "\r");			// add \r
		else
			vPW.println(aLine);
		// Every call in this class passes true, so each reply is flushed at once.
		if (aIsSend)
			vPW.flush();
		ErrorReporter.getInstance().writeSmtpMsg(aLine);
	} // println


	/////////////////////////////////////////////////////////////////////////////////////
	// run
	/////////////////////////////////////////////////////////////////////////////////////
	public final void run() {
		try {
			println("220 " + getConfiguration().getLocalDomain() + " Java SMTP Server ready", true);

			String vLine;
			while ((vLine = getInputStream().readLine()) != null) {
				ErrorReporter.getInstance().writeSmtpMsg(vLine, "Client");
				// Commands are matched on a trimmed upper-case copy, while getAddress gets the
				// original line, so the address keeps its case.
				String vCMD = vLine.trim().toUpperCase();

				if (vCMD.startsWith("HELO") || vCMD.startsWith("EHLO")) {
					reset();
					println("250 " + getConfiguration().getLocalDomain(), true);
				} // HELO
				else if (vCMD.startsWith("MAIL FROM:")) {
					reset();
					ivFrom = getAddress(vLine);
					// An empty reverse path, as in "MAIL FROM:<>", is kept as "<>".
					if (ivFrom.length() == 0)
						ivFrom = "<>";
					println("250 sender <" + ivFrom + "> ok", true);
				} // MAIL
				else if (vCMD.startsWith("RCPT TO:")) {
					if (ivFrom == null)
						println("503 need MAIL FROM first", true);
					else
						cmdRCPT(getAddress(vLine));
				} // RCPT
				else if (vCMD.equals("DATA")) {
					if (ivRecipients.size() == 0)
						println("503 need RCPT TO first", true);
					else {
						// After DATA the state is cleared, so the next mail needs a new MAIL FROM.
						cmdDATA();
						reset();
					}
				} // DATA
				else if (vCMD.equals("RSET")) {
					reset();
					println("250 ok", true);
				} // RSET
				else if (vCMD.startsWith("NOOP")) {
					println("250 ok", true);
				} // NOOP
				else if (vCMD.equals("QUIT")) {
					println("221 " + getConfiguration().getLocalDomain() + " closing connection", true);
					// Leaving the loop runs finally, which closes the socket.
					break;
				} // QUIT
				else {
					println("500 unknown command <" + vLine + ">", true);
				} // else
			} // while
		} catch (Throwable vE) {
			// Catches any Throwable, including read timeouts and storage errors, so the finally
			// block always runs.
			handleException(vE);
		} finally {
			try {
				this.ivClientSocket.close();
			} catch (Exception vE) {}
		} // finally

	} // run

} // SmtpConnection
