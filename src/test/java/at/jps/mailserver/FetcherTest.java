/*
 * Runs a Pop3Server in one child JVM and the Fetcher main class in another against it, following a
 * "Fetch0=host;user;password;port" line. With port 0, TestServer.start waits until the Fetcher
 * process has ended, so the assertions see one finished fetch.
 */
package at.jps.mailserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class FetcherTest
{
    /** Fetcher brings the remote mail as stored there, empties the remote box and copies it to the admin. */
    @Test
    void fetchesFromARemotePop3Server() throws Exception
    {
        File remote = TestServer.newServerDir( "POP3.localPort=2661\n", "rob", "pw" );
        // The line starting with ". " checks that the POP3 dot-stuffing is undone, since the
        // fetched copy must equal this text exactly.
        String mail = "From: someone@far.test\nSubject: fetched\n\nline\n. dotted\n";
        new File( remote, "mail/rob" ).mkdirs();
        TestServer.write( new File( remote, "mail/rob/1.msg" ), mail );
        File local = TestServer.newServerDir( "LocalDomain=example.test\nUser.admin=admin\nBigBrother=true\n"
                                            + "Fetch0=localhost;rob;pw;2661\n", "rob", "pw", "admin", "pw" );
        Process server = TestServer.start( remote, 2661, "at.jps.mailserver.Pop3Server" );
        try
        {
            TestServer.start( local, 0, "at.jps.mailserver.Fetcher" );
            assertEquals( mail, TestServer.waitForMail( new File( local, "mail/rob" ), 1 ) );
            // BigBrother=true together with User.admin=admin is what yields the second copy in
            // admin's box.
            assertEquals( mail, TestServer.waitForMail( new File( local, "mail/admin" ), 1 ) );
            assertEquals( 0, new File( remote, "mail/rob" ).list().length );
            // For fetched mail the sender field of the transaction log holds "???".
            assertTrue( TestServer.read( new File( local, "transaction.log" ) ).contains( ", received, ???, rob, " ) );
        }
        finally
        {
            server.destroy();
        }
    }
}
