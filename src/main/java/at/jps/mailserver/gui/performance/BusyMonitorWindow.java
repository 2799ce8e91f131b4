package at.jps.mailserver.gui.performance;

import java.awt.Frame;
import java.lang.management.ManagementFactory;

import com.sun.management.OperatingSystemMXBean;

/**
 * Shows the process CPU load and the number of live threads, refreshed once a second while shown.
 */
public class BusyMonitorWindow extends MonitorWindow {

    public BusyMonitorWindow(Frame owner) {
	super(owner, "BusyMonitor");
    }

    String getFigures() {
	OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	// getProcessCpuLoad gives a fraction from 0 to 1, or a negative value when unavailable, which
	// max turns into 0. For example, 0.237 shows 24 %.
	return "CPU load " + Math.round(Math.max(0, os.getProcessCpuLoad()) * 100) + " %, threads "
	    + ManagementFactory.getThreadMXBean().getThreadCount();
    }
}
