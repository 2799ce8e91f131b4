/*
 * Opens a window for editing mail server settings, either through a live remote admin interface or
 * through a local configuration file. main picks the source from the arguments: with -f it uses
 * the named file; otherwise it tries a remote connection to the named host and falls back to a
 * file if that lookup throws. The constructor loads a Settings object from whichever source is
 * present, registers itself as its observer and shows a SettingsPanel. Each later change
 * notification from the Settings goes through update and is written back to the same source.
 */
package at.jps.mailserver.gui;

import at.jps.mailserver.ConfigurationManager;
import at.jps.mailserver.MailServerAdmin;
import at.jps.mailserver.MailServerAdminImpl;
import at.jps.mailserver.Settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SettingsFrame extends JFrame implements Observer { 

    MailServerAdmin ivMsAdmin =  null;
    ConfigurationManager ivConfigurationManager =  null;

    /** Construct the frame */
    public SettingsFrame(MailServerAdmin MSA, ConfigurationManager CM ){  
	
	HelpAboutDialog.showTimedDialog(this, "About Java Mailserver", false, 5);
	
	boolean LiveConnection = false;
	 ivMsAdmin =  MSA;
	 ivConfigurationManager = CM;
	 Settings settings = null;
	 String frmTitle = "Java Mailserver Settings";
	
	// A null admin means file mode, so the ConfigurationManager must be non-null here or this line
	// throws.
	if (ivMsAdmin == null) {
	    settings = ivConfigurationManager.getSettings();
	} else {
	    try {
		settings = ivMsAdmin.getSettings();
		LiveConnection = true;
		
	    } catch (RemoteException x_r) {
		System.err.println ("Remote Exception: " + x_r);
	    }
	    // The LIVE suffix is added whenever an admin was passed; if getSettings threw, settings is
	    // still null and the process exits below.
	    frmTitle = frmTitle + " -- LIVE";
	}
	
	if (settings == null) {
	    System.err.println ("Error retrieving Settings -- aborting\n");
	    // No window can be built without settings, so the whole JVM stops with status -1.
	    System.exit(-1);
	}

	setIconImage((new ImageIcon(getClass().getResource("images/mailserver.gif"), "Mailserver Icon")).getImage()); 
	this.setTitle(frmTitle);
	// observer model
	settings.addObserver(this);

	getContentPane().add(new SettingsPanel(settings, LiveConnection, ivMsAdmin));
	pack();
	show();
	HelpAboutDialog.centerWindow(this);
   }

    // update method for observer
    public void update(Observable o, Object arg) {
		// The changed settings go back to the source the frame was built with. A false result from
		// the file manager becomes an exception, so both paths end in the same error dialog.
		try {
		    if ( ivConfigurationManager == null)
		      ivMsAdmin.setSettings((Settings) o);
		     else if (!ivConfigurationManager.setSettings((Settings) o, true))
			 throw new Exception("the configuration file or the user list could not be written");
		} catch (Exception  x_r) {
	    System.err.println ("Update failed\n");
	    JOptionPane.showMessageDialog(this, "The settings were not saved: " + x_r.getMessage(), "Update failed", JOptionPane.ERROR_MESSAGE);
		}
	}
	
    private static void printHelp() {
	System.out.println(" Java Mailserver Configuration Tool -- Copyright Jane Doe 1999 \n made available to the public under the GPL licence");
	System.out.println("\nCmdLineOptions: -f .\\JMailSrv.cfg <- this modifies the static cfg file");
	System.out.println("                  -c computername    <- this can be used to dynamically modify settings \n\n");
	
    }	    
    
    public static void main(String[] args) {
	if (args.length < 2) {
	    printHelp();
	    return;
	}
	try {
	    MailServerAdmin MSA = null;
	    ConfigurationManager CM = null;
	    
	    String name = args[1];
	    
	    if (!args[0].equalsIgnoreCase("-f")) {
		String computername = (name != null) ? name : "localhost";
		
		try {
		    MSA =MailServerAdminImpl.getRemoteInstance(computername);
		} catch (RemoteException x_r) {
		    System.err.println ("no live connection available using static file instead\n");
		    // Clearing name makes the fallback below open the default configuration file instead
		    // of treating the host name as a file name.
		    name = null;
		}
		
	    }
	    
	    if (MSA == null)
		CM = new ConfigurationManager((name != null) ? name : ConfigurationManager.getDefaultCFGFilename());
	    
	    SettingsFrame SF = new SettingsFrame(MSA, CM);
	    SF.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    System.exit(0);
		}
	    });
	    
	} catch (Exception x) {
	    System.err.println ("Exception happened in SettingsFrame = " + x);
	}
    }

public SettingsFrame() {
    try {
        jbInit();
    }
    catch(Exception e) {
        e.printStackTrace();
    }
}
private void jbInit() throws Exception {
}
}
