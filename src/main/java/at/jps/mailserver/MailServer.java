package at.jps.mailserver;

import at.jps.mailserver.gui.StatusFrame;
import at.jps.mailserver.remote.RemoteAdminImpl;

/**
 * This is Mailserver's main module.
 * MailServer starts the Smtp- and Pop3server, Sender and Fetcher.
 * AutoresponderController and ErrorReporter are initialized 
 */
public final class MailServer {
  
  /** application name */
  private static final String cvAppName = "JMailSrv";
  
  /**
   * Holds a ConfigurationManager-Object with all configuration data
   * which will be initialized in every thread.
   */
  private ConfigurationManager configurationManager;
  
    /** Instance of the Pop3Server. */
  private Pop3Server popserver;
  
    /** Instance of the SmtpServer. */
  private SmtpServer smtpserver;
  
    /** Instance of the Sender-Task. */
  private Sender sender;
  private Fetcher fetcher;
  
  private static MailServer cvMailServer = null;
  
  /**
   * @return the application name
   */
  public static final String getAppName(){
    return cvAppName;
  }
  
  /**
   * Try to load configuration, start pop3-, smtp-server, autoresponder-controller
   * sender (if desired)
   */
  private MailServer( String configFile ) {
    // Set before initialize, so getInstance already returns this object while the services start
    // up.
    MailServer.cvMailServer = this; // singleton instance
    initialize( configFile );
  }
  
  /**
   * Get instance of this class
   */
  public static MailServer getInstance(){
    return(cvMailServer);
  }
  
  public ConfigurationManager getConfiguration() {
    return configurationManager;
  }
  
  /**
   * Sets a new CFG-File - this method will be called by the Administrative-Frontend.
   * The old config file will - when even possible - erased by every service-daemon (pop-, smtp-server etc).
   */
  public final void setNewCFGFile( String CFGFile ){
    try {
      // The constructor either returns an object or throws, so the null check after it never
      // triggers; a failure lands in the catch.
      configurationManager = new ConfigurationManager( CFGFile );
      if (configurationManager == null) return;
      // Config file has been changed - it has to be distributed among
      // all interested method calls:
      ErrorReporter.getInstance().updateCFG( configurationManager );
      AutoresponderController.getInstance().updateCFG( configurationManager );
      // Informs the services about the new config file. The services may switch the used config
      // on their own.
        if (popserver != null) popserver.updateCFG( configurationManager );
        // Running services switch configuration in place; daemons not running yet start now if the
        // new configuration asks for them.
        if (smtpserver != null) smtpserver.updateCFG( configurationManager );
        if (sender != null) sender.updateCFG( configurationManager );
        else {
          // start a sender if desired
          if ( configurationManager.getRunSenderDaemon() ) {
            sender = Sender.startSender( configurationManager );
          }
        }
        if (fetcher != null) fetcher.updateCFG( configurationManager );
        else {
          if ( configurationManager.getRunFetcherDaemon() ) fetcher = Fetcher.startFetcher( configurationManager );
                }
      }
      catch (Exception e) {
        ErrorReporter.getInstance().writeStatusMsg(e.toString(),"Error");
      }
  }
  
  /** 
   * Start the mailserver with the given configFile.
   * If null or an empty name is passed, the default configuration file is used.
   * @param CFGFilename
   * @see ConfigurationManager#getDefaultCFGFilename
   * @return the started MailServer object.
   */
  public static MailServer startServer( String CFGFilename ){
	  // Null or empty names fall back to the default configuration file.
	  return( new MailServer( (CFGFilename != null && CFGFilename.length() > 0) ? CFGFilename : ConfigurationManager.getDefaultCFGFilename() ) );
  }
  
  private final void initialize( String CFGFilename ) {
    try {
      
      // Create CFG-Manager-Object, read CFG.
      configurationManager = new ConfigurationManager( CFGFilename );
      // ErrorReporter must get the configuration before any writeStatusMsg call, otherwise logging
      // throws.
      ErrorReporter.getInstance().updateCFG( configurationManager );
      ErrorReporter.getInstance().writeStatusMsg("Configuration read");
      
      // run other Modules
      AutoresponderController.getInstance().updateCFG( configurationManager );
      ErrorReporter.getInstance().writeStatusMsg("Autoresponsecontroller initialized");
      popserver = Pop3Server.startServer( configurationManager );
      smtpserver = SmtpServer.startServer( configurationManager );
      ErrorReporter.getInstance().writeStatusMsg("POP and SMTP daemons started !");
    
      // start a sender if desired
      if ( configurationManager.getRunSenderDaemon() ) {
        sender = Sender.startSender( configurationManager );
        ErrorReporter.getInstance().writeStatusMsg("Sender daemon started !");
      }
    
        if ( configurationManager.getRunFetcherDaemon() ) {
          fetcher = Fetcher.startFetcher( configurationManager );
          ErrorReporter.getInstance().writeStatusMsg("Fetcher daemon started !");
        }
        if ( configurationManager.getEnableRMIInterface() ) {
            MailServerAdminImpl.registerServerAdmin("localhost",configurationManager.getHome());
            RemoteAdminImpl.getInstance().registerRemoteAdminImpl(configurationManager);
            ErrorReporter.getInstance().writeStatusMsg(">> RMI Interface Registered successfully <<");
        }
        if ( configurationManager.getShowStatusWindow() ){
            StatusFrame.showStatusWindow(true);
        }
      }
      catch (Exception e) {
          // No configuration means ErrorReporter cannot log, so the error goes to the console
          // instead.
          if (configurationManager == null ){
              System.err.println("Configuration file missing or invalid");
          } else {
              ErrorReporter.getInstance().writeStatusMsg(e.toString(),"Error");
          }
      }
      // Runs even after a failure, but not without a configuration, since ErrorReporter then has none.
      if (configurationManager != null)
          ErrorReporter.getInstance().writeStatusMsg("---- initialization complete ! ----");
  }
  
  	/**
   * MailServer's main program. Takes the name of the CFG-file
   * which holds all needed configuration data from the command line,
   * or uses the default one.
   * @param args Commandline parameters, optional <code>args[0]</code> is the CFG-file
   */
  public static void main(String[] args) {
        System.out.println(Version.getVersion("Mailserver"));
        // An empty argument string also falls back to the default in startServer.
        startServer( (args.length >= 1) ? args[0] : ConfigurationManager.getDefaultCFGFilename());
  }
}
