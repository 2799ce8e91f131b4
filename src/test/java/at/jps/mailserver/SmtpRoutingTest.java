package at.jps.mailserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SmtpRoutingTest
{
    private static final int PORT = 2622;
    private static File                 cvDir;
    private static ConfigurationManager cvCM;

    @BeforeAll
    static void startServer() throws Exception
    {
        cvDir = TestServer.newServerDir( "LocalDomain=example.test\nSMTP.localPort=" + PORT + "\n", "alice", "pw" );
        cvCM = new ConfigurationManager( new File( cvDir, "JMailSrv.cfg" ).getPath() );
        ErrorReporter.getInstance().updateCFG( cvCM );
        AutoresponderController.getInstance().updateCFG( cvCM );
        SmtpServer.startServer( cvCM );
    }

    @Test
    void relayIsRefusedByTheFilterUnlessADomainIsLocal() throws Exception
    {
        cvCM.setSMTPFilterClass( "at.jps.mailserver.ProhibitRelayFilter" );
        String reply = TestServer.talk( PORT, "HELO c", "MAIL FROM: <bob@foreign.test>", "RCPT TO: <x@other.test>",
                                        "MAIL FROM: <alice@example.test>", "RCPT TO: <x@other.test>", "QUIT" );
        assertTrue( reply.contains( "550 relaying denied <x@other.test>" ), reply );
        assertTrue( reply.contains( "250 <x@other.test> ok" ), reply );
    }

    @Test
    void relayWithoutFilterIsQueued() throws Exception
    {
        cvCM.setSMTPFilterClass( "" );
        String reply = TestServer.talk( PORT, "HELO c", "MAIL FROM:<bob@foreign.test>", "RCPT TO:<x@other.test>",
                                        "DATA", "Subject: relay", "", "body", ".", "QUIT" );
        assertTrue( reply.contains( "250 message accepted" ), reply );
        String queued = TestServer.waitForMail( new File( cvDir, "mail/Queue" ), 1 );
        assertEquals( "bob@foreign.test\nx@other.test\nSubject: relay\n\nbody\n", queued );
        assertTrue( new File( cvDir, "mail/jms.omi" ).isFile() );
    }

    @Test
    void commandsOutOfOrderAndUnknownReceivers() throws Exception
    {
        String reply = TestServer.talk( PORT, "HELO c", "RCPT TO: alice", "MAIL FROM: <bob@foreign.test>", "DATA",
                                        "RCPT TO: <nobody@example.test>", "FOO", "QUIT" );
        assertEquals( "220", reply.split( "\n" )[0].substring( 0, 3 ) );
        assertTrue( reply.contains( "503 need MAIL FROM first" ), reply );
        assertTrue( reply.contains( "503 need RCPT TO first" ), reply );
        assertTrue( reply.contains( "550 no such user <nobody@example.test>" ), reply );
        assertTrue( reply.contains( "500 unknown command" ), reply );
        assertTrue( reply.contains( "221 " ), reply );
    }
}
