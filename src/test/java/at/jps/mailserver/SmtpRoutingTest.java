/*
 * Runs SmtpServer inside the test JVM, started once after ErrorReporter and
 * AutoresponderController are set up on the same ConfigurationManager, and sends raw SMTP sessions
 * to it. The filter class is changed on the shared cvCM between tests, so the two tests that
 * depend on it set it first. One test calls ProhibitRelayFilter directly without any server.
 */
package at.jps.mailserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SmtpRoutingTest
{
    private static final int PORT = 2622;
    private static File                 cvDir;
    /**
     * This is shared by all tests and changed by them through setSMTPFilterClass, so its state
     * depends on which tests ran before.
     */
    private static ConfigurationManager cvCM;

    @BeforeAll
    static void startServer() throws Exception
    {
        cvDir = TestServer.newServerDir( "LocalDomain=example.test\nSMTP.localPort=" + PORT + "\n", "alice", "pw" );
        cvCM = new ConfigurationManager( new File( cvDir, "JMailSrv.cfg" ).getPath() );
        ErrorReporter.getInstance().updateCFG( cvCM );
        AutoresponderController.getInstance().updateCFG( cvCM );
        // No wait for the port follows: the tests connect to PORT straight away.
        SmtpServer.startServer( cvCM );
    }

    @Test
    void relayIsRefusedByTheFilterUnlessADomainIsLocal() throws Exception
    {
        cvCM.setSMTPFilterClass( "at.jps.mailserver.ProhibitRelayFilter" );
        // In one session, a foreign sender to a foreign receiver gets 550. A new MAIL FROM with
        // the local sender alice, over localhost, then gets 250 for the same receiver.
        String reply = TestServer.talk( PORT, "HELO c", "MAIL FROM: <bob@foreign.test>", "RCPT TO: <x@other.test>",
                                        "MAIL FROM: <alice@example.test>", "RCPT TO: <x@other.test>", "QUIT" );
        assertTrue( reply.contains( "550 relaying denied <x@other.test>" ), reply );
        assertTrue( reply.contains( "250 <x@other.test> ok" ), reply );
    }

    /** A local sender relays only from this host or the local network; a bounce to a local user passes. */
    @Test
    void filterTrustsNoSenderFromOutsideAndPassesBounces()
    {
        Vector domains = new Vector();
        domains.addElement( "example.test" );
        IncomingMailFilter filter = new ProhibitRelayFilter();
        assertFalse( filter.allowMessageToBeReceived( "alice@example.test", "x@other.test", "192.0.2.7", domains ) );
        assertTrue( filter.allowMessageToBeReceived( "alice@example.test", "x@other.test", "192.168.1.7", domains ) );
        assertTrue( filter.allowMessageToBeReceived( "<>", "alice@example.test", "192.0.2.7", domains ) );
    }

    @Test
    void relayWithoutFilterIsQueued() throws Exception
    {
        // An empty class name leaves no filter, so relaying to a foreign receiver is accepted.
        cvCM.setSMTPFilterClass( "" );
        String reply = TestServer.talk( PORT, "HELO c", "MAIL FROM:<bob@foreign.test>", "RCPT TO:<x@other.test>",
                                        "DATA", "Subject: relay", "", "body", ".", "QUIT" );
        assertTrue( reply.contains( "250 message accepted" ), reply );
        String queued = TestServer.waitForMail( new File( cvDir, "mail/Queue" ), 1 );
        // The queued file is exactly a sender line, a receiver line and then the message as sent,
        // with no headers added.
        assertEquals( "bob@foreign.test\nx@other.test\nSubject: relay\n\nbody\n", queued );
        // A file named jms.omi must also exist in the Home after the mail is queued.
        assertTrue( new File( cvDir, "mail/jms.omi" ).isFile() );
    }

    @Test
    void commandsOutOfOrderAndUnknownReceivers() throws Exception
    {
        // RCPT before MAIL gives "503 need MAIL FROM", and DATA before any RCPT gives "503 need
        // RCPT TO". An unknown name in the local domain gives 550, and FOO gives 500.
        String reply = TestServer.talk( PORT, "HELO c", "RCPT TO: alice", "MAIL FROM: <bob@foreign.test>", "DATA",
                                        "RCPT TO: <nobody@example.test>", "FOO", "QUIT" );
        // The first line is the greeting, read by talk before any command is sent, and it must be
        // a 220.
        assertEquals( "220", reply.split( "\n" )[0].substring( 0, 3 ) );
        assertTrue( reply.contains( "503 need MAIL FROM first" ), reply );
        assertTrue( reply.contains( "503 need RCPT TO first" ), reply );
        assertTrue( reply.contains( "550 no such user <nobody@example.test>" ), reply );
        assertTrue( reply.contains( "500 unknown command" ), reply );
        assertTrue( reply.contains( "221 " ), reply );
    }
}
