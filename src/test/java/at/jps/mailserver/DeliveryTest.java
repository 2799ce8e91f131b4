package at.jps.mailserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * Needs the DNS server that .ci/run starts on this machine: MX of remote.test is localhost, MX of
 * down.test is a host that does not exist, alias.test is a CNAME of a CNAME of remote.test, nomx.test
 * has no MX, other .test names do not exist. The mail host of
 * remote.test is a second server on port 25; an empty SMTP.server is no fallback.
 */
class DeliveryTest
{
    @Test
    void deliversToTheMxHostAndBouncesAnUnknownDomain() throws Exception
    {
        // The remote server listens on 25 because MX delivery connects to that port.
        File remote = TestServer.newServerDir( "LocalDomain=remote.test\nPOP3.localPort=2631\nSMTP.localPort=25\n", "bob", "pw" );
        // With SMTP.server empty, every foreign receiver is delivered by MX lookup through
        // DNServer.
        File local = TestServer.newServerDir( "LocalDomain=example.test\nPOP3.localPort=2633\nSMTP.localPort=2634\n"
                                            + "Sender.runDaemon=true\nDNServer=localhost\nSMTP.server=\nUser.admin=admin\n", "alice", "pw", "admin", "pw" );
        Process remoteServer = TestServer.start( remote, 25, "at.jps.mailserver.MailServer", "JMailSrv.cfg" );
        // This stays null until the server has started, so finally stops only what runs.
        Process localServer = null;
        try
        {
            localServer = TestServer.start( local, 2634, "at.jps.mailserver.MailServer", "JMailSrv.cfg" );
            String reply = TestServer.talk( 2634, "HELO c", "MAIL FROM: <alice@example.test>", "RCPT TO: <bob@remote.test>",
                                            "RCPT TO: <x@nowhere.test>", "RCPT TO: <x@down.test>", "RCPT TO: <x@nomx.test>", "RCPT TO: <x@alias.test>", "DATA", "Subject: out", "", "to the world", ".", "QUIT" );
            assertTrue( reply.contains( "250 message accepted" ), reply );

            String delivered = TestServer.waitForMail( new File( remote, "mail/bob" ), 1 );
            assertTrue( delivered.contains( "Subject: out\n\nto the world\n" ), delivered );
            // alias.test resolves through two CNAMEs to remote.test, whose server keeps it in its
            // Queue because alias.test is not its LocalDomain.
            assertTrue( TestServer.waitForMail( new File( remote, "mail/Queue" ), 1 ).contains( "x@alias.test" ) );
            // Waits for three files, one for each undeliverable receiver: no domain, no reachable
            // host, no MX.
            String bounce = TestServer.waitForMail( new File( local, "mail/alice" ), 3 );
            assertTrue( bounce.contains( "To: alice@example.test" ) && bounce.contains( "x@nowhere.test" ) && bounce.contains( "x@down.test" )
                        && bounce.contains( "x@nomx.test" )
                        && bounce.contains( "to the world" ), bounce );
            assertTrue( TestServer.read( new File( local, "transaction.log" ) ).contains( ", sent, alice@example.test, bob@remote.test" ) );
        }
        finally
        {
            remoteServer.destroy();
            if( localServer != null )
                localServer.destroy();
        }
    }
}
