/*
 * Sends an auto-reply text, read from the file named after the user in the configured Home
 * directory, to the senders of mail in that user's mailbox. Each user and sender pair is answered
 * at most once during the life of the single instance. autoReply reads the text, walks the user's
 * messages through the MessageHandler, takes From and Subject from each header block, and passes
 * the reply to BugReportMsg.sendMessage, which either stores it locally or queues it for the
 * Sender. updateCFG must run before isAutoResponseEnabled or autoReply, because both read the
 * configuration field.
 */
package at.jps.mailserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

/**
 * Replies once to each sender of a user who has an auto-reply text, the file Home/<user>.autoreply.
 */
public final class AutoresponderController implements CFGUpdateable
{
    /**
     * Created lazily by getInstance under the class lock, so every caller shares one instance and
     * one set of answered pairs.
     */
    private static AutoresponderController cvInstance = null;

    /**
     * Null until updateCFG sets it; getAutoReplyFile reads it, so calling either public method
     * earlier ends in a NullPointerException.
     */
    private ConfigurationManager ivConfigurationManager;
    // "user sender" of every reply sent
    private Hashtable            ivReplied = new Hashtable();

    private AutoresponderController()
    {
    }

    public static final synchronized AutoresponderController getInstance()
    {
        if( cvInstance == null )
            cvInstance = new AutoresponderController();
        return cvInstance;
    }

    public final void updateCFG( ConfigurationManager configurationManager )
    {
        ivConfigurationManager = configurationManager;
    }

    private final File getAutoReplyFile( String user )
    {
        // For example, user "info" maps to "<Home>/info.autoreply".
        return new File( ivConfigurationManager.getHome(), user + ".autoreply" );
    }

    public final boolean isAutoResponseEnabled( String user )
    {
        // The feature counts as enabled only while that path exists as a regular file; a directory
        // with that name does not count.
        return getAutoReplyFile( user ).isFile();
    }

    /**
     * Replies to each sender in the user's mailbox not answered before. Returns true when a reply
     * was queued for the Sender.
     */
    public final synchronized boolean autoReply( String user )
    {
        boolean queued = false;
        if( !isAutoResponseEnabled( user ) )
            return false;
        try
        {
            MailMessage file = new MailMessage();
            file.setID( getAutoReplyFile( user ).getPath() );
            String text = file.getMessage();

            MessageHandler messageHandler = ivConfigurationManager.getMessageHandler();
            MailMessage[] messages = messageHandler.getMessages( user );
            for( int i = 0; messages != null && i < messages.length; i++ )
            {
                // A message is skipped, and its reader never opened, when getNextMessage returns
                // false for it.
                if( !messageHandler.getNextMessage( messages[i] ) )
                    continue;
                String from = null;
                String subject = "";
                BufferedReader reader = messages[i].getReader();
                String line;
                // Only the header block is read: the loop stops at the first empty line or at end
                // of input. When a header repeats, the last matching line wins.
                while( ( line = reader.readLine() ) != null && line.length() > 0 )
                {
                    if( line.regionMatches( true, 0, "From:", 0, 5 ) )
                        from = SmtpConnection.getAddress( line );
                    else if( line.regionMatches( true, 0, "Subject:", 0, 8 ) )
                        subject = line.substring( 8 ).trim();
                }
                reader.close();
                if( from == null )
                    continue;
                // Hashtable.put returns the previous value, so a non-null result means this "user
                // sender" key was answered before. The key is stored before sending, so a failed
                // send is not tried again.
                if( from.length() == 0 || ivReplied.put( user + " " + from.toLowerCase(), from ) != null )
                    continue;

                String sender = user + "@" + ivConfigurationManager.getLocalDomain();
                String reply = "From: " + sender + "\n" + "To: " + from + "\n" + "Subject: Re: " + subject + "\n\n" + text;
                // The result is OR-ed, so the method returns true when at least one reply went to
                // the outgoing queue.
                queued |= BugReportMsg.sendMessage( sender, from, reply, ivConfigurationManager );
            }
        }
        catch( Exception x )
        {
            // An exception ends the loop for the remaining messages; the pairs already recorded
            // stay recorded.
            ErrorReporter.getInstance().writeStatusMsg( "Autoresponder for " + user + ": " + x, "Error" );
        }
        return queued;
    }
}
