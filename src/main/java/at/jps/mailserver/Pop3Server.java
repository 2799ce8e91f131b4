/*
 * Accepts POP3 clients on the configured port and hands each socket to the configuration's thread
 * pool as a Pop3Connection. The constructor binds the server socket and starts this thread only if
 * binding succeeds. The run loop then blocks in accept until it fails. main loads the default
 * configuration, configures ErrorReporter, optionally sets a home directory from the command line,
 * and starts the server. updateCFG passes a new configuration on to the most recently created
 * connection only.
 */
package at.jps.mailserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/////////////////////////////////////////////////////////////////////////////////////
// Class Pop3Server
// Server to answer POP3 Requests
/////////////////////////////////////////////////////////////////////////////////////
public final class Pop3Server extends Thread implements CFGUpdateable {

	// Variable to hold the Server Socket for POP3
	private ServerSocket ivPop3Socket;
	/**
	 * Only the most recently accepted connection; each accept overwrites it, and updateCFG uses
	 * it.
	 */
	private Pop3Connection ivPop3Connection;
	private ConfigurationManager ivConfigurationManager;

	/**
	 * 110 is the standard POP3 port, returned by getDefaultPop3Port; the socket itself binds to
	 * the port from the configuration.
	 */
	private static final int DEFAULT_ServerPort = 110;


	/////////////////////////////////////////////////////////////////////////////////////
	// Pop3Server
	/////////////////////////////////////////////////////////////////////////////////////
	public Pop3Server(ConfigurationManager aConfigurationManager) {
		super();
		// Must come before the socket is created, because the port is read from this
		// configuration.
		updateCFG(aConfigurationManager);
		try {
			setPop3Socket(new ServerSocket(getConfiguration().getLocalPop3ServerPort()));
		} catch (Exception e) {
			// On a bind failure the error is logged and the thread is never started, but the
			// object is still returned to the caller.
			handleException(e, "error cannot start Pop3 Server");
			return;
		}
		// Started only after the socket field is set, so run always finds a bound socket.
		start();
	} // constructor


	/////////////////////////////////////////////////////////////////////////////////////
	// getConfiguration
	/////////////////////////////////////////////////////////////////////////////////////
	private final ConfigurationManager getConfiguration() {
		return this.ivConfigurationManager;
	} // getConfiguration


	/////////////////////////////////////////////////////////////////////////////////////
	// getDefaultPop3Port
	/////////////////////////////////////////////////////////////////////////////////////
	public final static int getDefaultPop3Port() {
		return DEFAULT_ServerPort;
	} // getDefaultPop3Port


	/////////////////////////////////////////////////////////////////////////////////////
	// getPop3Socket
	/////////////////////////////////////////////////////////////////////////////////////
	private final ServerSocket getPop3Socket() {
		return this.ivPop3Socket;
	} // getPop3Socket


	/////////////////////////////////////////////////////////////////////////////////////
	// handleException
	/////////////////////////////////////////////////////////////////////////////////////
	private final void handleException(Throwable t, String aText) {
		writeErrorMsg(t.toString() + " " + aText);
		// Besides the log entry, the stack trace goes to standard error.
		t.printStackTrace();
	} // handleException


	/////////////////////////////////////////////////////////////////////////////////////
	// run
	/////////////////////////////////////////////////////////////////////////////////////
	public final void run() {
		try {
			Socket vSocket;

			while (true) {
				try {
					writeStatusMsg("POP3 Server waiting for connection...");
					// Blocks until a client connects.
					vSocket = getPop3Socket().accept();
				} catch (IOException e) {
					handleException(e, "error checking port !");
					// free the port
					getPop3Socket().close();
					break;
				}

				writeStatusMsg("POP3 Server starting new POP3 Connectionhandler");
				// The constructor runs on this thread and opens the streams; the session's run
				// method is executed by the thread pool.
				this.ivPop3Connection = new Pop3Connection(getConfiguration(), vSocket);
				if (this.ivPop3Connection != null)
			  	getConfiguration().getThreadPool().addTask(this.ivPop3Connection);
				else
					writeErrorMsg("ivPop3Connection == null <- error");
			} // while
		} catch (Throwable t) {
			// Catches anything else, including a failure while closing the socket, and the thread
			// then ends.
			handleException(t, "Exception happened in POP3 run Loop");
		}
	} // run


	/////////////////////////////////////////////////////////////////////////////////////
	// setPop3Socket
	/////////////////////////////////////////////////////////////////////////////////////
	private void setPop3Socket(ServerSocket aSS) {
		this.ivPop3Socket = aSS;
	} // setPop3Socket


	/////////////////////////////////////////////////////////////////////////////////////
	// updateCFG
	/////////////////////////////////////////////////////////////////////////////////////
	public void updateCFG(ConfigurationManager aConfigurationManager) {
		this.ivConfigurationManager = aConfigurationManager;
		// Connections created earlier keep the configuration they were given.
		if (this.ivPop3Connection != null)
			this.ivPop3Connection.updateCFG(getConfiguration());
	} // updateCFG


	/////////////////////////////////////////////////////////////////////////////////////
	// writeErrorMsg
	/////////////////////////////////////////////////////////////////////////////////////
	private final void writeErrorMsg(String aMsg) {
		ErrorReporter.getInstance().writePop3Msg(aMsg, "Error");
	} // writeErrorMsg


	/////////////////////////////////////////////////////////////////////////////////////
	// writeStatusMsg
	/////////////////////////////////////////////////////////////////////////////////////
	private final void writeStatusMsg(String aMsg) {
		ErrorReporter.getInstance().writePop3Msg(aMsg);
	} // writeStatusMsg


	///////////////////////////////////////////////////////////////////////////////////////////
	// startServer
	///////////////////////////////////////////////////////////////////////////////////////////
	public static Pop3Server startServer(ConfigurationManager aConfigurationManager) {
		// If binding succeeded, the returned server's accept thread is already running.
		return new Pop3Server(aConfigurationManager);
	}


	/////////////////////////////////////////////////////////////////////////////////////
	// main
	/////////////////////////////////////////////////////////////////////////////////////
	public static void main(String args[]) {
		System.out.println("Java Pop3Server Version 0.8 (c) 1998 Example Software");
		System.out.println("adapted 1999 by Jane Doe");

		// load default configuration, optional home directory from command line
		try {
			// Reads the configuration from the default file name.
			ConfigurationManager vCM = new ConfigurationManager(ConfigurationManager.getDefaultCFGFilename());
			// ErrorReporter gets the configuration before the home directory is changed.
			ErrorReporter.getInstance().updateCFG(vCM);
			// Exactly one argument is taken as the home directory; any other number of arguments
			// is ignored.
			if ( args.length == 1 )
				vCM.setHome(args[0]);
			System.out.println(vCM);
			startServer(vCM);
		} // try
		catch ( Exception Ex ) {
			// Any failure while loading or starting is printed, and main returns.
			System.err.println(Ex);
			return;
		} // catch

	} // main


} // Pop3Server
