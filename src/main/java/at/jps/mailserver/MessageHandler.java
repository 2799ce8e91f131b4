/*
 * Storage interface for mail messages, implemented by a database handler and a file handler;
 * isConnected tells the factory whether a store is reachable after initialize.
 */
package at.jps.mailserver;

import java.util.Vector;

interface MessageHandler {
    void initialize();
    void saveMessage(String from, String to, String filename, Vector body);
    void saveMessage(String from, String to);
    MailMessage[] getMessages(String user);
    boolean getNextMessage(MailMessage msg);
    MailMessage getOutgoingMessage(String user);
    long getNrOfMessages(String user);
    void deleteMessage(final MailMessage msg);
    void deleteMessage(String messageId);
    boolean existsMessage(final String messageId);
    boolean isConnected();
}
