package at.jps.mailserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Fetches mail messages from designated POP3 servers and hands
 * them to the local message handler.
 * <p>Fetcher uses information from the ConfigurationManager object to
 * determine which servers to fetch mail from and how to optimize
 * the process for the operating system environment.</p>
 */
public final class Fetcher extends  Thread implements CFGUpdateable {
	/** 
	 * Default Delay in minutes between mail fetching operations
	 */
  private static final int cvDefaultDelay     = 10; // default delay
  /**
   * Pause between fetch rounds in milliseconds; zero or below means a single round.
   */
  private long ivDelay;
  private ConfigurationManager ivConfigurationManager;
  private boolean ivbAddCR = false;

  /**
   * Create and intiialize a <code>fetcher</code> object.
   * Complete initialization of the <code>Fetcher</code> object requires
   * that a subsequent call be made to its <code>start()</code> method.
   * <p>The argument <code>ConfigurationManager</code> holds the configuration
   * data. See the <code>ConfigurationManager</code> class for details.</p>
   * <p>If the value of delay is not positive, the Fetcher will perform a 
   * single fetch operation. Otherwise, Fetcher will loop forever.</p>
   * @param configurationManager the ConfigurationManager for all config data
   * @param delay the number of milliseconds between fetch operations
   * @see #startFetcher
   */
  public Fetcher(ConfigurationManager configurationManager, long delay) {
    ivDelay = delay;
    String lineSeparator = System.getProperty("line.separator");
    // POP3 needs CRLF line ends. PrintWriter.println uses the platform separator, so a CR is added
    // by hand only where that separator lacks one.
    if (lineSeparator.indexOf("\r")!=-1){
    	ivbAddCR = false;
    } else {
    	ivbAddCR = true;
    }
    updateCFG(configurationManager);
    ErrorReporter.getInstance().writeFetcherMsg(Version.getVersion("Fetcher"));
  }

  /**
   * Get the default <i>delay</i>, the time between 
   * successive fetch and send operations in minutes.
   */
  public final static int getDefaultDelay() {
    return cvDefaultDelay;
  }
  
  /**
   * Access the <code>configuration</code> property.
   * @return The <code>ConfigurationManager</code> object
   */
  private final ConfigurationManager getConfiguration() {
    return ivConfigurationManager;
  }
  
    private final String getAdmin(){
        return getConfiguration().getAdmin();
    }
  /**
   * Read a reply from the mail server and test it to see if it
   * indicates success or error.
   * If the first line is empty, a second line is read.
   * @param[in] reader input stream from socket to mail server
   * @param[in] errorString string to prepend to exception if reply from server 
   * is an error
   * @return string holding reply from mail server, or null if two empty lines were read
   * @exception Exception thrown if the reply from the mail server is an error
   */
  private final String getInput(BufferedReader reader, String errorString) throws Exception {
    // Tolerates one blank line before the reply. readLine returns null on a closed connection,
    // which makes the equals call throw.
    String s = reader.readLine();

    if(s.equals("")) {
      s = reader.readLine();          // Get 2nd line

      if(s.equals(""))
        return null;
    }
    writeToLog("ServerReply  : <-- " + s);

    // charAt(0) runs before the null test, so the null test never protects it; any reply not
    // starting with '+' (e.g. "-ERR") becomes an exception.
    if(s.charAt(0) == '+' && s != null) {
      return s;
    } else {
      throw new Exception(errorString + " " + s);
    }
  }

  private void println(PrintWriter pw, String s, boolean flush){
  	if (ivbAddCR){		// line separator has no CR, so add one
  		pw.println(s+"\r");
  	} else {
  		pw.println(s);
  	}
  	if (flush) pw.flush();
  }
  
