package at.jps.mailserver;

/**
 * The class contains all methods to write messages to the several log files.
 * 
 */
public final class ErrorReporter implements CFGUpdateable{
    
    // static variables
    private static ErrorReporter instance = null;
    
    // protected or private variables
    private LogFileWriter ivPop3LogWriter;
    private LogFileWriter ivSmtpLogWriter;
    private LogFileWriter ivSenderLogWriter;
    private LogFileWriter ivFetcherLogWriter;
    private LogFileWriter ivStatusLogWriter;
    private LogFileWriter ivTXLogWriter;
    private ConfigurationManager ivConfigurationManager;
    private TXMsgListener ivTXlistener = null;  // used to give StatusPanel the information, that new entries are in the TX-Log
    
    /**
     * Private so that getInstance is the only way to obtain an ErrorReporter; all log writers are
     * shared through that one object.
     */
    private ErrorReporter(){
        // prevent usage of this constructor
    }
    
    private final ConfigurationManager getConfiguration(){
        return ivConfigurationManager;
    }
    
    
    
    
    /**
     * Sets a new ConfigurationManager
     */
    public void updateCFG(ConfigurationManager configurationManager){
        // Dropping the writers forces each log to be reopened lazily under the new configuration's
        // file names on its next message. A null configuration is stored but keeps the old
        // writers, and later writes would then fail on getConfiguration().
        ivConfigurationManager = configurationManager;
        if (configurationManager != null){
            ivPop3LogWriter = null;
            ivSmtpLogWriter = null;
            ivSenderLogWriter = null;
            ivFetcherLogWriter = null;
            ivStatusLogWriter = null;
            ivTXLogWriter = null;
        }
    }
    
    
    /**
     * Lazy creation without synchronization; two threads calling this at the same time for the
     * first time could each build an instance.
     */
    public static final ErrorReporter getInstance(){
        if (instance == null) instance = new ErrorReporter();
        return(instance);
    }
    
    
    /**
     * Writes a message string to the pop3 logfile.
     * If a logfile exists already, the new message will be appended to the end
     * of the logfile.
     *
     * @param     message The message to write to the logfile
     * @see       #writeSenderMsg
     */
    public final void writePop3Msg(String message){
        
        // The enabled flag is checked before the null test, so a configuration must already have
        // been set through updateCFG or this throws.
        if (getConfiguration().isPOP3LogFileEnabled() == false) return; // log does not has to be done.
        if (message == null) return;
        
        // First message after startup or after updateCFG creates the writer and stamps a start
        // marker into the file before the message itself.
        if( ivPop3LogWriter == null ) {
            ivPop3LogWriter = new LogFileWriter(
            getConfiguration().getPOP3LogFile(),
            "",
            "");
            ivPop3LogWriter.write("--- POP3 Messagelog started ---");
        }
        if (ivPop3LogWriter != null) ivPop3LogWriter.write(message);
    }
    
    /**
     * Writes a message string to the pop3 logfile
     * with a "<- label" + some text to the end.
     *
     */
    public final void writePop3Msg(String message, String direction){
        // Checked here too because concatenation would otherwise turn a null message into the text
        // "null".
        if (message == null) return;
        writePop3Msg(message + " <- "+direction);
    }
    
    
    
    /**
     * Writes a message string to the smtp logfile.
     * If a logfile exists already, the new message will be appended to the end
     * of the logfile.
     *
     * @param     message The message to write to the logfile
     * @see       #writeSenderMsg
     */
    public final void writeSmtpMsg(String message){
        
        // Same lazy open and start marker as the POP3 log; requires updateCFG to have run first.
        if (getConfiguration().isSMTPLogFileEnabled() == false) return; // log does not has to be done.
        if (message == null) return;
        
        if( ivSmtpLogWriter == null ) {
            ivSmtpLogWriter = new LogFileWriter(
            getConfiguration().getSMTPLogFile(),
            "",
            "");
            ivSmtpLogWriter.write("--- SMTP Messagelog started ---");
        }
        
        if (ivSmtpLogWriter != null) ivSmtpLogWriter.write(message);
    }
    
    
    /** Writes a message string to the smtp logfile
     * with a "<- label" + some text to the end.
     *
     */
    public final void writeSmtpMsg(String message, String direction){
        if (message == null) return;
        writeSmtpMsg(message + " <- "+direction);
    }
    
    
    /**
     * Writes a message string to the sender logfile.
     * If a logfile exists already, the new message will be appended to the end
     * of the logfile.
     *
     */
    public final void writeSenderMsg(String message){
        
        // Same lazy open and start marker as the POP3 log; requires updateCFG to have run first.
        if (getConfiguration().isSenderLogFileEnabled() == false) return; // log does not has to be done.
        if (message == null) return;
        
        if( ivSenderLogWriter == null ) {
            ivSenderLogWriter = new LogFileWriter(
            getConfiguration().getSenderLogFile(),
            "",
            "");
            ivSenderLogWriter.write("--- Sender Messagelog started ---");
        }
        
        if (ivSenderLogWriter != null) ivSenderLogWriter.write(message);
    }
    
