/*
 * Drives SettingsPanel through its fields and button handlers on a Settings object from
 * ConfigurationManager. The edits are saved with setSettings, and a second ConfigurationManager
 * reads the same file to see what was stored. Most handlers run on the test thread. The OK handler
 * is posted to the event thread, and the test polls for the dialog it shows.
 */
package at.jps.mailserver.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.jps.mailserver.ConfigurationManager;
import at.jps.mailserver.Settings;
import at.jps.mailserver.UserAndAlias;
import at.jps.mailserver.UserList;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SettingsPanelTest
{
    /**
     * Add a user and two POP accounts, remove a user (its fields are cleared), save, and read it back
     * from the file; OK with a port that is no number says so and keeps the window. Needs a display
     * (.ci/run starts Xvfb).
     */
    @Test
    void editedUsersAndPopAccountsAreSaved() throws Exception
    {
        File home = Files.createTempDirectory( "jms" ).toFile();
        new UserList( home.getPath() ).addUser( "alice", "pw" );
        File cfg = new File( home, "JMailSrv.cfg" );
        FileWriter writer = new FileWriter( cfg );
        // The SMTP.server, DNServer and JDBC keys are present but empty, while the Home holds the
        // user alice.
        writer.write( "Home=" + home.getPath().replace( '\\', '/' ) + "\nLocalDomain=example.test\nSMTP.server=\nDNServer=\n"
                    + "User.admin=admin\nUser.unknown=admin\nJDBC.driver=\nJDBC.URL=\n" );
        writer.close();

        ConfigurationManager cm = new ConfigurationManager( cfg.getPath() );
        Settings settings = cm.getSettings();
        SettingsPanel panel = new SettingsPanel( settings, false, null );
        // The first column of the POP table must report String as its class.
        assertEquals( String.class, panel.jPOPTable.getModel().getColumnClass( 0 ) );
        panel.jtxtfldUsername.setText( "dave" );
        panel.jtxtfldMailUserPwd.setText( "secret" );
        panel.jtxtfldAliasList.setText( "d;davey" );
        panel.jbtnAddUser_actionPerformed( null );
        // Selecting a row and then clearing the selection must leave all three user fields empty.
        panel.jUserTable.setRowSelectionInterval( 0, 0 );
        panel.jUserTable.clearSelection();
        assertEquals( "", panel.jtxtfldUsername.getText() + panel.jtxtfldMailUserPwd.getText() + panel.jtxtfldAliasList.getText() );
        // Row 0 is alice, so removing it leaves dave as the one user. The fields must be empty
        // again after the removal.
        panel.jUserTable.setRowSelectionInterval( 0, 0 );
        panel.jbtnRemoveUser_actionPerformed( null );
        assertEquals( "", panel.jtxtfldUsername.getText() + panel.jtxtfldMailUserPwd.getText() + panel.jtxtfldAliasList.getText() );
        for( int i = 0; i < 2; i++ )
        {
            panel.jtxtfldPOPServerName.setText( "pop" + i + ".far.test" );
            panel.jtxtfldPOPUsername.setText( "u" );
            panel.jtxtfldPOPUserPwd.setText( "p" );
            panel.jtxtfldPOPServerPort.setText( "1110" );
            panel.jbtnAddPOPAccount_actionPerformed( null );
        }
        assertEquals( 1, panel.jUserTable.getRowCount() );
        assertEquals( 2, panel.jPOPTable.getRowCount() );

        cm.setSettings( settings, true );

        Settings saved = new ConfigurationManager( cfg.getPath() ).getSettings();
        assertEquals( 1, saved.getUserList().size() );
        UserAndAlias user = (UserAndAlias) saved.getUserList().elementAt( 0 );
        assertEquals( "dave secret d;davey", user.getUserName() + " " + user.getPassword() + " " + user.getAliasList() );
        // A POP account is saved as "server;user;password;port". Element 1 is the second account
        // added, pop1.
        assertEquals( "pop1.far.test;u;p;1110", saved.getRemotePopAccounts().elementAt( 1 ) );

        // A port that is not a number must make OK refuse to save and show a dialog titled
        // "Settings not saved".
        panel.jtxtfldSMTPLocalPort.setText( "smtp" );
        SwingUtilities.invokeLater( () -> panel.jbtnOK_actionPerformed( null ) );
        Dialog message = null;
        // The loop polls up to 50 times at 100 ms, 5 seconds in all, for a showing Dialog with
        // that title.
        for( int i = 0; i < 50 && message == null; i++ )
        {
            Thread.sleep( 100 );
            for( Window window : Window.getWindows() )
                if( window.isShowing() && window instanceof Dialog && "Settings not saved".equals( ( (Dialog) window ).getTitle() ) )
                    message = (Dialog) window;
        }
        assertTrue( message != null );
        // Disposing of the dialog closes it so it does not stay open after the test.
        message.dispose();
    }
}
