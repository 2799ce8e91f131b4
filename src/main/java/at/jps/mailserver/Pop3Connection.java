/*
 * Serves one POP3 client over an accepted socket. The run method sends a greeting and then reads
 * command lines. Before login it handles USER, PASS, AUTH and QUIT. After a PASS that matches the
 * user list, it loads the user's messages into ivMessages and answers STAT, LIST, RETR, TOP, DELE
 * and NOOP from that array, using 1-based message numbers. Every reply goes through println, which
 * ends lines with CRLF, decides when to flush, and logs the line to ErrorReporter. The constructor
 * must open both streams before run is called, and run closes the socket when it ends.
 */
package at.jps.mailserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/////////////////////////////////////////////////////////////////////////////////////
// Pop3Connection
// handle POP3 Commands
/////////////////////////////////////////////////////////////////////////////////////
public final class Pop3Connection implements Runnable, CFGUpdateable {

	private Socket ivClientSocket;
	private BufferedReader ivInputStream;
	private PrintWriter ivOutputStream;
	/**
	 * Loaded only by a successful PASS and null until then; getMsgCount and getMsgTotalSize treat
	 * null as an empty maildrop.
	 */
	private MailMessage[] ivMessages = null;
	private ConfigurationManager ivConfigurationManager;
	/**
	 * True when the platform line separator has no CR, for example "\n"; println then appends "\r"
	 * so each line goes out as CRLF.
	 */
	private boolean ivbAddCR;

	/**
	 * Five minutes in milliseconds (1000 * 60 * 5 = 300000), handed out by getDefaultTimeout.
	 */
	private static final int _SEND_TIMEOUT = 1000 * 60 * 5;


	/////////////////////////////////////////////////////////////////////////////////////
	// Pop3Connection
	/////////////////////////////////////////////////////////////////////////////////////
	public Pop3Connection(ConfigurationManager aConfigurationManager, Socket socket) {
		super();

		updateCFG(aConfigurationManager);
		// On a "\n" platform indexOf returns -1, so CRs are added; on a "\r\n" platform println
		// already writes CRLF.
		ivbAddCR = (System.getProperty("line.separator").indexOf("\r") == -1);

		setSocket(socket);
		try {
			// Uses the platform default charset; both streams wrap the same client socket.
			setInputStream(new BufferedReader(new InputStreamReader(getSocket().getInputStream())));
			setOutputStream(new PrintWriter(new BufferedWriter(new OutputStreamWriter(getSocket().getOutputStream()))));
		} catch(Exception e) {
			// A failure is only logged, and construction still completes with the stream fields
			// left unset.
			handleException(e);
		}
	} // Pop3Connection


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
	// checkindex
	/////////////////////////////////////////////////////////////////////////////////////
	private final boolean checkindex(int idx) {
		// message id range is 1 - getMsgCount()
		if (idx > 0 && idx <= this.getMsgCount())
			return true;

		// The error reply is sent here, so callers only return on false. With 3 messages, idx 0 or
		// 4 gets "-ERR no such message, only 3 messages in maildrop".
		println("-ERR no such message, only " + getMsgCount() + " messages in maildrop", true);
		return false;

	} // checkindex


	/////////////////////////////////////////////////////////////////////////////////////
	// cmdDELE
	/////////////////////////////////////////////////////////////////////////////////////
	private final void cmdDELE(int idx) {

		if (!checkindex(idx))
			return;

		// idx - 1 turns the POP3 number into an array index. The message handler deletes at once,
		// and the entry stays in ivMessages, so counts and listings do not change.
		getConfiguration().getMessageHandler().deleteMessage(this.ivMessages[idx - 1]);

		println("+OK message " + idx + " deleted", true);

	} // cmdDELE


	/////////////////////////////////////////////////////////////////////////////////////
	// cmdLIST
	/////////////////////////////////////////////////////////////////////////////////////
	private final void cmdLIST() {
		// Multi-line reply: status line, one "number size" line per message, then ".". For sizes
		// 120 and 340 it sends "+OK 2 messages", "1 120", "2 340", ".".
		println("+OK " + getMsgCount() + " messages", true);
		for (int i = 0; i < getMsgCount(); i++)
			println(((i + 1) + " " + this.ivMessages[i].getSize()), true);
		println(".", true);
	} // cmdLIST


