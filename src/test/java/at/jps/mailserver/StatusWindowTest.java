/*
 * Starts the whole MailServer inside the test JVM with ShowStatusWindow=true. It closes the
 * StatusFrame singleton with a window-closing event and shows it again, then checks that a mail
 * received by SMTP still updates it. The fields are found by their index in the content pane, so a
 * change of layout breaks the lookups.
 */
package at.jps.mailserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.jps.mailserver.gui.StatusFrame;

import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Needs a display (.ci/run starts Xvfb). */
class StatusWindowTest
{
    /** The status window of a server, hidden and shown again, still counts the mail in and lists the transactions. */
    @Test
    void statusWindowShownAgainStillUpdates() throws Exception
    {
        File dir = TestServer.newServerDir( "LocalDomain=example.test\nPOP3.localPort=2671\nSMTP.localPort=2672\nShowStatusWindow=true\n",
                                            "alice", "pw" );
        MailServer.startServer( new File( dir, "JMailSrv.cfg" ).getPath() );
        StatusFrame frame = StatusFrame.getInstance();
        // The closing event is delivered as if the user closed the window. The same instance must
        // keep receiving updates once it is shown again.
        frame.dispatchEvent( new WindowEvent( frame, WindowEvent.WINDOW_CLOSING ) );
        StatusFrame.showStatusWindow( true );

        String reply = TestServer.talk( 2672, "HELO c", "MAIL FROM: <bob@foreign.test>", "RCPT TO: <alice>", "DATA", "hi", ".", "QUIT" );
        assertTrue( reply.contains( "250 message accepted" ), reply );
        // There is no file to wait for, so the pause lets the server update the window first.
        Thread.sleep( 500 );
        // Component 2 must be a JTextField holding the count of incoming mail, here "1".
        assertEquals( "1", ( (JTextField) frame.getContentPane().getComponent( 2 ) ).getText() );
        JTextArea lines = (JTextArea) ( (JScrollPane) frame.getContentPane().getComponent( 0 ) ).getViewport().getView();
        assertTrue( lines.getText().contains( ", received, bob@foreign.test, alice" ), lines.getText() );
    }
}
