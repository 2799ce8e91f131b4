package at.jps.mailserver.gui.performance;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.management.ManagementFactory;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

import com.sun.management.OperatingSystemMXBean;

/**
 * Shows the process CPU load and the number of live threads, refreshed once a second while shown.
 */
public class BusyMonitorWindow extends JDialog implements ActionListener {
    private JLabel jLabel = new JLabel();
    private Timer timer = new Timer(1000, this);

    public BusyMonitorWindow(Frame owner) {
	super(owner, "BusyMonitor", false);
	getContentPane().add(jLabel);
	actionPerformed(null);
	pack();
	timer.start();
    }

    public void actionPerformed(ActionEvent e) {
	if (e != null && !isShowing()) return;
	OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	jLabel.setText(" CPU load " + Math.round(Math.max(0, os.getProcessCpuLoad()) * 100) + " %, threads "
	    + ManagementFactory.getThreadMXBean().getThreadCount() + " ");
    }
}