  /**
   * Get mail messages from the mail server.
   * <p>Mail is retrieved from the mail server using the POP3 protocol.
   * Writes messages to a temp file and then hands them to the
   * message handler after the message has been successfully written.</p>
   * @param[in] writer the PrintWriter stream for POP3 commands
   * @param[in] reader the InputStream with reply from the mail server
   * @param[in] nMessages the number of messages from the STAT command 
   * telling how many messages to get
   * @param[in] popuser the userid from which the message was retrieved
   * @exception Exception thrown if the reply from the mail server is an error
   */
  private final void getMsg(PrintWriter writer, BufferedReader reader, int nMessages, String popuser)
      throws Exception {
    for(int i = 1; i <= nMessages; i++) {
        writeToLog("ClientRequest: get message #" +i);

        // The status replies of LIST and RETR are read here, so only the message goes to the
        // temp file.
        println( writer, "LIST " + i, true);
        writeToLog("ClientRequest: --> AliasList command send");
        getInput(reader, "Error from LIST cmd: ");

        println( writer,"RETR " + i, true);
        writeToLog("ClientRequest: --> retr command send");
        getInput(reader, "Error from RETR cmd: ");
      try {
        File tempFile = File.createTempFile("jms", null);

        PrintWriter pw = null;

        try {
          pw = new PrintWriter(new BufferedWriter(new FileWriter(tempFile)));

          for(;;) {

            // Copies the lines before the terminating "." line into the temp file; dot-stuffed
            // lines are stored as received.
            String s = reader.readLine();
            if(s.equals("."))
              break;
            pw.write(s + "\n");
          }
		String receiver = getConfiguration().getReceiverName(popuser);
		System.out.println("received Mail for User = "+popuser+" receiver = "+receiver);
         // the Writer object must flush prior to MessageHandler
         pw.flush();

          // The message is handed on by file path, so it must be fully flushed first and handled
          // before the finally block deletes the file.
          saveMessage(tempFile.getAbsolutePath(), getConfiguration().getReceiverName(popuser));
		  // With BigBrother on, the admin also gets a copy unless the receiver already is the
		  // admin.
		  if (getConfiguration().getBigBrother()){
			if (receiver.equalsIgnoreCase(getConfiguration().getAdmin()) == false) {
			  saveMessage(tempFile.getAbsolutePath(), getConfiguration().getReceiverName(getConfiguration().getAdmin()));
			}
		  }
		  // Transaction fields: received, an unknown sender shown as "???", POP user and temp file
		  // size in bytes.
		  ErrorReporter.getInstance().writeTXMsg(", received, ???, "+popuser+", "+Long.toString(tempFile.length()));
        } catch(Exception e) {
          handleException(e);
        } finally {
          if(pw != null)
            pw.close();
          tempFile.delete();
        }
      } catch(Exception e) {
        writeToLog("Error        : *** " + e);
      }
      writeToLog("ClientRequest: get message #" + i + " OK");
      // DELE is sent even if saving failed, so a message that could not be stored is still removed
      // from the server.
      println(writer, "DELE " + i, true);
  		writeToLog("ClientRequest: --> DELE command send");
      getInput(reader, "Error from DELE cmd: ");
    }
  }

  /**
   * get the number of mail messages that should be retrieved from the mailserver
   * Parse reply from STAT command to extract number of messages
   * @param s reply line from stat command
   * @return number of messages to fetch from the mail server.
   */
  private final int getMsgCount(String s) {
    // STAT replies as "+OK count size"; the second token is the count, e.g. "+OK 3 1200" gives 3.
    // Any parse failure gives 0, so nothing is fetched.
    int retval;

    try {
      StringTokenizer stk = new StringTokenizer(s);
      String count = stk.nextToken();
      count = stk.nextToken();
      retval = Integer.parseInt(count);
    } catch(Exception e) {
      retval = 0;
    }
    return retval;
  }

  /**
   * Access the port field of an element in the 'fetch' Vector
   * @param i the index of element in the fetch Vector
   * @return port number from the 'fetch' field
   */
  private final int getPop3Port(int i) {
    return getConfiguration().getPop3Port(ivConfigurationManager.getFetch(i));
  }

  /**
   * parse out the pop server name from the indexed element of the fetch field.
   * @param i index into the fetch field element to use to get the POP3 server name
   * @return String containing POP3 server domain name or IP address
   */
  private final String getPop3Server(int i) {
    return getConfiguration().getPop3Server(ivConfigurationManager.getFetch(i));
  }
  /**
   * parse out the pop user name from the indexed element of the fetch field.
   * @param i index into the fetch field element to use to get the POP3 user name
   * @return user name for POP3 host
   */
  private final String getPop3User(int i) {
    return getConfiguration().getPop3User(ivConfigurationManager.getFetch(i));
  }
  /**
   * parse out the user password from the indexed element of the fetch field.
   * @param i index into the fetch field element to use to get the POP3 user password
   * @return user's password for POP3 host
   */
  private final String getPop3Pass(int i) {
    return getConfiguration().getPop3Pass(ivConfigurationManager.getFetch(i));
  }

	/**
	 * Failures are logged and also mailed to the admin through the message handler; if that
	 * delivery fails too, it is only logged.
	 */
	private final void handleException(Throwable e){
		String title = e.toString();
		writeToLog("Error        : *** " + title);
        String msg = BugReportMsg.createExceptionAlertMessage(
                            e,getConfiguration());
        try {
           	getConfiguration().getMessageHandler().saveMessage(getAdmin(), msg);
        } catch (Exception errExc){
			writeToLog("Error        : *** Errorreport could not be delivered !");
        }
	}

