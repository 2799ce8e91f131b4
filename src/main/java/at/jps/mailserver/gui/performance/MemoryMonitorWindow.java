package at.jps.mailserver.gui.performance;

import java.awt.Frame;

/**
 * Shows the JVM heap in use, total and maximum, refreshed once a second while shown.
 */
public class MemoryMonitorWindow extends MonitorWindow {

    public MemoryMonitorWindow(Frame owner) {
	super(owner, "MemoryMonitor");
    }

    String getFigures() {
	Runtime rt = Runtime.getRuntime();
	long mb = 1024 * 1024;
	// Used is total minus free. Integer division truncates, so 1572863 bytes shows 1 MB.
	return "heap used " + (rt.totalMemory() - rt.freeMemory()) / mb + " MB, total "
	    + rt.totalMemory() / mb + " MB, max " + rt.maxMemory() / mb + " MB";
    }
}
