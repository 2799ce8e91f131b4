package at.jps.mailserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Composes the mails the server writes itself: alerts for the admin and bounces for senders, and
 * stores a composed mail for its receiver.
 */
final class BugReportMsg
{
    private static final String cvDaemon = "MAILER-DAEMON";

    /**
     * Header lines of a composed mail, ending with the blank line.
     */
    private static final String createHeader( String from, String to, String subject )
    {
        // Locale.US keeps the day and month names English whatever the default locale is. Every
        // line ends in "\n" only.
        return "From: " + from + "\n"
             + "To: " + to + "\n"
             + "Subject: " + subject + "\n"
             + "Date: " + new SimpleDateFormat( "EEE, d MMM yyyy HH:mm:ss Z", Locale.US ).format( new Date() ) + "\n"
             + "\n";
    }

    /**
     * A whole mail for the admin with the exception and its stack trace.
     */
    static final String createExceptionAlertMessage( Throwable throwable, ConfigurationManager configurationManager )
    {
        StringWriter trace = new StringWriter();
        // The full stack trace becomes the body of the mail.
        throwable.printStackTrace( new PrintWriter( trace ) );
        return createHeader( cvDaemon + "@" + configurationManager.getLocalDomain()
                           , configurationManager.getAdmin() + "@" + configurationManager.getLocalDomain()
                           , "Mailserver alert: " + throwable.toString() )
             + "An error occurred in the mail server:\n\n" + trace.toString();
    }

    /**
     * Sends the sender a bounce naming the receiver and the reason, with the original message from
     * the mark of messageReader. A null sender gets none.
     */
    static final void createUndeliverableReplyMessage( String sender, String receiver, String reason
                                                     , BufferedReader messageReader
                                                     , ConfigurationManager configurationManager )
    {
        // A null sender, or one that parses to an empty address such as "<>", gets no bounce.
        // Bounces are sent from "<>", so a bounce never causes another bounce.
        String to = ( sender == null ) ? "" : SmtpConnection.getAddress( sender );
        if( to.length() == 0 )
            return;
        StringBuffer msg = new StringBuffer( createHeader( cvDaemon + "@" + configurationManager.getLocalDomain()
                                                         , to, "Undeliverable mail to " + receiver ) );
        msg.append( "Your mail could not be delivered to " ).append( receiver ).append( ":\n" )
           .append( reason ).append( "\n\n--- original message ---\n" );
        try
        {
            // Goes back to the mark the caller set. Without a mark, reset throws and the body says
            // "not available" instead.
            messageReader.reset();
            String line;
            while( ( line = messageReader.readLine() ) != null )
                msg.append( line ).append( "\n" );
        }
        catch( Exception x )
        {
            msg.append( "(not available: " ).append( x ).append( ")\n" );
        }
        // a queued bounce goes out with the Sender's next round
        if( sendMessage( "<>", to, msg.toString(), configurationManager ) && configurationManager.isSenderRunning() )
            configurationManager.getSender().processMail();
    }

    /**
     * Stores a composed mail for an address: a local one (domain LocalDomain, or none) in its
     * mailbox, any other in the outgoing queue. Returns true when it was queued for the Sender.
     */
    static final boolean sendMessage( String from, String to, String msg, ConfigurationManager configurationManager )
    {
        // Null only for a foreign domain; an address without "@" counts as local.
        String localPart = SmtpConnection.getLocalPart( to, configurationManager );
        if( localPart != null )
        {
            // Returns false because nothing was put in the outgoing queue.
            configurationManager.getMessageHandler().saveMessage( configurationManager.getReceiverName( localPart ), msg );
            return false;
        }
        try
        {
            // saveMessage takes a file path, so the text goes through a temp file, which is
            // deleted once it is in the queue.
            File tempFile = File.createTempFile( "jms", null );
            FileWriter writer = new FileWriter( tempFile );
            writer.write( msg );
            writer.close();
            Vector receivers = new Vector();
            receivers.addElement( to );
            configurationManager.getMessageHandler().saveMessage( tempFile.getAbsolutePath()
                                                                , Sender.getOutgoingMailQueueName(), from, receivers );
            tempFile.delete();
            return true;
        }
        catch( Exception x )
        {
            ErrorReporter.getInstance().writeSenderMsg( "Error: *** mail to " + to + " could not be queued: " + x );
            return false;
        }
    }
}
