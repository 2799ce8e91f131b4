package at.jps.mailserver;

import java.util.Vector;

/**
 * Filter consulted when mail arrives; false rejects the message.
 */
public interface IncomingMailFilter{

    /** This method is called to tell you, that a message was received by a Pop3Server or smtp-server.
     *
     * @param fromEMail email-address as reported by the sender-server. note, that the field may be empty(!)
     * @param toEMail email-address to which the mail should be sent to. note that this email address may be invalid(!)
     * @param ip ip-address from which we are receiving the e-mail
     * @param mailDataLines data-lines in a vector. this may be implemented rudimentary to save resources.
     * @return return true if the message should be accepted, false otherwise
     */
    public boolean allowMessageToBeReceived(String fromEMail, String toEMail, String ip, Vector mailDataLines);
    
}
