/*
 * Stores each mailbox as a directory under the configured home, with one file per message named by
 * a random number and ending in ".msg". Before saving, the user name passes a path check, then an
 * unused filename is picked. The file gets either a given string or a copy of a spooled temp file.
 * When external recipients are given, a sender and recipient header comes first and the message is
 * registered with the outgoing messages manager. Listing returns IDs that are full file paths,
 * which getNextMessage later opens and deleteMessage removes.
 */
package at.jps.mailserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/**
 * File based implementation of the MessageHandler.
 */

class MessageHandlerFile extends MessageHandlerImpl implements MessageHandler, CFGUpdateable {

	private ConfigurationManager ivConfigurationManager;

	private final ConfigurationManager getConfiguration() {
		return ivConfigurationManager;
	}

	public final void updateCFG(ConfigurationManager configurationManager) {
		ivConfigurationManager = configurationManager;
	}

	MessageHandlerFile(ConfigurationManager configurationManager) {

		updateCFG(configurationManager);
	}

	public boolean isConnected() {
		return true;
	}

	public void initialize() {
		// nothing
	}

	/**
	 * Resolves the mailbox directory and throws if the user name's canonical path leaves the home
	 * directory. For example, home /mail and user "../etc" resolve to /etc, which lacks the prefix
	 * "/mail/". Callers use it only as this check and build their own paths.
	 */
	private File getUserDirectory(String user) throws IOException {
		File home = new File(getConfiguration().getHome() + File.separator);
		File dir = new File(getConfiguration().getHome() + File.separator + user);
		String homePath = home.getCanonicalPath();
		// The trailing separator keeps a sibling such as /mailbox from counting as inside /mail.
		if (!homePath.endsWith(File.separator))
			homePath = homePath + File.separator;
		if (!dir.getCanonicalPath().startsWith(homePath))
			throw new IOException("Mailbox outside of mail home: " + user);
		return dir;
	}

	/**
	 * directory must end with a separator. The directory is created on demand, then random
	 * names are drawn until one is unused. Only 65536 names exist per directory, so a nearly full
	 * directory loops longer.
	 */
	String getMessageFilename(String directory) {
		File file = new File(directory);

		if (!file.exists()) // not yet created
			{
			file.mkdirs();
			//created
			writeToLog("MessageHandlerFile Created directories = " + file.toString());
		}

		String filename = ""; // will ensure that filename not exists

		for (boolean again = true; again;) {
			// The mask keeps the low 16 bits, so any draw, negative included, gives 0 to 65535;
			// for example, -1 becomes "65535.msg".
			filename = directory + Integer.toString((new Random()).nextInt() & 0xffff) + ".msg";
			file = new File(filename);
			again = file.exists();
		}
		return filename;
	}

	public void saveMessage(String user, String message) {
		super.saveMessage(user, message);
		try {
			// Called only for its exception: a name outside home sends the save into the catch
			// below.
			getUserDirectory(user);
			String messageFilename = getConfiguration().getHome() + File.separator + user + File.separator;
			messageFilename = getMessageFilename(messageFilename);
			writeMessage(messageFilename, message);
		}
		catch (Exception x) {
			handleException(x);
		}

	}

	public void saveMessage(String tempFilename, String user, String sender, Vector externalUsers) {
		super.saveMessage(tempFilename, user, null);

		try {

			getUserDirectory(user);
			String messageFilename = getConfiguration().getHome() + File.separator + user + File.separator;
			messageFilename = getMessageFilename(messageFilename);

			// The reader is opened first, so a missing temp file fails before the target file is
			// created.
			BufferedReader reader = new BufferedReader(new FileReader(tempFilename));
			BufferedWriter writer = new BufferedWriter(new FileWriter(messageFilename));

			if (externalUsers != null && externalUsers.size() > 0) {

				// The ID registered below is the bare file name, so "/mail/out/1234.msg" gives
				// "1234"; existsMessage rebuilds the full path from such an ID.
				int separatorIndex = messageFilename.lastIndexOf(File.separatorChar);
				int dotIndex = messageFilename.lastIndexOf('.');

				if (separatorIndex == -1)
					separatorIndex = 0; // not found

				// dotIndex is the dot of ".msg", which getMessageFilename always appends, so it lies
				// after separatorIndex.
				String filenameOnly = messageFilename.substring(separatorIndex + 1, dotIndex); // without path, ".msg", without sep.
				//this is the messageid without user

						getConfiguration().getMessagesManager().addMessage(filenameOnly, externalUsers);

						// The header is an optional sender line, then one line holding every
						// external recipient appended as is, with nothing between them.
						Iterator iter = externalUsers.iterator();
						String header = "";
						if (sender != null)
							header = header + sender + "\n";

						while (iter.hasNext())
							header = header + iter.next();

						header = header + "\n";
						writer.write(header, 0, header.length());

			}

			try {
				String line = null;
				do {
					// readLine drops the line terminator, so each line is rewritten with a single
					// "\n" whatever the temp file used.
					line = reader.readLine();
					if (line != null) {
						line = line + "\n";
						writer.write(line, 0, line.length());
					}
				} while (line != null);
			}
			catch (Throwable t) {
				// keep no part of the message
				writer.close();
				// Set to null so the finally block does not flush or close it again; the partial
				// file is then deleted and the error goes to the outer catch, which only logs it.
				writer = null;
				new File(messageFilename).delete();
				throw t;
			}
			finally {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
				if (reader != null)
					reader.close();
			}

		}
		catch (Exception x) {
			handleException(x);
		}

	}

