/*
 * Starts one MailServer for the whole class with RegisterRMIInterface=true and tests two RMI front
 * ends on it. MailServerAdmin is obtained through getRemoteInstance, and RemoteAdmin is looked up
 * by name in the registry. Both tests share the server and its configuration file, which the first
 * test rewrites through setSettings. The server is stopped once, after all tests.
 */
package at.jps.mailserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.jps.mailserver.remote.RemoteAdmin;

import java.io.File;
import java.rmi.Naming;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The two RMI interfaces of a server started with RegisterRMIInterface=true, which makes its own registry. */
class RemoteAdminTest
{
    private static File    cvDir;
    private static Process cvServer;

    @BeforeAll
    static void startServer() throws Exception
    {
        // The two Fetch lines give the settings two remote POP accounts, so that one can be
        // removed and checked in the saved file.
        cvDir = TestServer.newServerDir( "LocalDomain=example.test\nPOP3.localPort=2651\nSMTP.localPort=2652\n"
                                       + "RegisterRMIInterface=true\nUser.admin=admin\nUser.unknown=admin\n"
                                       + "Fetch0=a.test;u;p;110\nFetch1=b.test;u;p;110\n", "admin", "pw" );
        cvServer = TestServer.start( cvDir, 2652, "at.jps.mailserver.MailServer", "JMailSrv.cfg" );
        // An answering SMTP port does not yet mean the RMI objects are registered. The loop
        // therefore polls status.log for "initialization complete", up to 50 times at 100 ms,
        // which is 5 seconds.
        for( int i = 0; i < 50 && !TestServer.read( new File( cvDir, "status.log" ) ).contains( "initialization complete" ); i++ )
            Thread.sleep( 100 );
    }

    @AfterAll
    static void stopServer() throws Exception
    {
        cvServer.destroy();
        // waitFor blocks until the child JVM has ended, so its ports and registry are free once
        // this returns.
        cvServer.waitFor();
    }

    /** The settings are saved though the file has no SMTP.server, DNServer or JDBC keys. */
    @Test
    void mailServerAdminCountsAndEditsTheLiveServer() throws Exception
    {
        MailServerAdmin admin = MailServerAdminImpl.getRemoteInstance( "localhost" );
        String reply = TestServer.talk( 2652, "HELO c", "MAIL FROM: <bob@foreign.test>", "RCPT TO: <admin>",
                                        "DATA", "hi", ".", "QUIT" );
        assertTrue( reply.contains( "250 message accepted" ), reply );
        // Exactly one incoming mail is expected, so this must be the only SMTP mail sent to the
        // shared server.
        assertEquals( 1, admin.getNrOfIncomingMail() );
        assertFalse( admin.isAutoResponseEnabled( "admin" ) );

        Settings settings = admin.getSettings();
        assertEquals( "example.test", settings.getLocalDomainName() );
        settings.setLocalDomainName( "changed.test" );
        // Removing element 1 drops the Fetch1 account, and the saved file must then keep Fetch0
        // and lose Fetch1.
        settings.getRemotePopAccounts().removeElementAt( 1 );
        UserAndAlias carol = new UserAndAlias();
        // The name is given as "Carol", but the saved line must read "User.carol=caro", in lower
        // case.
        carol.setUserName( "Carol" );
        carol.setPassword( "pw" );
        carol.setAliasList( "caro" );
        settings.getUserList().addElement( carol );
        admin.setSettings( settings );
        String cfg = TestServer.read( new File( cvDir, "JMailSrv.cfg" ) );
        assertTrue( cfg.contains( "LocalDomain=changed.test" ) && cfg.contains( "Fetch0=" ) && !cfg.contains( "Fetch1=" ), cfg );
        assertTrue( cfg.contains( "User.carol=caro" ), cfg );
    }

    @Test
    void remoteAdminSessions() throws Exception
    {
        RemoteAdmin admin = (RemoteAdmin) Naming.lookup( "//localhost/RemoteAdmin" );
        // A wrong password yields a null session. "PW" is accepted for the password "pw", so this
        // check ignores case.
        assertNull( admin.openSession( "admin", "wrong" ) );
        String session = admin.openSession( "admin", "PW" );
        assertNotNull( session );
        // the user name is no session key
        assertNull( admin.getSettings( "admin" ) );
        assertTrue( admin.getSettings( session ).getUserList().size() >= 1 );
        admin.closeSession( session );
        // Once the session is closed, its key no longer gives settings.
        assertNull( admin.getSettings( session ) );
    }
}
