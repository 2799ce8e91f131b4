/*
 * Exercises the autoresponder in a MailServer child JVM that receives mail by SMTP. A
 * "<user>.autoreply" file in the Home makes that user answer each sender once. Replies to a
 * foreign sender land in the Queue directory, and replies to a local sender land in that sender's
 * mailbox directory. The second test calls AutoresponderController directly and reads the outcome
 * from the MailStatistic singleton.
 */
package at.jps.mailserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class AutoresponderTest
{
    private static void send( String from, String to ) throws Exception
    {
        // Each call opens a new session on port 2642, which must match SMTP.localPort in the
        // configuration of the test using it.
        String reply = TestServer.talk( 2642, "HELO c", "MAIL FROM: <" + from + ">", "RCPT TO: <" + to + ">",
                                        "DATA", "From: " + from, "Subject: question", "", "?", ".", "QUIT" );
        assertTrue( reply.contains( "250 message accepted" ), reply );
    }

    /** One reply per sender, queued for a foreign one, in the mailbox of a local one; none without the file. */
    @Test
    void repliesOncePerSender() throws Exception
    {
        File dir = TestServer.newServerDir( "LocalDomain=example.test\nPOP3.localPort=2641\nSMTP.localPort=2642\n",
                                            "alice", "pw", "carol", "pw" );
        TestServer.write( new File( dir, "mail/alice.autoreply" ), "I am away.\n" );
        Process server = TestServer.start( dir, 2642, "at.jps.mailserver.MailServer", "JMailSrv.cfg" );
        try
        {
            send( "bob@foreign.test", "alice@example.test" );
            String queued = TestServer.waitForMail( new File( dir, "mail/Queue" ), 1 );
            assertTrue( queued.startsWith( "alice@example.test\nbob@foreign.test\nFrom: alice@example.test\nTo: bob@foreign.test\n"
                                         + "Subject: Re: question\n\nI am away.\n" ), queued );

            send( "carol@example.test", "alice@example.test" );
            String local = TestServer.waitForMail( new File( dir, "mail/carol" ), 1 );
            assertTrue( local.startsWith( "From: alice@example.test\nTo: carol@example.test\n" ), local );

            // bob has already had his reply, so Queue must still hold one file. carol has no
            // autoreply file, so her box gains only bob's mail: one reply plus one mail makes two
            // files.
            send( "bob@foreign.test", "alice@example.test" );
            send( "bob@foreign.test", "carol@example.test" );
            // No file appears that could be waited for, so a fixed pause gives the server time to
            // handle both sessions.
            Thread.sleep( 500 );
            assertEquals( 1, new File( dir, "mail/Queue" ).list().length );
            assertEquals( 2, new File( dir, "mail/carol" ).list().length );
        }
        finally
        {
            server.destroy();
        }
    }

    @Test
    void autoResponseIsEnabledByTheFile() throws Exception
    {
        File dir = TestServer.newServerDir( "", "alice", "pw", "carol", "pw" );
        TestServer.write( new File( dir, "mail/alice.autoreply" ), "away" );
        // After updateCFG with this configuration, the flag is expected per user in MailStatistic:
        // alice has the file, carol has none.
        AutoresponderController.getInstance().updateCFG( new ConfigurationManager( new File( dir, "JMailSrv.cfg" ).getPath() ) );
        assertTrue( MailStatistic.getInstance().isAutoResponseEnabled( "alice" ) );
        assertFalse( MailStatistic.getInstance().isAutoResponseEnabled( "carol" ) );
    }
}