	/**
	 * Builds the ID as the full path inside the outgoing queue without checking that the file
	 * exists; for a missing file, File.length gives 0.
	 */
	public final MailMessage getOutgoingMessage(String messageId) {
		String filename =
			getConfiguration().getHome()
				+ File.separator
				+ Sender.getOutgoingMailQueueName()
				+ File.separator
				+ messageId
				+ ".msg";

		File file = new File(filename);
		MailMessage message = new MailMessage();
		message.setID(filename);
		message.setSize(file.length());
		return message;
	}

	public final MailMessage[] getMessages(String user) {

		try {
			// A user name that fails the path check yields null, the same result as a new, empty
			// mailbox.
			getUserDirectory(user);
		}
		catch (IOException x) {
			handleException(x);
			return null;
		}

		// create dir if not exists
		File dir = new File(getConfiguration().getHome(), user);
		if (!dir.exists()) // not yet created
			{
			dir.mkdirs();
			//created
			writeToLog("MessageHandlerFile Created directories = " + dir.toString());
			return null;
		}

		// Every entry in the directory counts as a message whatever its name, and each ID is the
		// full path that getNextMessage opens and deleteMessage removes.
		MailMessage[] messages = new MailMessage[dir.list().length];

		for (int i = 0; i < dir.list().length; i++) {

			File file =
				new File(getConfiguration().getHome() + File.separator + user, dir.list()[i]);

			messages[i] = new MailMessage();
			messages[i].setID(
				getConfiguration().getHome()
					+ File.separator
					+ user
					+ File.separator
					+ dir
					.list()
					[i]);
			messages[i].setSize(file.length());
		}
		return messages;
	}

	public boolean getNextMessage(MailMessage message) {

		// An already fetched message keeps its reader and reports success without reopening the
		// file.
		if (message != null && message.isFetched())
			return true;

		FileInputStream fileinputstream = null;
		BufferedReader bufferedreader = null;
		boolean msgOK = false;

		try {
			if (message != null && (!message.isFetched())) {
				// The ID must be a file path String, as getMessages and getOutgoingMessage set it;
				// the reader stays open inside the message for the caller.
				fileinputstream = new FileInputStream((String) message.getID());
				bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
				message.setReader(bufferedreader);
				msgOK = true;
			}

		}
		catch (Exception x) {
			handleException(x);
		}

		return msgOK;
	}

	public long getNrOfMessages(String user) {
		try {
			getUserDirectory(user);
		}
		catch (IOException x) {
			handleException(x);
			return 0;
		}
		File file = new File(getConfiguration().getHome(), user);
		if (!file.exists()) { // not yet created
			file.mkdirs();
			//created
			writeToLog("MessageHandlerFile Created directories = " + file.toString());
		}
		// A missing mailbox is created first, so a new user counts 0; a failed path check also
		// gives 0.
		return file.list().length;
	}

	/**
	 * Writes the message followed by the platform line separator, replacing any existing file;
	 * errors propagate to saveMessage.
	 */
	private static final void writeMessage(String filename, String message) throws Exception {

		FileOutputStream fileoutputstream = null;
		PrintWriter printwriter = null;

		try {
			fileoutputstream = new FileOutputStream(filename);
			printwriter = new PrintWriter(fileoutputstream);
			printwriter.println(message);
			printwriter.flush();
		}
		catch (Exception x) {
			throw x;
		}
		finally {
			if (printwriter != null)
				printwriter.close();
			if (fileoutputstream != null)
				fileoutputstream.close();
		}
	}

	public final void deleteMessage(String messageId) {
		try {
			File file = new File(messageId);
			// The ID is used directly as a file path, and a failed delete is only logged.
			boolean rc = file.delete();
			if (rc == false)
				writeToLog("MessageHandler failed to delete file : " + file.getAbsolutePath());
		}
		catch (Exception x) {
			handleException(x);
		}
	}

	public final void deleteMessage(MailMessage message) {
		deleteMessage((String) message.getID());
	}

	public boolean existsMessage(String messageId) {

		boolean valid = false;
		try {
			String filename =
				getConfiguration().getHome()
					+ File.separator
					+ Sender.getOutgoingMailQueueName()
					+ File.separator
					+ messageId
					+ ".msg";
			File file = new File(filename);
			// Only the outgoing queue is checked, and any exception leaves the result false.
			valid = file.isFile();
		}
		catch (Exception x) {
		}
		return valid;
	} //existsMessage
}
