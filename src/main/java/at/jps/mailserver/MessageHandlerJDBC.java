/*
 * Stores messages as rows of a MESSAGES table with MSG, SIZE, USER and DATE columns plus an ID
 * that is not set on insert. Access goes through five statements prepared on a connection from
 * JDBCConfig. Database operations first call reinitialize, which prepares the statements again
 * when JDBCConfig reports no connection. Listing reads only ID, SIZE and USER, and getNextMessage
 * later loads the MSG text of one row and wraps it in a reader. Deletion finds a row by user and
 * ID, packed as "user+id" in the string form.
 */
package at.jps.mailserver;

import at.jps.mailserver.util.JDBCConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * JDBC based implementation of the MessageHandler.
 */

public class MessageHandlerJDBC extends MessageHandlerImpl implements MessageHandler, CFGUpdateable {

	private ConfigurationManager ivConfigurationManager;

	private PreparedStatement ivPstmtCount = null;
	private PreparedStatement ivPstmtAllEmpty = null;
	private PreparedStatement ivPstmtDelete = null;
	private PreparedStatement ivPstmtInsert = null;
	private PreparedStatement ivPstmtOneMsg = null;

	private final ConfigurationManager getConfiguration() {
		return ivConfigurationManager;
	}

	public final void updateCFG(ConfigurationManager configurationManager) {
		ivConfigurationManager = configurationManager;
	}

	MessageHandlerJDBC(ConfigurationManager configurationManager) {
		updateCFG(configurationManager);
	}

	/**
	 * A failure is only logged, and statements not yet prepared keep their previous values.
	 */
	public void initialize() {
		try {
			// Create/test connection
			Connection connection =
				JDBCConfig.getConnection(
					getConfiguration().getJDBCDriver(),
					getConfiguration().getJDBCURL());

			ivPstmtCount = connection.prepareStatement("SELECT COUNT(*) FROM MESSAGES WHERE USER=?");

			ivPstmtAllEmpty = connection.prepareStatement("SELECT ID,SIZE,USER FROM MESSAGES WHERE USER=?");

			ivPstmtOneMsg = connection.prepareStatement("SELECT MSG FROM MESSAGES WHERE USER=? AND ID=?");

			ivPstmtInsert =
				connection.prepareStatement("INSERT INTO MESSAGES (MSG,SIZE,USER,DATE) VALUES (?,?,?,?)");
			ivPstmtDelete = connection.prepareStatement("DELETE FROM MESSAGES WHERE ID=? AND USER=?");

		}
		catch (Exception x) {
			handleException(x);
		}
	}

	private void reinitialize() {

		if (!isConnected()) {
			initialize();
		}
	}

	public boolean isConnected() {
		return JDBCConfig.isConnected();
	}

	public void saveMessage(String user, String message) {
		super.saveMessage(user, message);
		try {
			reinitialize();

			ivPstmtInsert.clearParameters();

			// SIZE is the character count of the message, and DATE is the current time as a
			// java.sql.Date.
			ivPstmtInsert.setString(1, message);
			ivPstmtInsert.setLong(2, message.length());
			ivPstmtInsert.setString(3, user);
			ivPstmtInsert.setDate(4, new Date(System.currentTimeMillis()));
			ivPstmtInsert.executeUpdate();
		}
		catch (SQLException sqlx) {
			handleException(sqlx);
		}
	}

	public void saveMessage(String tempFilename, String user, String sender, Vector externalUsers) {
		super.saveMessage(tempFilename, user, externalUsers);

		try {

			reinitialize();

			BufferedReader reader = new BufferedReader(new FileReader(tempFilename));

			StringBuffer msg = new StringBuffer();

			// Same header as the file store: an optional sender line, then all external recipients
			// concatenated on one line.
			if (externalUsers != null && externalUsers.size() > 0) {
				Iterator iter = externalUsers.iterator();
				if (sender != null)
					msg.append(sender + "\n");

				while (iter.hasNext())
					msg.append(iter.next());

				msg.append("\n");
			}

			// The whole file is gathered in memory with "\n" after each line, then stored as a
			// single row.
			try {
				String line = null;
				do {
					line = reader.readLine();
					if (line != null) {
						msg.append(line + "\n");
					}
				} while (line != null);
			}
			finally {
				if (reader != null) {
					try {
						reader.close();
					}
					catch (Exception x) {
					}
				}
			}

			// one record for complete msg
			try {
				ivPstmtInsert.clearParameters();

				ivPstmtInsert.setString(1, msg.toString());
				ivPstmtInsert.setLong(2, msg.length());
				ivPstmtInsert.setString(3, user);
				ivPstmtInsert.setDate(4, new Date(System.currentTimeMillis()));

				ivPstmtInsert.executeUpdate();
			} catch(SQLException sqlx) {
				handleException(sqlx);
			}

		}
		catch (Exception x) {
			handleException(x);
		}

	}

