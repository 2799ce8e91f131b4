/*
 * Builds the startup banner that command-line tools print: a row of asterisks, several fixed text
 * lines, the given tool name and a closing row, each ended with the platform's line separator.
 */
package at.jps.mailserver;

public class Version {
    public static String getVersion(String toolName) {

	// The capacity of 200 is only a starting size; the buffer grows if the banner is longer.
	StringBuffer sb = new StringBuffer(200);
	sb.append(
		"************************************************************");
	sb.append(System.getProperty("line.separator"));
	sb.append("Java MailServer Version 0.99.t");
	sb.append(System.getProperty("line.separator"));
	sb.append("Jane Doe - Sample Works 2000-2004");
	sb.append(System.getProperty("line.separator"));
	sb.append("original coding done by Acme Coders 1998");
	sb.append(System.getProperty("line.separator"));
	sb.append("made available to the general public under the GNU GPL");
	sb.append(System.getProperty("line.separator"));
	sb.append("Current tool: ").append(toolName);
	sb.append(System.getProperty("line.separator"));
	sb.append(
		"************************************************************");
	return sb.toString();
    }
}
