package at.jps.mailserver;

/**
 * Main application program for spawning Sender and Fetcher objects.
 * The configuration is read from the default configuration file
 * for instantiating <code>ConfigurationManager</code>.
 * @see at.jps.mailserver.Sender#Sender
 * @see at.jps.mailserver.Fetcher#Fetcher
 * @see at.jps.mailserver.ConfigurationManager#ConfigurationManager
 */
public final class FetchSend {
  /**
   * Start the <code>Sender</code>
   * and <code>Fetcher</code> threaded daemons.
   * Initialize the various components that a FetchSend object needs,
   * including the ConfigurationManager,
   * and the Sender and Fetcher objects.
   * @param args the command line arguments passed in from the shell - not used.
   */
  public static void main(String[] args) {
    // Starts both daemons from the default configuration.
    System.out.println(
                       "Java Fetcher and Sender Version 0.93 "+
                       "(c) 1998 Example Software");
    System.out.println("adapted 1999 by Sample Author");

    try {
      // create a ConfigurationManager from the default configuration file
      ConfigurationManager configurationManager = new ConfigurationManager(ConfigurationManager.getDefaultCFGFilename());

      // the Sender and Fetcher log through the ErrorReporter from their constructors on
      ErrorReporter.getInstance().updateCFG(configurationManager);
      AutoresponderController.getInstance().updateCFG(configurationManager);

      // print out the ConfigurationManager properties

      System.out.println(configurationManager);

      // create and start a Sender object
      Sender s = new Sender(configurationManager);
      s.start();

      // create and start a Fetcher object for a single fetch
      Fetcher f = new Fetcher(configurationManager, -1);
      f.start();
    }
    catch (Exception e) {
      // Any startup failure, including a missing configuration file, is only printed; no daemon is
      // started.
      System.err.println(e);
    }
  }
}
