/*
 * Calls BugReportMsg.createUndeliverableReplyMessage directly with an in-memory original message
 * and checks what lands in the Queue directory. ErrorReporter is configured first with the same
 * ConfigurationManager.
 */
package at.jps.mailserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class BounceTest
{
    /** A foreign sender's bounce is queued with a null sender; a null sender gets none. */
    @Test
    void bounceOfForeignAndNullSender() throws Exception
    {
        File dir = TestServer.newServerDir( "LocalDomain=example.test\n", "alice", "pw" );
        ConfigurationManager cm = new ConfigurationManager( new File( dir, "JMailSrv.cfg" ).getPath() );
        ErrorReporter.getInstance().updateCFG( cm );
        BufferedReader original = new BufferedReader( new StringReader( "Subject: lost\n\nbody\n" ) );
        // The read-ahead limit of 100 is above the 20 characters of the original text, so the
        // reader can be reset to its start. Both calls below get this same reader.
        original.mark( 100 );

        BugReportMsg.createUndeliverableReplyMessage( "<>", "x@nowhere.test", "gone", original, cm );
        // A null sender "<>" gets no bounce, so not even the Queue directory holds anything and
        // list() gives null rather than an empty array.
        assertNull( new File( dir, "mail/Queue" ).list() );

        BugReportMsg.createUndeliverableReplyMessage( "<carl@far.test>", "x@nowhere.test", "gone", original, cm );
        String queued = TestServer.waitForMail( new File( dir, "mail/Queue" ), 1 );
        // The bounce is queued with "<>" as its own sender line, is addressed from MAILER-DAEMON
        // at LocalDomain and ends with the original message.
        assertTrue( queued.startsWith( "<>\ncarl@far.test\nFrom: MAILER-DAEMON@example.test\nTo: carl@far.test\n" ), queued );
        assertTrue( queued.endsWith( "x@nowhere.test:\ngone\n\n--- original message ---\nSubject: lost\n\nbody\n" ), queued );
        // Exactly one message is expected in the messages manager: the one bounce from the second
        // call.
        assertEquals( 1, cm.getMessagesManager().getMessages().size() );
    }
}
