/*
 * Shows the version text for "Mailserver" in a read-only text area centered on the screen, and
 * closes it through a one-shot Swing timer after the given number of seconds.
 */
package at.jps.mailserver.gui;

import at.jps.mailserver.Version;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.Timer;

/**
 * Shows the version and copyright text and closes itself after some seconds.
 */
public class HelpAboutDialog extends JDialog {

    private HelpAboutDialog(Frame owner, String title, boolean modal) {
	super(owner, title, modal);
	JTextArea text = new JTextArea(Version.getVersion("Mailserver"));
	text.setEditable(false);
	getContentPane().add(text);
	pack();
	// Centering comes after pack, because getSize is only valid once the size is set.
	centerWindow(this);
    }

    public static void showTimedDialog(Frame owner, String title, boolean modal, int seconds) {
	final HelpAboutDialog dialog = new HelpAboutDialog(owner, title, modal);
	// Seconds are turned into milliseconds: 5 gives 5000.
	Timer timer = new Timer(seconds * 1000, new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	        dialog.dispose();
	    }
	});
	timer.setRepeats(false);
	// The timer starts before setVisible, because a modal setVisible blocks until the dialog is
	// disposed, which the timer then does.
	timer.start();
	dialog.setVisible(true);
    }

    public static void centerWindow(Window window) {
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension win = window.getSize();
	// For example, a 1920-pixel-wide screen and a 400-pixel-wide window give x = 760.
	window.setLocation((screen.width - win.width) / 2, (screen.height - win.height) / 2);
    }
}