	/////////////////////////////////////////////////////////////////////////////////////
	// cmdLIST
	/////////////////////////////////////////////////////////////////////////////////////
	private final void cmdLIST(int idx) {
		if (!checkindex(idx))
			return;

		// Single-line form, for example "+OK 2 340".
		println("+OK " + idx + " " + this.ivMessages[idx - 1].getSize(), true);

	} // cmdLIST


	/////////////////////////////////////////////////////////////////////////////////////
	// cmdRETR
	// the whole message, or for TOP the header and the first aLines lines of the body
	/////////////////////////////////////////////////////////////////////////////////////
	private final void cmdRETR(int idx, int aLines) throws Exception {
		int vBodyLines = -1;	// body lines sent, -1 while in the header

		if (!checkindex(idx))
			return;

		// The size reported is the stored size from the message object, not a count of the lines
		// sent below.
		println("+OK " + this.ivMessages[idx - 1].getSize() + " octets", true);

		// The message's reader is read only when the handler's getNextMessage returns true;
		// otherwise the exception below is thrown.
		if (getConfiguration().getMessageHandler().getNextMessage(this.ivMessages[idx - 1])) {
			BufferedReader vLR = this.ivMessages[idx - 1].getReader();
			String vLine = null;

			// aLines < 0 (RETR passes -1) sends everything. Otherwise the first empty line moves
			// vBodyLines from -1 to 0, each later line adds one, and the loop stops at aLines. For
			// TOP with 2: headers, blank line (0), body line (1), body line (2), then stop.
			while ((aLines < 0 || vBodyLines < aLines) && (vLine = vLR.readLine()) != null) {
				if (vLine != null) {
					System.out.println(vLine);
					// Content lines are not flushed one by one; the closing "." line flushes them
					// all together.
					println(vLine, false);
				}
				// While in the header, only an empty line counts; once in the body, every line
				// counts, including further empty lines.
				if (vBodyLines >= 0 || vLine.length() == 0)
					vBodyLines++;
			} // while

			vLR.close();
			println(".", true);
			return;
		}
		// Reached when the handler reports no content; run catches this and replies "-ERR no such
		// message".
		throw new Exception(" Message (" + idx + ") not found");
	} // cmdRETR


	/////////////////////////////////////////////////////////////////////////////////////
	// getMaildropSize
	/////////////////////////////////////////////////////////////////////////////////////
	private final long getMaildropSize() {
		return getMsgTotalSize();
	} // getMaildropSize


	/////////////////////////////////////////////////////////////////////////////////////
	// cmdSTAT
	/////////////////////////////////////////////////////////////////////////////////////
	private final void cmdSTAT() {
		// Reply is "+OK count octets", for example "+OK 2 460".
		println("+OK " + getMsgCount() + " " + Long.toString(getMaildropSize()), true);
	} // cmdSTAT


	/////////////////////////////////////////////////////////////////////////////////////
	// getInputStream()
	/////////////////////////////////////////////////////////////////////////////////////
	private final BufferedReader getInputStream() {
		return this.ivInputStream;
	} // getInputStream


	/////////////////////////////////////////////////////////////////////////////////////
	// getOutputStream()
	/////////////////////////////////////////////////////////////////////////////////////
	private final PrintWriter getOutputStream() {
		return this.ivOutputStream;
	} // getOutputStream


	/////////////////////////////////////////////////////////////////////////////////////
	// getSocket
	/////////////////////////////////////////////////////////////////////////////////////
	private final Socket getSocket() {
		return this.ivClientSocket;
	} // getSocket


	/////////////////////////////////////////////////////////////////////////////////////
	// getUserList
	/////////////////////////////////////////////////////////////////////////////////////
	private final UserList getUserList() {
		return getConfiguration().getUserList();
	} // getUserList


	/////////////////////////////////////////////////////////////////////////////////////
	// handleException
	/////////////////////////////////////////////////////////////////////////////////////
	private final void handleException(Throwable t) {
		// Only logs the exception text; nothing is sent to the client.
		writeErrorMsg(t.toString());
	} // handleException


	/////////////////////////////////////////////////////////////////////////////////////
	// println
	/////////////////////////////////////////////////////////////////////////////////////
	private final void println(String aLine, boolean aIsSend) {
		PrintWriter vPW = this.getOutputStream();
		if (this.ivbAddCR)
			vPW.println(aLine + "\r");			// add \r
		else
			vPW.println(aLine);
		// Callers pass false for message content, so it stays buffered until a later flushed line.
		if (aIsSend)
			vPW.flush();
		// Every line sent, including message bodies, is also written to the POP3 log.
		ErrorReporter.getInstance().writePop3Msg(aLine);

	} // println


