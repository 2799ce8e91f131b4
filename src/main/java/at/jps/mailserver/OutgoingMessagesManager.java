package at.jps.mailserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class is responsible for maintaining a list
 * of Messages, which have not yet successfully been
 * sent.
 * Each MessageInfo must have a reference to a
 * outgoing MailMessage. If not exists, than
 * the Record must be removed.
 */

class OutgoingMessagesManager {

	private static final String FILENAME = "jms.omi";

	// only one allowed to exist
	private static OutgoingMessagesManager cvInstance;

	private Vector ivMessagesToSend;

	private ConfigurationManager ivConfigurationManager;

	/*
	 * private constructor.
	 */

	private OutgoingMessagesManager(ConfigurationManager configurationManager) {
		updateCFG(configurationManager);

		initialize();

		// Runs at the end of construction, so the sender sees the list already loaded.
		if (ivConfigurationManager.isSenderRunning()) {
			triggerProcessing();
		} else {
			ErrorReporter.getInstance().writeSenderMsg("Outgoing Mail ! but no sender : " + ivMessagesToSend.size());
		}

	} // constructor

	public void triggerProcessing() {
		if (ivMessagesToSend.size() > 0) {
			ivConfigurationManager.getSender().processMail();
			ErrorReporter.getInstance().writeSenderMsg("Outgoing Mail ! sender triggered : " + ivMessagesToSend.size());
		}
	}

	/*
	 * gets the instance of class.
	 */

	public static OutgoingMessagesManager getInstance(ConfigurationManager configurationManager) {
		// Not synchronized, so two threads could each build an instance. A later call's
		// configuration argument is ignored.
		if (cvInstance == null) {
			cvInstance = new OutgoingMessagesManager(configurationManager);
		}
		return cvInstance;
	}

	private final ConfigurationManager getConfiguration() {
		return ivConfigurationManager;
	}

	public void updateCFG(ConfigurationManager configurationManager) {
		ivConfigurationManager = configurationManager;
	}

	/*
	 * Read serialized vector from file if exists.
	 */

	private void initialize() {

		// Loads the gzip-serialized list and keeps only entries whose message still exists in the
		// handler. The validated list is not written back here.
		String filename = getConfiguration().getHome() + File.separator + FILENAME;

		File fileTest = new File(filename);

		// The isFile test adds nothing, since a missing path also fails isFile.
		if (!fileTest.isFile() && !fileTest.exists()) { // not yet created
			ivMessagesToSend = new Vector();
		} else // Already have information stored.
			{
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(filename)));
				ivMessagesToSend = (Vector) in.readObject();
			} catch (Exception x) {
				ErrorReporter.getInstance().writeSenderMsg(
					"MessageInformationfile <" + filename + "> could not be read: " + x.toString());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception x) {
					}
				}
			}

			// unreadable file: start with an empty list
			if (ivMessagesToSend == null)
				ivMessagesToSend = new Vector();

			Vector validatedEntries = new Vector(100);

			MessageHandler messagehandler = ivConfigurationManager.getMessageHandler();

			for (int i = 0; i < ivMessagesToSend.size(); i++) {

				MessageInfo messageInfo = (MessageInfo) ivMessagesToSend.get(i);

				if (messagehandler.existsMessage(messageInfo.getMessageId()))
					validatedEntries.add(messageInfo);
				else
					ErrorReporter.getInstance().writeSenderMsg(
						"Outgoing Mail Information discarted : " + messageInfo.getMessageId());
			}
			ivMessagesToSend = validatedEntries;
		}
	}

	/*
	 * add a messageinfo and save the list information to a file.
	 */

	void addMessage(String messageId, Vector receivers) {

		ivMessagesToSend.add(new MessageInfo(messageId, receivers));

		saveInformation();
	}

	/**
	 * Does not persist the change. It is written on the next add or getMessages call.
	 */
	void removeMessage(MessageInfo messageInfo) {
		ivMessagesToSend.removeElement(messageInfo);
	}

	/*
	 * return a reference to all message infos.
	 */

	Vector getMessages() {
		saveInformation(); // any changes of dates

		return ivMessagesToSend;
	}

	void saveInformation() {
		String filename = getConfiguration().getHome() + File.separator + FILENAME;
		ObjectOutputStream out = null;
		try {
			// Overwrites the file in place, so a failure partway through leaves a truncated file,
			// which the next startup reads as an empty list.
			out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(filename)));
			out.writeObject(ivMessagesToSend);
		} catch (Exception x) {
			ErrorReporter.getInstance().writeSenderMsg(
				"MessagaeInformationfile <" + filename + "> could not be written: " + x.toString());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception x) {
			}
		}
	}

} // OutgoingMessageManager