	/**
	 * Always null in this store.
	 */
	public MailMessage getOutgoingMessage(String messageId) {

		return null;
	}

	public final MailMessage[] getMessages(String user) {
		// A count below 1, including -1 from a failed count, returns null before the rows are
		// queried.
		int nrOfRecords = (int) getNrOfMessages(user);
		if (nrOfRecords < 1)
			return null;

		try {
			reinitialize();
			ivPstmtAllEmpty.clearParameters();
			ivPstmtAllEmpty.setString(1, user);
			ivPstmtAllEmpty.execute();
			ResultSet rs = ivPstmtAllEmpty.getResultSet();

			// The array is sized from the earlier count, and each ID is kept as the object read
			// from the ID column.
			MailMessage[] messages = new MailMessage[nrOfRecords];

			int i = 0;
			// get data from table 'MESSAGES'
			while (rs.next()) {
				messages[i] = new MailMessage();
				messages[i].setID(rs.getObject(1));
				messages[i].setSize(rs.getLong(2));
				messages[i].setUser(rs.getString(3));
				i++;
			}
			return messages;
		}
		catch (Throwable throwable) {
			handleException(throwable);
			return null;
		}
	}

	public boolean getNextMessage(MailMessage message) {

		if (message != null && message.isFetched())
			return true;

		boolean msgOK = false;
		try {

			reinitialize();

			if (message != null && (!message.isFetched())) {

				ivPstmtOneMsg.clearParameters();
				ivPstmtOneMsg.setString(1, message.getUser());
				// The ID must be the Integer set by getMessages; if no row matches, getString
				// throws and the result stays false.
				Integer i = (Integer) message.getID();
				ivPstmtOneMsg.setInt(2, i.intValue());

				ivPstmtOneMsg.execute();
				ResultSet rs = ivPstmtOneMsg.getResultSet();
				rs.next();

				message.setMessage(rs.getString(1));

				// getBytes and InputStreamReader both use the platform default charset.
				ByteArrayInputStream inputstream =
					new ByteArrayInputStream(message.getMessage().getBytes());
				BufferedReader bufferedreader =
					new BufferedReader(new InputStreamReader(inputstream));
				message.setReader(bufferedreader);
				msgOK = true;
			}

		}
		catch (Throwable throwable) {
			handleException(throwable);
		}

		return msgOK;
	}

	public long getNrOfMessages(String user) {
		reinitialize();

		try {
			ivPstmtCount.clearParameters();
			ivPstmtCount.setString(1, user);
			ivPstmtCount.execute();
			ResultSet rs = ivPstmtCount.getResultSet();
			// COUNT(*) returns one row; an SQL error yields -1.
			if (rs.next() == false) // should never happen
				return 0;
			return rs.getInt(1);
		}
		catch (SQLException sqlx) {
			handleException(sqlx);
			return -1;
		}

	}

	public final void deleteMessage(String usernamePlusmessageId) {
		try {
			reinitialize();

			// Expects "user+id": for example, "bob+42" deletes ID 42 of bob. A non-numeric ID
			// throws NumberFormatException, which is only logged.
			StringTokenizer tokenizer = new StringTokenizer(usernamePlusmessageId, "+");

			String userName = tokenizer.nextToken();
			String messageId = tokenizer.nextToken();
			ivPstmtDelete.clearParameters();

			int i = Integer.parseInt(messageId);
			ivPstmtDelete.setInt(1, i);
			ivPstmtDelete.setString(2, userName);

			ivPstmtDelete.executeUpdate();
		}
		catch (Throwable throwable) {
			handleException(throwable);
		}
	}

	public final void deleteMessage(MailMessage message) {

		// Packs the user and the Integer ID into the "user+id" form parsed above.
		deleteMessage(message.getUser() + "+" + Integer.toString(((Integer) (message.getID())).intValue()));

	}

	/**
	 * Always true, so OutgoingMessagesManager keeps every stored entry when it validates its list
	 * against this store.
	 */
	public boolean existsMessage(String messageId) {
		return true;
	} //existsMessage

}
