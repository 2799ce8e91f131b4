/*
 * Shows the status window of the running mail server: counters for incoming and outgoing mail, a
 * text area that collects transmitted message lines, read-only checkboxes for the sender and
 * fetcher daemons, and a menu that toggles performance monitor windows. The frame gets its data by
 * registering as a listener with the MailStatistic and ErrorReporter instances in its constructor.
 * Closing or hiding the frame unregisters both listeners, and showStatusWindow registers them
 * again before making it visible. Building the frame also shows it at once, places it at the lower
 * right of the screen and opens a timed about dialog.
 */
package at.jps.mailserver.gui;

import at.jps.mailserver.ErrorReporter;
import at.jps.mailserver.MailStatistic;
import at.jps.mailserver.MailStatisticsListener;
import at.jps.mailserver.TXMsgListener;
import at.jps.mailserver.gui.performance.BusyMonitorWindow;
import at.jps.mailserver.gui.performance.MemoryMonitorWindow;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class StatusFrame extends JFrame implements MailStatisticsListener,TXMsgListener {
    private JTextField jtxtfldMailIn = new JTextField();
    private JLabel jLabel2 = new JLabel();
    private JTextField jtxtfldMailOut = new JTextField();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JTextArea jTextArea = new JTextArea();
    // lazily created singleton instance
    static StatusFrame instance = null;
    JMenu jMenu1 = new JMenu();
    JMenu jMenu2 = new JMenu();
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenuItem jmnuExit = new JMenuItem();
    JCheckBoxMenuItem jmnuBusyMon = new JCheckBoxMenuItem();
    JCheckBoxMenuItem jmnuMemMon = new JCheckBoxMenuItem();
    /**
     * Each monitor window is created on its first toggle and then reused; the matching flag
     * records whether it should currently be shown.
     */
    BusyMonitorWindow bmw = null;
    MemoryMonitorWindow mmw = null;
    boolean bmw_visible = false;
    boolean mmw_visible = false;

    JLabel jLabel3 = new JLabel();
    JCheckBox jchkbxSender = new JCheckBox();
    JCheckBox jchkbxFetcher = new JCheckBox();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    
    public StatusFrame () { 
	MailStatistic.getInstance().addListener(this);
	ErrorReporter.getInstance().setTXMsgListener(this);
	try {
	    jbInit();
	} catch(Exception e) {
	    e.printStackTrace();
	}
    }
    
    public static StatusFrame getInstance() {
	if (instance == null)
	    instance = new StatusFrame();
	return instance;
    }
    
    private void jbInit() throws Exception {
	getContentPane().setLayout(gridBagLayout1);
	// The counter fields have no border and cannot be edited, so they read like labels, and they
	// show 0 until the first statistic event.
	jtxtfldMailIn.setBorder(null);
	jtxtfldMailIn.setToolTipText("mail traffic");
	jtxtfldMailIn.setEditable(false);
	jtxtfldMailIn.setText("0");
	jtxtfldMailIn.setHorizontalAlignment(SwingConstants.RIGHT);
	jLabel2.setText("Mail out:");
	jtxtfldMailOut.setBorder(null);
	jtxtfldMailOut.setToolTipText("mail traffic");
	jtxtfldMailOut.setEditable(false);
	jtxtfldMailOut.setText("0");
	jtxtfldMailOut.setHorizontalAlignment(SwingConstants.RIGHT);
	this.setJMenuBar(jMenuBar1);
	this.setResizable(false);
	this.setTitle("Java Mail Server Status");
	this.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
	        this_windowClosing(e);
	    }
	    
	});
	jMenu1.setText("File");
	jMenu2.setText("Performance");
	// This item only hides the frame and unregisters its listeners; the application keeps running.
	jmnuExit.setText("hide");
	jmnuExit.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	        jmnuExit_actionPerformed(e);
	    }
	});
	jmnuBusyMon.setText("BusyMonitor");
	jmnuBusyMon.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	        jmnuBusyMon_actionPerformed(e);
	    }
	});
	jmnuMemMon.setText("MemoryMonitor");
	jmnuMemMon.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	        jmnuMemMon_actionPerformed(e);
	    }
	});
	jTextArea.setEditable(false);
	
	jLabel3.setText("Mail in:");
	jchkbxSender.setToolTipText("if checked outgoing mail will be delivered as soon as it arives");
	jchkbxSender.setText("Sender daemon running");
	jchkbxSender.setActionCommand("jchkbxSender");
	jchkbxFetcher.setActionCommand("jchkbxFetcher");
	jchkbxFetcher.setText("Fetcher daemon running");
	jchkbxFetcher.setToolTipText("if checked outgoing mail will becollected from one or more remote POP accounts");
	// Row 0 holds the Mail in label, its counter and the sender checkbox; row 1 holds the Mail out
	// label, its counter and the fetcher checkbox; row 2 is the message area across all three
	// columns, padded by 457 by 105 so it is the largest element.
	getContentPane().add(jScrollPane1,  new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0
	    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 6, 6, 8), 457, 105));
	jScrollPane1.getViewport().add(jTextArea, null);
	getContentPane().add(jLabel2,  new GridBagConstraints(0, 1, 1, 1
	    ,0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 7));
	getContentPane().add(jtxtfldMailIn,  new GridBagConstraints(1, 0, 1, 1
	    ,1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 33, 0));
	getContentPane().add(jtxtfldMailOut,  new GridBagConstraints(1, 1, 1, 1
	    ,1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 0, 0, 0), 33, 0));
	getContentPane().add(jLabel3,  new GridBagConstraints(0, 0, 1, 1
	    ,0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 6, 0, 6), 0, 7));
	getContentPane().add(jchkbxSender,  new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
	    ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 17, 0, 202), 0, 0));
	getContentPane().add(jchkbxFetcher,  new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
	    ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 17, 0, 201), 0, 0));
	jMenu1.add(jmnuExit);
	jMenu2.add(jmnuBusyMon);
	jMenu2.add(jmnuMemMon);
	jMenuBar1.add(jMenu1);
	jMenuBar1.add(jMenu2);
	
	// pack must run first so that the preferred size used for placement below reflects the
	// laid-out components.
	this.pack();
	// place frame @ lower right corner
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension win = this.getPreferredSize();
	// Subtracting the window size from the screen size puts the window's bottom-right corner at
	// the screen's bottom-right; a 1024x768 screen and a 500x250 window give location (524, 518).
	this.setLocation(screen.width - win.width, screen.height - win.height);

	this.setIconImage((new ImageIcon(getClass().getResource("images/mailserver.gif"), "Mailserver Icon")).getImage()); 
	this.setVisible(true);

	HelpAboutDialog.showTimedDialog(this, "About Java Mailserver", false, 5);
	
	// This is the only caller, so the checkboxes show the daemon state as it was when the frame
	// was built.
	updateDaemonStatus();
    }
    
    private void updateDaemonStatus() {
	jchkbxSender.setSelected(MailStatistic.getInstance().getConfiguration().isSenderRunning());
	jchkbxFetcher.setSelected(MailStatistic.getInstance().getConfiguration().isFetcherRunning());
	// Disabled so the user cannot toggle them; they only report state.
	jchkbxSender.setEnabled(false);
	jchkbxFetcher.setEnabled(false);
	
    }


    /**
     * Size changes are part of the listener interface but are not shown in this frame.
     */
    public void outgoingMailSizeChanged(long newValue) {
    }
    public void incomingMailSizeChanged(long newValue) {
    }
    public void outgoingMailAmountChanged(long newValue) {
	jtxtfldMailOut.setText(Long.toString(newValue));
    }
    public void incomingMailAmountChanged(long newValue) {
	jtxtfldMailIn.setText(Long.toString(newValue));
    }
    
    /**
     * The text is appended as given, so any line break must already be in txMSG.
     */
    public void lineAdded(String txMSG) {
	jTextArea.append(txMSG);
    }
    
    public static void showStatusWindow(boolean visible) {
	// hiding removed the listeners: showing registers them again, once
	if (visible) {
	    // Removing first keeps the frame from being registered twice if it was never hidden. On
	    // first use, getInstance builds the frame, which registers and shows it.
	    MailStatistic.getInstance().removeListener(getInstance());
	    MailStatistic.getInstance().addListener(getInstance());
	    ErrorReporter.getInstance().setTXMsgListener(getInstance());
	}
	StatusFrame.getInstance().setVisible(visible);
    }  
    
    /**
     * The frame is hidden, not disposed, so the single instance and its collected text stay for
     * the next showStatusWindow(true).
     */
    void this_windowClosing(WindowEvent e) {
	MailStatistic.getInstance().removeListener(this);
	ErrorReporter.getInstance().removeTXMsgListener();
	this.setVisible(false);
    }
    
    void jmnuBusyMon_actionPerformed(ActionEvent e) {
	// The flag is flipped here and copied into the menu checkbox, so the menu tick and the
	// window's visibility stay in step.
	bmw_visible = !bmw_visible;
	jmnuBusyMon.setSelected(bmw_visible);
	if (bmw == null)
	    bmw = new BusyMonitorWindow(this);
	// The same window object is kept whether it is shown or hidden.
	if (bmw_visible)
	    bmw.show();
	else  
	    bmw.setVisible(false);
    }
    
    void jmnuMemMon_actionPerformed(ActionEvent e) { 
	mmw_visible = !mmw_visible;
	jmnuMemMon.setSelected(mmw_visible);
	if (mmw == null)
	    mmw = new MemoryMonitorWindow(this);
	if (mmw_visible)
	    mmw.show();
	else  
	    mmw.setVisible(false);
    }
    
    void jmnuExit_actionPerformed(ActionEvent e) {
	// Passing null works because the closing handler never reads its event argument.
	this_windowClosing(null);
    }
    
    public static void main(String[] args) {
	// Builds a frame without getInstance, so the static instance stays unset.
	new StatusFrame();
    }
    
}
