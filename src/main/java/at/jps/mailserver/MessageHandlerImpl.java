/*
 * Holds the behaviour shared by the message stores. Both saveMessage variants count a mail in the
 * MailStatistic singleton: as outgoing when the user equals the outgoing queue name ignoring case,
 * otherwise as incoming. The logging helpers route text to the ErrorReporter, and subclasses
 * supply storage, listing, fetching and deletion.
 */
package at.jps.mailserver;

import java.io.File;
import java.util.Vector;

abstract class MessageHandlerImpl {

	abstract void initialize();

	void saveMessage(String tempFilename, String user, Vector externalUsers) {
		MailStatistic statistics = MailStatistic.getInstance();

		// Size here is the temp file's byte length, while the string variant below adds the
		// character count.
		File file = new File(tempFilename);
		if (Sender.getOutgoingMailQueueName().equalsIgnoreCase(user)) {
			statistics.setNrOfOutgoingMail(statistics.getNrOfOutgoingMail() + 1);
			statistics.setSizeOfOutgoingMail(statistics.getSizeOfOutgoingMail() + file.length());
		}
		else {
			statistics.setNrOfIncomingMail(statistics.getNrOfIncomingMail() + 1);
			statistics.setSizeOfIncomingMail(statistics.getSizeOfIncomingMail() + file.length());
		}
	}

	public void saveMessage(String user, String message) {
		MailStatistic statistics = MailStatistic.getInstance();

		if (Sender.getOutgoingMailQueueName().equalsIgnoreCase(user)) {
			statistics.setNrOfOutgoingMail(statistics.getNrOfOutgoingMail() + 1);
			statistics.setSizeOfOutgoingMail(statistics.getSizeOfOutgoingMail() + message.length());

		}
		else {
			statistics.setNrOfIncomingMail(statistics.getNrOfIncomingMail() + 1);
			statistics.setSizeOfIncomingMail(statistics.getSizeOfIncomingMail() + message.length());
		}

	}

	abstract MailMessage[] getMessages(String user);

	abstract boolean getNextMessage(MailMessage message);

	abstract long getNrOfMessages(String user);

	abstract void deleteMessage(MailMessage message);

	abstract boolean isConnected();

	protected static void writeToLog(String s) {
		ErrorReporter.getInstance().writeStatusMsg(s);
	}

	/**
	 * Errors are logged and printed but not rethrown, so callers carry on with their default
	 * results.
	 */
	protected static final void handleException(Throwable throwable) {
		writeToLog(" Error occured in MessageHandler = " + throwable.toString());
		throwable.printStackTrace();
	}
}