	/////////////////////////////////////////////////////////////////////////////////////
	// getMsgCount
	/////////////////////////////////////////////////////////////////////////////////////
   	private final long getMsgCount() {
		// Returns long, so checkindex compares an int index against a long count.
		return this.ivMessages != null ? this.ivMessages.length : 0;
	} // getMsgCount


	/////////////////////////////////////////////////////////////////////////////////////
	// getMsgTotalSize
	/////////////////////////////////////////////////////////////////////////////////////
	private final long getMsgTotalSize() {
		// Sum of the stored sizes; 0 before login.
		long vResult = 0;

		if (this.ivMessages != null)
			for (int i = 0; i < this.ivMessages.length; i++)
				vResult += this.ivMessages[i].getSize();

		return vResult;
	} // getMsgTotalSize


	/////////////////////////////////////////////////////////////////////////////////////
	// retrieveMsgInfo
	/////////////////////////////////////////////////////////////////////////////////////
	private final void retrieveMsgInfo(String aUser) {
		// Replaces the whole array; called only after a matching PASS.
		this.ivMessages = getConfiguration().getMessageHandler().getMessages(aUser);
	} // retrieveMsgInfo


	/////////////////////////////////////////////////////////////////////////////////////
	// run
	/////////////////////////////////////////////////////////////////////////////////////
	public final void run() {
		try {
			// get current Date
			DateFormat vFmt = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.getDefault());
			// The greeting shows the current date and time, formatted in LONG style for the
			// default locale.
			println("+OK Java POP3 Server ready. (" + vFmt.format(new Date()) + ")", true);

			// not yet logged in
			boolean vbLogin = true;
			// Holds the name from the last USER line, so the next PASS checks against it; empty
			// until USER is given.
			String vUser = "";
			String vCMD = "";
			String vPassword = "";

			// Ends on end of stream, on a read error, or on QUIT.
			while (true) {
				String vLine = null;
				try {
					// wait for input
					vLine = getInputStream().readLine();
					// null means the client closed its side of the connection.
					if (vLine == null) {
						break;
					}
				} catch (Exception vE) {
					handleException(vE);
					break;
				} // Exception

				// skip empty command line
				StringTokenizer vST = new StringTokenizer(vLine);

				try {
					// get next token (i.e. command)
					vCMD = vST.nextToken();
					// Commands are matched case-insensitively by upper-casing the first token.
					vCMD = vCMD.toUpperCase();
				} catch (Exception vE) {
					// A blank or whitespace-only line has no token; nextToken throws, and the line
					// is dropped with no reply.
					continue;
				} // Exception

				// follow POP3 commands
				if (!vbLogin) {
					// Transaction phase. Each handled branch ends with continue, so only unmatched
					// commands reach the QUIT or unknown-command check below.
					if (vCMD.compareTo("DELE") == 0) {
						try {
							// A missing or non-numeric argument throws and gets "-ERR no such
							// message"; out-of-range numbers are answered by checkindex.
							cmdDELE(Integer.parseInt(vST.nextToken()));
							continue;
						} catch (Exception vE) {
							println("-ERR no such message", true);
							continue;
						} // Exception
					} // DELE
					else if (vCMD.compareTo("TOP") == 0) {
						try {
							// Both tokens are required. A negative line count makes cmdRETR send
							// the whole message, the same as RETR.
							cmdRETR(Integer.parseInt(vST.nextToken()), Integer.parseInt(vST.nextToken()));
							continue;
						} catch (Exception vE) {
							println("-ERR no such message", true);
							continue;
						} // Exception
					} // TOP
					else if (vCMD.compareTo("NOOP") == 0) {
						println("+OK Ok.", true);
						continue;
					} // NOOP
					else if (vCMD.compareTo("UIDL") == 0) {
						// UIDL gets the same reply as an unknown command.
						println("-Err unknown command <" + vCMD + ">", true);
						continue;
					} // UIDL
					else if (vCMD.compareTo("STAT") == 0) {
						cmdSTAT();
						continue;
					} // STAT
					else if (vCMD.compareTo("LIST") == 0) {
						try {
							// With no argument, or a non-numeric one such as "LIST abc", the parse
							// throws and the catch sends the full listing.
							cmdLIST(Integer.parseInt(vST.nextToken()));
							continue;
						} catch (Exception vE) {
							cmdLIST();
							continue;
						} // Exception
					} // LIST
					else if (vCMD.compareTo("RETR") == 0) {
						try {
							// -1 means no body line limit, so the whole message is sent.
							cmdRETR(Integer.parseInt(vST.nextToken()), -1);
							continue;
						} catch (Exception vE) {
							println("-ERR no such message", true);
							continue;
						} // Exception
					} // RETR
				} // if not login
				else {
					if (vCMD.compareTo("PASS") == 0) {
						try {
							// Only the first token after PASS is used as the password.
							vPassword = vST.nextToken();
							// The user name is lower-cased and the password compared ignoring
							// case. Any exception from the lookup or comparison, including a
							// missing token, is answered "-ERR Unkown User."
							if (getUserList().getPassword(vUser.toLowerCase()).equalsIgnoreCase(vPassword)) {
								vbLogin = false;

								// get message info
								retrieveMsgInfo(vUser);
								// Messages are loaded before this reply so the count and size it
								// reports are current.
								println("+OK Maildrop has " + getMsgCount() + " messages (" +
										Long.toString(getMaildropSize()) + " octets)", true);

								writeStatusMsg(vUser + " connected");
								continue;
							} // equalIngoreCase
							else {
								println("-ERR Wrong password.", true);
								writeErrorMsg("Wrong password for user " + vUser);
								continue;
							} // not equalIngoreCase
						} catch (Exception vE) {
							println("-ERR Unkown User.", true);
							continue;
						} // Exception
					} // PASS
					else if (vCMD.compareTo("AUTH") == 0) {
						// AUTH gets the same reply as an unknown command.
						println("-Err unknown command <" + vCMD + ">", true);
						continue;
					} // AUTH
					else if (vCMD.compareTo("USER") == 0) {
						try {
							// The lower-cased name is stored even when unknown, so a later PASS
							// still uses it.
							vUser = vST.nextToken().toLowerCase();
							if (getUserList().contains(vUser)) {
								println("+OK Password required for " + vUser, true);
								continue;
							} else {
								println("-ERR Unkown User.", true);
								writeErrorMsg("Unkown User " + vUser);
								continue;
							} // else
						} catch (Exception vE) {
							println("-ERR Unkown User.", true);
							continue;
						} // Exception
					} // USER
				} // if login

				// Reached by QUIT in either phase, and by any command the current phase does not
				// handle, such as STAT before login or USER after login.
				if (vCMD.compareTo("QUIT") == 0) {
					println("+OK Java POP3 Server closing connection", true);
					// vUser is empty here if no USER line was sent.
					writeStatusMsg(vUser + " disconnected");
					break;
				} // QUIT
				else {
					// The loop continues after an unknown command, so the session stays open.
					println("-Err unknown command <" + vCMD + ">", true);
					writeStatusMsg("Unknown command: " + vCMD);
				} // else
			} // while
		} catch (Throwable vE) {
			// Any Throwable from the session is logged rather than passed to the calling thread.
			handleException(vE);
		} finally {
			try {
				// Closing happens on every exit path; a failure while closing is ignored.
				getSocket().close();
			} catch (Exception vE) {}
		} // finally

	} // run


	/////////////////////////////////////////////////////////////////////////////////////
	// setInputStream
	/////////////////////////////////////////////////////////////////////////////////////
	private final void setInputStream(BufferedReader aBR) {
		this.ivInputStream = aBR;
	} // setInputStream


	/////////////////////////////////////////////////////////////////////////////////////
	// setOutputStream
	/////////////////////////////////////////////////////////////////////////////////////
	private final void setOutputStream(PrintWriter aPW) {
		this.ivOutputStream = aPW;
	} // setOutputStream


	/////////////////////////////////////////////////////////////////////////////////////
	// setSocket
	/////////////////////////////////////////////////////////////////////////////////////
	private final void setSocket(Socket aS) {
		this.ivClientSocket = aS;
	} // setSocket


	/////////////////////////////////////////////////////////////////////////////////////
	// writeErrorMsg
	/////////////////////////////////////////////////////////////////////////////////////
	private final void writeErrorMsg(String aMsg) {
		// Logged under the "Error" category, unlike writeStatusMsg.
		ErrorReporter.getInstance().writePop3Msg(aMsg, "Error");
	} // writeErrorMsg


	/////////////////////////////////////////////////////////////////////////////////////
	// writeStatusMsg
	/////////////////////////////////////////////////////////////////////////////////////
	private final void writeStatusMsg(String aMsg) {
		ErrorReporter.getInstance().writePop3Msg(aMsg);
	} // writeStatusMsg

} // Pop3Connection
