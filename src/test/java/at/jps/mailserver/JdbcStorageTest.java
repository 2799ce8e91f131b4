/*
 * Checks that with JDBC enabled the server keeps mail in the MESSAGES table. Mail arrives over
 * SMTP at a child JVM, while counts are read through this JVM's own ConfigurationManager on the
 * same database. A POP3 session then reads and deletes a message. resetDatabase runs first, so the
 * counts start from empty tables.
 */
package at.jps.mailserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class JdbcStorageTest
{
    /** Mail received by SMTP is kept in MESSAGES, read by POP3 RETR and gone after DELE. */
    @Test
    void smtpIntoMariaDbAndOutByPop3() throws Exception
    {
        TestServer.resetDatabase();
        File dir = TestServer.newServerDir( TestServer.JDBC + "LocalDomain=example.test\nUser.unknown=carol\nUser.alice=ali\n"
                                          + "POP3.localPort=2671\nSMTP.localPort=2672\n", "alice", "secret" );
        ConfigurationManager cm = new ConfigurationManager( new File( dir, "JMailSrv.cfg" ).getPath() );
        ErrorReporter.getInstance().updateCFG( cm );
        // resetDatabase emptied USERS, so both users are added through the JDBC user handler
        // before the server starts.
        cm.getUserHandler().addUser( "alice", "secret" );
        cm.getUserHandler().addUser( "carol", "pw" );
        Process server = TestServer.start( dir, 2672, "at.jps.mailserver.MailServer", "JMailSrv.cfg" );
        try
        {
            String smtp = TestServer.talk( 2672, "HELO c", "MAIL FROM: <bob@foreign.test>", "RCPT TO: <alice@example.test>",
                                           "RCPT TO: <ali@example.test>", "RCPT TO: <nobody@example.test>",
                                           "DATA", "Subject: stored", "", "in the database", ".", "QUIT" );
            assertTrue( smtp.contains( "250 message accepted" ), smtp );
            // "alice" and its alias "ali" each give alice a copy, making 2. "nobody" falls to
            // carol through User.unknown, making 1.
            assertEquals( 2, cm.getMessageHandler().getNrOfMessages( "alice" ) );
            assertEquals( 1, cm.getMessageHandler().getNrOfMessages( "carol" ) );

            String pop = TestServer.talk( 2671, "USER alice", "PASS secret", "RETR 1", "DELE 1", "QUIT" );
            // The RETR status line ends in "octets", and the lone "." closes the message text.
            assertTrue( pop.contains( "octets\nSubject: stored\n\nin the database\n.\n" ), pop );
            assertTrue( pop.contains( "+OK message 1 deleted" ), pop );
            // After DELE and QUIT, one of alice's two stored messages remains.
            assertEquals( 1, cm.getMessageHandler().getNrOfMessages( "alice" ) );
        }
        finally
        {
            server.destroy();
        }
    }
}
