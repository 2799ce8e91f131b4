/*
 * Listens on the configured SMTP port in its own thread, which the constructor starts, and hands
 * each accepted socket to a new SmtpConnection run on the configuration's thread pool. startServer
 * only calls the constructor. When the ServerSocket cannot be opened, the error is logged and the
 * thread is never started. An IOException from accept closes the listening socket and ends the
 * loop, so no further connections are accepted.
 */
package at.jps.mailserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/////////////////////////////////////////////////////////////////////////////////////
// Class SmtpServer
// Server to answer SMTP Requests
/////////////////////////////////////////////////////////////////////////////////////
public final class SmtpServer extends Thread implements CFGUpdateable {

	// Variable to hold the Server Socket for SMTP
	private ServerSocket ivSmtpSocket;
	/**
	 * Holds only the connection created last; updateCFG forwards a new configuration to it.
	 */
	private SmtpConnection ivSmtpConnection;
	private ConfigurationManager ivConfigurationManager;

	/**
	 * Port 25, returned by getDefaultSmtpPort.
	 */
	private static final int DEFAULT_ServerPort = 25;


	/////////////////////////////////////////////////////////////////////////////////////
	// SmtpServer
	/////////////////////////////////////////////////////////////////////////////////////
	public SmtpServer(ConfigurationManager aConfigurationManager) {
		super();
		// The configuration must be set first because the port is read from it.
		updateCFG(aConfigurationManager);
		try {
			this.ivSmtpSocket = new ServerSocket(getConfiguration().getLocalSMTPServerSocket());
		} catch (Exception e) {
			handleException(e, "error cannot start Smtp Server");
			// The constructor returns without starting the thread, so run never sees a null
			// socket.
			return;
		}
		// start is called last, once the socket field is set.
		start();
	} // constructor


	/////////////////////////////////////////////////////////////////////////////////////
	// getConfiguration
	/////////////////////////////////////////////////////////////////////////////////////
	private final ConfigurationManager getConfiguration() {
		return this.ivConfigurationManager;
	} // getConfiguration


	/////////////////////////////////////////////////////////////////////////////////////
	// getDefaultSmtpPort
	/////////////////////////////////////////////////////////////////////////////////////
	public final static int getDefaultSmtpPort() {
		return DEFAULT_ServerPort;
	} // getDefaultSmtpPort


	/////////////////////////////////////////////////////////////////////////////////////
	// handleException
	/////////////////////////////////////////////////////////////////////////////////////
	private final void handleException(Throwable t, String aText) {
		ErrorReporter.getInstance().writeSmtpMsg(t.toString() + " " + aText, "Error");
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
					ErrorReporter.getInstance().writeSmtpMsg("SMTP Server waiting for connection...");
					// Blocks until a client connects.
					vSocket = this.ivSmtpSocket.accept();
				} catch (IOException e) {
					handleException(e, "error checking port !");
					// free the port
					this.ivSmtpSocket.close();
					// The socket is closed already, so the loop cannot continue and the thread
					// ends.
					break;
				}

				ErrorReporter.getInstance().writeSmtpMsg("SMTP Server starting new SMTP Connectionhandler");
				// The SmtpConnection constructor sets the timeout and opens the streams on this
				// thread; its run executes later on a pool thread.
				this.ivSmtpConnection = new SmtpConnection(getConfiguration(), vSocket);
				getConfiguration().getThreadPool().addTask(this.ivSmtpConnection);
			} // while
		} catch (Throwable t) {
			// Anything else, including a failing close, is logged and ends the thread.
			handleException(t, "Exception happened in SMTP run Loop");
		}
	} // run


	/////////////////////////////////////////////////////////////////////////////////////
	// updateCFG
	/////////////////////////////////////////////////////////////////////////////////////
	public void updateCFG(ConfigurationManager aConfigurationManager) {
		this.ivConfigurationManager = aConfigurationManager;
		// Earlier connections keep the configuration they were created with.
		if (this.ivSmtpConnection != null)
			this.ivSmtpConnection.updateCFG(getConfiguration());
	} // updateCFG


	///////////////////////////////////////////////////////////////////////////////////////////
	// startServer
	///////////////////////////////////////////////////////////////////////////////////////////
	public static SmtpServer startServer(ConfigurationManager aConfigurationManager) {
		return new SmtpServer(aConfigurationManager);
	}

} // SmtpServer
