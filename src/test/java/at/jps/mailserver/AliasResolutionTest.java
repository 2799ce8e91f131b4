/*
 * Checks how ConfigurationManager maps a receiver name to a mailbox user, reading a configuration
 * that TestServer.newServerDir writes with two users.
 */
package at.jps.mailserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

class AliasResolutionTest
{
    /** A user, an alias from "User.<name>" and an unknown name falling to User.unknown. */
    @Test
    void receiverNameOfUserAliasAndUnknown() throws Exception
    {
        // The alias list of alice is "ali; Alice.Smith", and the assertions expect any case to
        // match. For example, "ALICE" and "alice.smith" both resolve to "alice".
        File dir = TestServer.newServerDir( "User.unknown=postmaster\nUser.alice=ali; Alice.Smith\n", "alice", "pw", "postmaster", "pw" );
        ConfigurationManager cm = new ConfigurationManager( new File( dir, "JMailSrv.cfg" ).getPath() );

        assertEquals( "alice", cm.getReceiverName( "ALICE" ) );
        assertEquals( "alice", cm.getReceiverName( "alice.smith" ) );
        assertEquals( "alice", cm.getReceiverName( "ali" ) );
        assertEquals( "postmaster", cm.getReceiverName( "nobody" ) );
    }
}
