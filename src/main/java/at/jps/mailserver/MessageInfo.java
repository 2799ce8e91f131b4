/*
 * Records one pending outgoing message: its ID, receivers, creation date, try count and last try
 * date. It is Serializable so that OutgoingMessagesManager can store its list in a file, and
 * tryAgain decides whether a retry is due.
 */
package at.jps.mailserver;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * For Outgoing messages, maintains information about
 * a message.
 */

class MessageInfo implements Serializable {

	private Date ivCreationDate = new Date();
	private Date ivLastTryDate;
	private int ivTryCount = 0;

	private Vector ivReceivers;
	private String ivMessageId;

	static final int MAX_RETRY = 1;

	/*
	 * MessageInfo constructor.
	 */

	MessageInfo(String messageId, Vector receivers) {

		ivReceivers = receivers;
		ivMessageId = messageId;
	}

	int getMaxRetryCount() {
		return MAX_RETRY;
	}

	String getMessageId() {
		return ivMessageId;
	}
	void setMessageId(String messageId) {
		ivMessageId = messageId;
	}

	void setCreationDate(Date date) {
		ivCreationDate = date;
	}

	Date getLastTryDate() {
		return ivLastTryDate;
	}
	Date getCreationDate() {
		return ivCreationDate;
	}

	void setTryCount(int count) {
		ivTryCount = count;
	}
	int getTryCount() {
		return ivTryCount;
	}

	boolean tryAgain() {
		if (getTryCount() == 0)
			return true;

		// Goes 3,600,000 ms back: with a last try 90 minutes ago the check passes and stamps now,
		// while one 30 minutes ago returns false. A try count of 0 returns true above without
		// stamping.
		Date hourAgo = new Date(System.currentTimeMillis() - (1000L * 60L * 60L)); // millies
		// no try recorded yet counts as long ago
		if (getLastTryDate() == null || getLastTryDate().before(hourAgo)) {
			ivLastTryDate = new Date();
			return true;
		}
		return false;
	}

	void setReceivers(Vector receivers) {
		ivReceivers = receivers;
	}
	Vector getReceivers() {
		return ivReceivers;
	}

}