  /**
   * Fetch mail from each of the remote users on remote hosts indicated
   * in the Fetch field of the configuration file.
   * @exception UnknownHostException thrown when trying to perform fetch on unknown remote user
   * @exception IOException thrown when trouble establishing socketstream of socket pipe to remote user
   * @exception Exception thrown if the reply from the mail server is an error
   */
  private final void fetch()
      throws UnknownHostException, IOException, Exception {

    Vector f = getConfiguration().getFetch();

    // get mail messages from each of the remote user accounts
    for(int i = 0; i < f.size(); i++) {

      writeToLog("*** fetch from server: "+ getPop3Server(i));

      // Each account gets its own connection. An error anywhere aborts the remaining accounts for
      // this round; the socket is closed in any case.
      Socket socket = new Socket(getPop3Server(i), getPop3Port(i));
      try {
        PrintWriter writer = new PrintWriter(socket.getOutputStream());
        BufferedReader reader =
            new BufferedReader(new InputStreamReader(socket.getInputStream()));
        String serverReply;
        writeToLog("ClientRequest: --> OPEN command send");
        // The server greeting is read first; no command is sent for "OPEN".
        serverReply = getInput(reader, "Error from OPEN cmd: ");
        println(writer,"USER " + getPop3User(i), true);
    	  writeToLog("ClientRequest: --> USER command send");
        serverReply = getInput(reader, "Error from USER cmd: ");
        println(writer,"PASS " + getPop3Pass(i), true);
	  writeToLog("ClientRequest: --> PASS command send");
        serverReply = getInput(reader, "Error from PASS cmd: ");
        println(writer,"STAT", true);
	  writeToLog("ClientRequest: --> STAT command send");
        serverReply = getInput(reader, "Error from STAT cmd: ");
        int nMessages = getMsgCount(serverReply);

        // Zero messages, or an unreadable STAT reply, skips retrieval and goes straight to QUIT.
        if(nMessages > 0) {
          getMsg(writer, reader, nMessages, getPop3User(i));
        }
	  println(writer,"QUIT", true);
	  writeToLog("ClientRequest: --> QUIT command send");
        serverReply = getInput(reader, "Error from QUIT cmd: ");
        writer.close();
      } finally {
        socket.close();
      }
      writeToLog("*** fetch from server: "+ getPop3Server(i)+" finished");
    }
  }

  /**
   * Execute the thread method that is called by <code>start()</code>, the
   * Java thread object initiation method.
   * Call the <code>fetch()</code> method of the <code>Fetcher</code> class
   * and pause for <code>delay</code> milliseconds.
   * @see at.jps.mailserver.Fetcher#fetch
   */
  public final void run() {
    for(;;) {
      try {
        fetch();
      } catch(Exception e) {
		handleException(e);
      } finally {
        // Runs in finally, so the thread keeps looping after errors; with no positive delay it
        // ends after one round.
        if(ivDelay > 0) {
          try {
            sleep(ivDelay);         // Do the thread sleep
          } catch(InterruptedException e) {}
        } else
          break;
      }
    }
  }

  /**
   * Forward the file holding the mail message to the message handling object.
   * @param fileName the name of the file holding the mail message
   * @param toName the user for whom the message is saved
   * @exception Exception thrown when trouble saving message
   */
  private final void saveMessage(String fileName, String toName) throws Exception {
      writeToLog("ClientRequest: --> get E-Mail for "+toName);
      getConfiguration().getMessageHandler().saveMessage(fileName, toName, null, null);
      // start sender and send smail messages directly to specified SMTP-Servers.
      AutoresponderController autoresponder = AutoresponderController.getInstance();
      // If an autoreply was produced, the sender is run at once so the reply goes out without
      // waiting for its next round.
      if (autoresponder.autoReply(toName)){
        getConfiguration().getSender().processMail();
      }
  }
  
  /**
   * Writes the message to the logfilewriter.
   * The LogFileWriter can decide, where to write the message.
   *
   */
  private final void writeToLog(String message){
    ErrorReporter.getInstance().writeFetcherMsg(message);
  }
  
  /**
   * Sets a new ConfigurationManager
   */
  public final void updateCFG(ConfigurationManager configurationManager){
    ivConfigurationManager = configurationManager;
  }
  
  /**
   * Create the Fetcher object and start it by calling its <code>start()</code> method.
   * @param configurationManager the ConfigurationManager for all config data
   */
  public static final Fetcher startFetcher(ConfigurationManager configurationManager){
    // The delay is configured in minutes and converted to milliseconds, e.g. 10 gives 600,000. A
    // negative setting gives a negative value, which means a single run.
    Fetcher f = new Fetcher(configurationManager, configurationManager.getFetcherDelay() * 60 * 1000);
    f.start();
    return(f);
  }
  
  /**
   * Main application program for spawning and running Fetcher once.
   * @param args the command line arguments passed in from the shell - not used.
   */
  public static final void main(String[] args) {
      System.out.println(Version.getVersion("Fetcher"));
      try {
          // create a ConfigurationManager from the default configuration file
          ConfigurationManager configurationManager = new ConfigurationManager(ConfigurationManager.getDefaultCFGFilename());
          // ErrorReporter must get the configuration before the Fetcher is built, because the
          // constructor already logs through it.
          ErrorReporter.getInstance().updateCFG(configurationManager);
          AutoresponderController.getInstance().updateCFG(configurationManager);
          // A negative delay makes the fetcher stop after one round.
          configurationManager.setFetcherDelay(-1); // don't run it endless
          System.out.println(configurationManager);
          
          startFetcher(configurationManager);
      } catch(Exception e) {
          System.err.println(e);
      }
  }
}
