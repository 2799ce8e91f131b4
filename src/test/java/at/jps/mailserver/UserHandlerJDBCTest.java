/*
 * With JDBC settings, ConfigurationManager must hand out a UserHandlerJDBC. The test adds users to
 * the emptied USERS table and checks lookup, password check, aliases from User.<name> lines, the
 * User.unknown fallback and deletion.
 */
package at.jps.mailserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class UserHandlerJDBCTest
{
    /** Users in USERS, aliases from the configuration, the unknown user for the rest. */
    @Test
    void lookupsOfUserAliasAndUnknown() throws Exception
    {
        TestServer.resetDatabase();
        File dir = TestServer.newServerDir( TestServer.JDBC + "User.unknown=carol\nUser.alice=ali\n", "alice", "x" );
        ConfigurationManager cm = new ConfigurationManager( new File( dir, "JMailSrv.cfg" ).getPath() );
        ErrorReporter.getInstance().updateCFG( cm );
        UserHandler users = cm.getUserHandler();
        assertTrue( users instanceof UserHandlerJDBC );
        // The user is stored as "Alice" with password "Secret", yet "ALICE" finds "alice" and
        // "secret" validates, so both match regardless of case.
        assertTrue( users.addUser( "Alice", "Secret" ) );
        assertTrue( users.addUser( "carol", "pw" ) );

        User alice = users.getUserByName( "ALICE" );
        assertEquals( "alice", alice.getUsername() );
        // The id must be a positive value, not zero or negative.
        assertTrue( alice.getUserId() > 0 );
        assertTrue( users.validatePassword( "alice", "secret" ) );
        assertEquals( "alice", cm.getReceiverName( "Alice" ) );
        assertEquals( "alice", cm.getReceiverName( "ali" ) );
        assertEquals( "alice", users.getUserByAlias( "ali" ).getUsername() );
        assertEquals( "carol", cm.getReceiverName( "nobody" ) );
        // getUserByName gives null for an unknown name; only getReceiverName falls back to the
        // User.unknown user.
        assertNull( users.getUserByName( "nobody" ) );
        assertTrue( users.deleteUser( "carol" ) );
        assertFalse( users.existsUser( "carol" ) );
    }
}
