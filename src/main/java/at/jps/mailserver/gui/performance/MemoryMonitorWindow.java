package at.jps.mailserver.gui.performance;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Shows the JVM heap in use, total and maximum, refreshed once a second while shown.
 */
public class MemoryMonitorWindow extends JDialog implements ActionListener {
    private JLabel jLabel = new JLabel();
    private Timer timer = new Timer(1000, this);

    public MemoryMonitorWindow(Frame owner) {
	super(owner, "MemoryMonitor", false);
	getContentPane().add(jLabel);
	actionPerformed(null);
	pack();
	timer.start();
    }

    public void actionPerformed(ActionEvent e) {
	if (e != null && !isShowing()) return;
	Runtime rt = Runtime.getRuntime();
	long mb = 1024 * 1024;
	jLabel.setText(" heap used " + (rt.totalMemory() - rt.freeMemory()) / mb + " MB, total "
	    + rt.totalMemory() / mb + " MB, max " + rt.maxMemory() / mb + " MB ");
    }
}
