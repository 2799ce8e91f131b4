/*
 * Callback that is handed text one line at a time through lineAdded.
 */
package at.jps.mailserver;

public interface TXMsgListener
	{
	void lineAdded(String pLine);
	}
