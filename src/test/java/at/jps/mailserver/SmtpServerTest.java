/*
 * Runs a full round trip through a MailServer child JVM. One SMTP session writes to a user, to an
 * alias given without brackets or domain and to an unknown name. A POP3 session as alice then
 * reads back what arrived, and the transaction log is checked.
 */
package at.jps.mailserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class SmtpServerTest
{
    /** A mail to a user, an alias and an unknown name, read back over POP3 as sent. */
    @Test
    void receivesBySmtpAndServesByPop3() throws Exception
    {
        File dir = TestServer.newServerDir( "LocalDomain=example.test\nUser.admin=admin\nUser.unknown=carol\n"
                                          + "User.alice=ali\nPOP3.localPort=2611\nSMTP.localPort=2612\n"
                                          , "alice", "secret", "carol", "pw", "admin", "pw" );
        Process server = TestServer.start( dir, 2612, "at.jps.mailserver.MailServer", "JMailSrv.cfg" );
        try
        {
            String smtp = TestServer.talk( 2612, "HELO client", "MAIL FROM: <bob@foreign.test>",
                                           "RCPT TO: <alice@example.test>", "RCPT TO: ali", "RCPT TO: <nobody@EXAMPLE.test>",
                                           "DATA", "Subject: hello", "", "first line", "..leading dot", ".", "QUIT" );
            assertTrue( smtp.startsWith( "220" ), smtp );
            assertTrue( smtp.contains( "250 message accepted" ), smtp );

            String pop = TestServer.talk( 2611, "USER alice", "PASS secret", "STAT", "RETR 1", "RETR 2", "TOP 1 0", "TOP", "QUIT" );
            // STAT reports 2 messages: one for "alice" and one for "ali".
            assertTrue( pop.contains( "+OK 2 " ), pop );
            assertTrue( pop.contains( "octets\nSubject: hello\n\nfirst line\n.leading dot\n.\n" ), pop );
            // "TOP 1 0" returns the headers, the blank line and the closing "." with no body
            // lines. TOP with no argument gives "-ERR no such message".
            assertTrue( pop.contains( "octets\nSubject: hello\n\n.\n-ERR no such message\n+OK Java POP3 Server closing" ), pop );
            assertEquals( 1, new File( dir, "mail/carol" ).list().length );
            // The log names the receiver as written in RCPT, "ali", not the resolved user.
            assertTrue( TestServer.read( new File( dir, "transaction.log" ) ).contains( ", received, bob@foreign.test, ali, " ) );
        }
        finally
        {
            server.destroy();
        }
    }
}
