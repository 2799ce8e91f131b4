package at.jps.mailserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

 /**
  * Holds one mail; its content is either set directly or loaded lazily from a file whose path is
  * the ID.
  */
 class MailMessage {

  /** user, to whom the message should be send to */
  private String ivUser;
  /** the message-id */
  private Object ivID;
  /** the complete content of the mailmessage (rfc822) */
  private String ivMessage;
  /** size of the message */
  private long ivSize;
  /** true -> message was fetched completely */
  private boolean ivIsFetched;

  private BufferedReader ivMessageReader;


  /**
   * Without content the message counts as not fetched, so getMessage will try to load it from the
   * ID path.
   */
  MailMessage(){
    ivIsFetched = false;
  }

  MailMessage(String ID,
      String Message){
    this.setID( ID );
    this.setMessage( Message );
  }

  String getUser(){
    return ivUser;
  }

  void setUser( String User ){
    this.ivUser = User;
  }

  /**
   * The protocolspecific ID of the message is used to identifiy
   * a message when receiving deleting requests (eg. "DELE 14")
   * The ID may be ANY object.
   * @return
   */
  Object getID(){
    return ivID;
  }

  /**
   * @see #getID
   */
  void setID( Object ID ){
    this.ivID = ID;
  }

  public String getMessage(){
	  // Loads from the file once; if that fails the content stays null and the next call tries
	  // again.
	  if (isFetched() == false ) {
	      readMessage();
	  } 
      return(ivMessage);
  }
  
  void setMessage( String Message ){
    this.ivMessage = Message;
    ivIsFetched = true;
  }

  boolean isFetched(){
    return ivIsFetched;
  }

  void setSize( long Size ){
    this.ivSize = Size;
  }

  long getSize(){
    return ivSize;
  }

  BufferedReader getReader(){
    return ivMessageReader;
  }

  void setReader( BufferedReader reader ){
    this.ivMessageReader = reader;
  }
  
  /**
   * reads a message from a file into the memory
   *
   */
  public void readMessage() {
      FileInputStream fis = null;
      try {
          // The ID must be a String file path here; any other ID type throws and is swallowed,
          // leaving the message unread.
          fis = new FileInputStream((String)getID());
          BufferedReader br = new BufferedReader(new InputStreamReader(fis));
          StringBuffer newMsg = new StringBuffer();
          String line = null;
          while ((line = br.readLine()) != null){
              // Lines are rejoined with "\n" whatever ending the file used.
              newMsg.append(line).append("\n");
          }
          fis.close();
          br.close();
          setMessage(newMsg.toString());
      }  catch (Exception x){
          try {
              if (fis != null)
                  fis.close();
          } catch (Exception x2) {
          }
      }
  }
}
