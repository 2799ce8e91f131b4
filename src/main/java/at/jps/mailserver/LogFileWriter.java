package at.jps.mailserver;

import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The class is used to write and format the messages to a logfile.
 *
 */
public final class LogFileWriter {
  
  //aktuelles Log-File:
  private String ivFileName;
  /**
   * Start and end strings wrap every entry; null here would make write fail and count an error.
   */
  private String ivStartString;
  private String ivEndString;
  
  /**
   * One shared DateFormat; DateFormat is not thread-safe, so writers on different threads lock it
   * while they use it.
   */
  private static DateFormat cvDateformat = DateFormat.getDateTimeInstance(
                                                                   DateFormat.MEDIUM, // date
                                                                   DateFormat.MEDIUM, // time
                                                                   Locale.getDefault());
  
  //counter - when writing a logfile-entry does not work at all ->disable writing.
  private int errCounter=0;
  /**
   * After 3 failed writes the file output stops for this writer, but every entry still goes to
   * System.err.
   */
  private final static int MAX_ERR=3; // disable writing after this amount of errors.
  
  /**
   * Creates a new <code>LogFileWriter</code> instance.
   */
  public LogFileWriter(String LogFilename,
                       String StartString,
                       String EndString) {
    setFileName( LogFilename );
    setStartString( StartString );
    setEndString( EndString );
  }
  
  /**
   * When writing a message to a logfile, it is possible to add a "EndString".
   * @see #setEndString
   * @return the EndString-String.
   */
  private final String getEndString() {
    return ivEndString;
  }
  
  /**
   * The filename of the logfile.
   * @return
   */
  public final String getFileName() {
    return ivFileName;
  }
  
  /**
   * The string indicates, that a besonders important string will be written to the log.
   * @return
   */
  private final String getStartString() {
    return ivStartString;
  }
  
  /**
   * When writing a message to a logfile, it is possible to add a "EndString".
   * @param EndString The EndString-String to set.
   */
  public final void setEndString( String EndString ) {
    this.ivEndString = EndString;
  }
  
  /**
   * The filename of the logfile.
   * @param FileName The FileName to set.
   */
  public final void setFileName( String FileName ) {
    this.ivFileName = FileName;
  }
  
  /**
   * The string indicates, that a besonders important string will be written to the log.
   * @param StartString The StartString to set.
   */
  public final void setStartString( String StartString ) {
    this.ivStartString = StartString;
  }
  /**
   * Get a string containing the current date and time.
   */
  String getDateString(){
      synchronized (cvDateformat) {
          return(cvDateformat.format( new Date()));
      }
  }
  
  /**
   * Writes a string to the LOG-File
   * <pre>
   * startstring message (date)endstring
   *
   * three tokens: the user can decide whether the message should has a:
   * - starting token (highest priority): eg. "$$%!$$%E-MAIL DESTROYED$$%!$$%"
   * - string
   * - endstring (lowest priority); eg. "SMILEY: :-)"
   * </pre>
   */
  public final void write( String message ) {
    try {
      
      // Entry layout: start string + message + " (date)" + end string + newline.
      StringBuffer sb = new StringBuffer( getStartString() );
      sb.append( message ).
      append(" (").append( getDateString() ).append(")").
      append( getEndString() ).
          append("\n");
      
      System.err.print( sb.toString() );
     
      if (errCounter<MAX_ERR){
          // The file is opened in append mode and closed for every entry, so no handle stays open
          // and the file may be moved between writes.
          FileWriter logFilewriter = new FileWriter( getFileName(), true ); // permit appends ...
          try {
              logFilewriter.write( sb.toString() );
              logFilewriter.flush(); // do not cache
          } finally {
              logFilewriter.close();
          }
      }  
    }
    catch ( Exception e ) {
        e.printStackTrace();
        errCounter++;
    }
  }
}