    /**
     * Writes a message string to the sender logfile
     * with a "<- label" + some text to the end.
     */
    public final void writeSenderMsg(String message, String direction){
        if (message == null) return;
        writeSenderMsg(message + " <- "+direction);
    }
    
    
    /**
     * Writes a message string to the fetcher logfile.
     * If a logfile exists already, the new message will be appended to the end
     * of the logfile.
     *
     * @param     message The message to write to the logfile
     * @see       #writeSenderMsg
     */
    public final void writeFetcherMsg(String message){
        
        // Same lazy open and start marker as the POP3 log; requires updateCFG to have run first.
        if (getConfiguration().isFetcherLogFileEnabled() == false) return;
        if (message == null) return;
        
        if( ivFetcherLogWriter == null ) {
            ivFetcherLogWriter = new LogFileWriter(
            getConfiguration().getFetcherLogFile(),
            "",
            "");
            ivFetcherLogWriter.write("--- Fetcher Messagelog started ---");
        }
        
        if (ivFetcherLogWriter != null) ivFetcherLogWriter.write(message);
    }
    
    /**
     * Writes a message string to the fetcher logfile
     * with a "<- label" + some text to the end.
     */
    public final void writeFetcherMsg(String message, String direction){
        if (message == null) return;
        writeFetcherMsg(message + " <- "+direction);
    }
    
    /**
     * Writes to the status log; unlike the other logs no start marker is written when the file is
     * first opened.
     */
    public final void writeStatusMsg(String message){
        
        if (getConfiguration().isStatusLogFileEnabled() == false) return; // log does not has to be done.
        if (message == null) return;
        
        if( ivStatusLogWriter == null ) {
            ivStatusLogWriter = new LogFileWriter(
            getConfiguration().getStatusLogFile(),
            "",
            "");
        }
        
        if (ivStatusLogWriter != null) ivStatusLogWriter.write(message);
        
    }
    
    /**
     * Writes a message string to the status logfile
     * with a "<- label" + some text to the end.
     *
     * @param     message The message to write to the logfile
     * @see       #writeSenderMsg
     */
    public final void writeStatusMsg(String message, String direction){
        if (message == null) return;
        writeStatusMsg(message + " <- "+direction);
    }
    
    
    /**
     * Transaction log entry: the line is prefixed with the current date and also passed to the
     * listener, if one is set.
     */
    public final void writeTXMsg(String message){
        
        if (getConfiguration().isTransactionLogFileEnabled() == false) return; // log does not has to be done.
        if (message == null) return;
        
        if (ivTXLogWriter == null) {
            ivTXLogWriter = new LogFileWriter(
            getConfiguration().getTransactionLogFile(),
            "",
            "");
        }
        
        if( ivTXLogWriter != null  ) {
            // The date is prepended with no separator, so callers start their message with ", " to
            // form comma-separated fields.
            String s = ivTXLogWriter.getDateString() + message;
            ivTXLogWriter.write(s);
            // The listener gets the exact logged line plus a newline, so the panel shows the same
            // text as the file; LogFileWriter.write appends its own " (date)" suffix to the file
            // copy only.
            if (ivTXlistener != null) ivTXlistener.lineAdded(s+"\n");
        }
        
    }
    
    /** LogMessages are additionaly used in a StatusPanel for printing
     * recent log-messages on the GUI.
     * Therefore a TXMsgListener is set in the StatusPanel so new msgs
     * are automatically printed on GUI
     */
    public final void setTXMsgListener(TXMsgListener tl){
        ivTXlistener = tl;
    }
    
    /**
     * Only one listener is held; setting a new one replaces the old one.
     */
    public final void removeTXMsgListener(){
        ivTXlistener = null;
    }
    
}
