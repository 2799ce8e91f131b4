package at.jps.mailserver.gui.performance;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A small window owned by a frame that shows one line of figures, refreshed once a second while
 * shown.
 */
abstract class MonitorWindow extends JDialog implements ActionListener {
    private JLabel jLabel = new JLabel();
    /**
     * Ticks every 1000 ms on the event thread and keeps running while the window is hidden.
     */
    private Timer timer = new Timer(1000, this);

    MonitorWindow(Frame owner, String title) {
	super(owner, title, false);
	getContentPane().add(jLabel);
	// A null event fills the label before pack, so the window is sized to the text.
	actionPerformed(null);
	pack();
	timer.start();
    }

    abstract String getFigures();

    public void actionPerformed(ActionEvent e) {
	// Timer ticks skip the refresh while hidden; the direct call from the constructor always runs.
	if (e != null && !isShowing()) return;
	jLabel.setText(" " + getFigures() + " ");
    }
}
