package at.jps.mailserver;

import at.jps.nslookup.DNSRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Delivers queued outgoing mail via SMTP to the MX servers
 * of the receivers' domains.
 */
public final class Sender extends Thread implements CFGUpdateable
{
   /**
    * Created only when the sender runs as a daemon and stays null otherwise; processMail and run
    * both depend on that.
    */
   private Event ivThereIsMailToSend;
   
   private static final String cvOutgoingMailQueueName = "Queue";

   // configuration file reference 
   private ConfigurationManager ivConfigurationManager; 
   
   private Hashtable DNLookupList = null;

   /**
    *  timeout for receiving of messages from servers
    */
   private static final int _RECV_TIMEOUT = 500;

   /**
    * Creates a sender for the given configuration.
    */
   public Sender( ConfigurationManager configurationManager )
   {
      super();
      // This must run first: it sets the field that getConfiguration reads on the next line, and
      // registers this sender with the configuration.
      this.updateCFG( configurationManager );
      if( getConfiguration().getRunSenderDaemon() )
      {
         this.ivThereIsMailToSend = new Event();
      }
      this.DNLookupList = new Hashtable( 10 );
      writeToLog( Version.getVersion("Sender" ) );
      OutgoingMessagesManager.getInstance( configurationManager ); 
   }

   /**
    * Wakes up the sender thread so that pending mail gets delivered.<BR>
    */
   public final void processMail()
   {
      // Without a daemon there is no event, so this call does nothing.
      if( this.ivThereIsMailToSend != null )
         this.ivThereIsMailToSend.trigger();
   }

   /**
    * Socket read timeout in milliseconds for every server connection; getServerReply treats its
    * expiry as the end of a reply.
    */
   public static final int getDefaultReceiveDelay()
   {
      return Sender._RECV_TIMEOUT;
   }

   public static final String getOutgoingMailQueueName()
   {
      return cvOutgoingMailQueueName;
   }

   /**
    * getConfiguration().
    * 
    * @return Returns the configuration ( ConfigurationManager ).
    */
   private final ConfigurationManager getConfiguration()
   {
      return this.ivConfigurationManager;
   }

   /**
    * Returns Admin E-Mail address
    * 
    * @return String
    */
   private final String getAdmin()
   {
      return this.getConfiguration().getAdmin();
   }

   /**
    * Receives Servermessage from BufferedReader.<br>
    * The function throws an Exception if the Servermessage is an errormessage
    * <br>
    * 
    * @return ServerMessage
    * @param  bufferedreader - Java BufferedReader
    * @param  errorPrefix - will be prefixed before server error message 
    *         will be thrown
    * @exception   Exception if the server replied with an error <br>
    */
   private final String getServerReply( BufferedReader bufferedreader
                                      , String errorPrefix ) throws Exception
   {
      String reply = null;
      String replyLine = null;

      // Collects lines until the stream ends, a read times out or an empty line arrives, joining
      // multi-line replies with newlines. SMTP replies do not end with an empty line, so a reply
      // normally ends only when a read has waited the full 500 ms.
      do
      {
         replyLine = null;
         try
         {
            replyLine = bufferedreader.readLine();
         }
         catch ( IOException ex )
         {
            // a read timeout ends the reply
            replyLine = null;
         }

         if( replyLine != null )
         {
            if( reply != null )
            {
               reply = reply + "\n" + replyLine;
            }
            else
            {
               reply = replyLine;
            }

            writeToLog( "Server reply  : <-- " + replyLine );

            // Any line not starting with 2 or 3 fails the whole reply, and the exception text
            // carries every line read so far. The length guard keeps charAt from throwing on an
            // empty line, which ends the loop instead.
            if( replyLine.length() > 0 && replyLine.charAt( 0 ) != '2' && replyLine.charAt( 0 ) != '3' )
            {
               throw new Exception( errorPrefix + reply );
            }  
         }
      }
      while( replyLine != null && !replyLine.equals( "" ) );

      // Null when nothing arrived before the timeout or end of stream.
      return reply;
   }

   /**
    * Send a error report to admin
    */
   private final void handleException( Throwable throwable )
   {
      // Logs the throwable and stores an alert message for the admin through the message handler;
      // a failure in saveMessage is only logged.
      String text = throwable.toString();
      this.writeToLog( "Error: *** " + text );
      Thread.dumpStack();
      String msg = 
         BugReportMsg.createExceptionAlertMessage( throwable
                                                 , getConfiguration() );
      try
      {
         this.getConfiguration().getMessageHandler().saveMessage( this.getAdmin(), msg );
      }
      catch ( Exception ex )
      {
         this.writeToLog( "Error: *** Errorreport could not be delivered !" );
      }
   }

   /*
    * Do a lookup on specified host
    */
   private final DNSRequest doDNSRequest( String NameServer
                                        , String Query
                                        , int typeId )
   {
      // Returns null on any failure: a send error, no answer within the polling limit, DNS return
      // code 3, or an exception, which is also reported to the admin. Callers must check for null.
      DNSRequest dnRequest = null;
      try
      {
         dnRequest = new DNSRequest();
         // handover values to PDU
         dnRequest.setMessage( Query, typeId );
         int code = dnRequest.sendMessage( NameServer );
         if( code == 0 )
         {
            int MAX_DNS_RETRIES = 10;
            int cntr;
            // A -1 from receiveMessage is polled again; reaching MAX_DNS_RETRIES counts as
            // failure.
            for( cntr = 0; ((code = dnRequest.receiveMessage()) == -1)&&(cntr < MAX_DNS_RETRIES); cntr++ )
            {
            }

            if ( cntr >= MAX_DNS_RETRIES )
                code = -1;
            
            if( 0 == code )
            {
               // Return code 3 is the DNS name error, meaning the queried domain does not exist.
               // Any other return code still yields the request.
               if( 3 == dnRequest.getReturnCode() )
               {
                  System.out.println( "Return code: " + "destination MX servername could not be resolved :" + Query );
                  dnRequest = null;
               }
            }
            else
            {
               dnRequest = null;
               this.writeToLog( "Configuration problem, please verify your DNServer settings " );
               this.writeToLog( "or your internet connection " );
            }
         }
         else
         {
            dnRequest = null;
            this.writeToLog( "Configuration problem, please verify your DNServer settings " );
         }
      }
      catch ( Exception ex )
      {
         dnRequest = null;
         this.handleException( ex );
      }
      return dnRequest;
   }

   /*
    * do lookup for SMTP Mailserver
    * receives MX Servers for specified message receiver
    */
   private String[] getMXServers( String receiverAddress )
                               throws IOException
   {
      // Returns null when no name server is configured or the lookup fails, and the configured
      // SMTPServer is then not used either. An empty array results when the domain has no MX
      // answers and no fallback is set.
      String receiverDomain = this.getDomainFromAddress( receiverAddress );
      String nameServer = this.getConfiguration().getDNServer();
      String SMTPServer = this.getConfiguration().getSMTPServer();
      int availableMXservers = 0;
      String[] MXServers = null;
      
      // if nameServer specified
      if( nameServer != null )
      {
         // do a MX lookup for domain (15 = MX record type)
         DNSRequest dnRequest = 
            this.doDNSRequest( nameServer, receiverDomain, 15 );
         if( dnRequest != null )
         {
            // get number of available MX Servers for specified domain
            for( int i = 0; i < dnRequest.getNumberOfAnswers(); i++ )
            {
               // Counting first sizes the array exactly. 15 is the MX record type, and answers of
               // other types are skipped.
               if( dnRequest.getType( i ) == 15 ) 
               {
                  availableMXservers++;
               }
            }
            // was a fallback MX server specified - by configuration ?
            if( SMTPServer != null && SMTPServer.length() > 0 )
            {
                  // One extra slot so the fallback is tried after every MX host.
                  availableMXservers++;
            }
            // now create list of MXServers for destination address
            MXServers = new String[availableMXservers];
            int nextMXServer = 0;
            for( int i = 0; i < dnRequest.getNumberOfAnswers(); i++ )
            {
               if( dnRequest.getType( i ) == 15 )
               {
                  String servernameWithDot = dnRequest.getAnswer( i );
                  // Answers end with the root dot, which is cut off: "mx.example.org." becomes
                  // "mx.example.org". Servers keep the order of the DNS answer.
                  MXServers[nextMXServer++] = servernameWithDot.substring(0, servernameWithDot.length() - 1 );
               }
            }
            // the fallback server takes the last slot, if one was reserved for it above
            if( nextMXServer < availableMXservers )
            {
               MXServers[availableMXservers - 1] = SMTPServer;
            }
         }
      }
    return MXServers;
   }

   private final void deliverOutgoingMail()
   {
      try
      {
         Vector messages = this.getConfiguration().getMessagesManager().getMessages();
         ErrorReporter.getInstance().writeSenderMsg( "Sender - pending messages: " + messages.size() );
         // parse recipients
         if( ( messages != null )&&( messages.size() > 0 ) )
         {
            // Iterates over a clone so that removing finished messages from the manager does not
            // disturb this loop; iter.remove only shrinks the clone.
            Vector clonedMessages = (Vector) messages.clone();
            for ( Iterator iter = clonedMessages.iterator(); iter.hasNext(); ) 
            {
               MessageInfo messageInfo = (MessageInfo) iter.next();
               // Messages whose tryAgain is false are skipped in this pass but stay queued. A
               // message leaves the manager only when sendMessage reports it finished.
               if(messageInfo.tryAgain())
                  if(this.sendMessage(messageInfo) )
                     this.getConfiguration().getMessagesManager().removeMessage(messageInfo); 
               iter.remove();
            }
         }
      }
      catch ( Exception ex )
      {
         // One exception ends the whole pass, and the remaining messages wait for the next one.
         this.handleException( ex );
      }
   }

   public final void run()
   {
      // Delivers once at once, then in daemon mode sleeps until processMail triggers the event.
      // Without the daemon the thread ends after a single pass, so the null event is never waited
      // on.
      while( true )
      {
         this.deliverOutgoingMail();
         if( !this.getConfiguration().getRunSenderDaemon() )
            break;
         this.ivThereIsMailToSend.waitForEvent();
      }
   }

    /**
    * Returns the domain part of an Email address <br>
    * 
    * @return Email Domain name
    * @param  EmailAddress as String
    */
   private String getDomainFromAddress( String EmailAddress )
   {
      StringTokenizer st = new StringTokenizer( EmailAddress , "@>;" );
      String DomainOnly = st.nextToken();
      // drop this part, because here is the local part of the address
      DomainOnly = st.nextToken();
      return DomainOnly;
   }

   /*
    * send message to SMTP server
    * receives true, if message could be delivered 
    * (send or do not retry anymore)
    * receives false, if message should be retried
    */
   public final boolean sendMessage(MessageInfo messageInfo ) throws IOException, Exception
   {
      // Receivers handled here, whether delivered or bounced, are removed from this Vector through
      // the iterator. Whatever remains after the loop is retried on a later pass.
      Vector receivers = messageInfo.getReceivers();
      MailMessage message = this.getConfiguration().getMessageHandler().getOutgoingMessage( messageInfo.getMessageId() );
      if( !this.getConfiguration().getMessageHandler().getNextMessage(message)) {
      
    	  this.writeToLog( "Error: *** could not retrieve Msg from local storage" );
    	  // A message that cannot be loaded is reported as finished, so it is dropped from the
    	  // queue rather than retried; the same holds for a missing reader below.
    	  return true;
      }
    	 
      BufferedReader messageReader = message.getReader();
      if(messageReader == null) return true;

      // The stored file holds the sender on its first line and a separator on its second, with the
      // body after them. The mark set after those lines, using the message size as read-ahead
      // limit, lets every attempt reset to the body start.
      this.writeToLog( "Msg  : --> send msg " + message );

      // first line in message file contains sender
      String sender = messageReader.readLine();

      // process this receiver
      Iterator iterator = receivers.iterator();
      // read unused separator
      messageReader.readLine();
      // remember begin of message for later
      messageReader.mark( (int)message.getSize() );

      boolean sendMsgAnonymous = false;
      boolean completelyDelivered = false;

      // go through local recipient list
      while( iterator.hasNext() )
      {
         // get receiver E-Mail address
         String currentReceiver = (String) iterator.next();

         // prepare delivery to target server
         boolean delivered = false;
         int currentServer = 0;

         // Lookup MX servers for destination domain
         String[] availableMXServers = this.getMXServers( currentReceiver );
         // With no server the receiver is bounced at once and dropped, and no retry is counted for
         // it.
         if( availableMXServers == null || availableMXServers.length == 0 )
         {
            // create bounced message reply for sender of invalid msg and continue with next receiver
           BugReportMsg.createUndeliverableReplyMessage( sender, currentReceiver,
                                                        "No Server to handle send request found",
                                                        messageReader,
                                                        this.getConfiguration() );
           iterator.remove();
           continue;
         }

         // try to deliver the message via each MX server
         while( !delivered && ( currentServer < availableMXServers.length ) )
         {
            Socket socket = null;
            InternalBufferedWriter socketWriter = null;
            BufferedReader socketReader = null;
            try
            {
               if( availableMXServers[currentServer] == null )
               {
                  throw new Exception("destination Mailserver null!" );
               }

               socket = new Socket( availableMXServers[currentServer], SmtpServer.getDefaultSmtpPort() );
               // Every reply read on this socket ends by this read timeout (see getServerReply).
               socket.setSoTimeout( Sender.getDefaultReceiveDelay() );

               this.writeToLog( "-------------------------------------------------" );
               this.writeToLog( "Receiver: " + currentReceiver + " via Mailserver : " + availableMXServers[currentServer] );
               socketWriter = new InternalBufferedWriter( new PrintWriter( socket.getOutputStream() ) );
               socketReader = new BufferedReader( new InputStreamReader( socket.getInputStream() ) );

               // Rewinds to the body start, since an earlier attempt or receiver may have consumed
               // it.
               messageReader.reset();
               this.writeToLog( "Send          : --> OPEN cmd send" );

               // read & test reply for open cmd
               String openReply = getServerReply( socketReader, "Error from OPEN cmd: " );
               // parse hostname ( for rfc )
               String heloName = null;
               // A null or one-word greeting makes the tokenizer throw, and NoHost is used
               // instead.
               try
               {
                  StringTokenizer stringtokenizer = new StringTokenizer( openReply, " " );
                  // skip the reply code
                  stringtokenizer.nextToken();
                  heloName = stringtokenizer.nextToken();
               }
               catch ( Exception ex )
               {
                  heloName = "NoHost";
               }

               socketWriter.println( "HELO " + heloName );
               socketWriter.flush();
               this.writeToLog( "Send          : --> HELO " + heloName );
               // read & test reply for HELO cmd
               getServerReply( socketReader, "Error from HELO cmd: " );

               // tell server who is sending
               socketWriter.println( "MAIL FROM: " + ( sendMsgAnonymous ? "\"John Doe\" <jdoe@anonymous.example>" :sender ) );
               socketWriter.flush();
               this.writeToLog( "Send          : --> MAIL FROM: "  + sender );
               // read & test reply for MAIL FROM cmd
               getServerReply( socketReader, "Error from MAIL FROM cmd: " );

               // tell server who the receiver is
               socketWriter.println( "RCPT TO: " + currentReceiver );
               socketWriter.flush();
               this.writeToLog( "Send          : --> RCPT TO: " + currentReceiver );
               // read & test reply for RCPT TO cmd
               getServerReply( socketReader, "Error from RCPT TO cmd: " );  

               // send Data command to server
               socketWriter.println( "DATA" );
               socketWriter.flush();
               this.writeToLog( "Send          : --> DATA cmd send" );
               // read & test reply for DATA cmd
               getServerReply( socketReader, "Error from DATA cmd: " );

               String line = null;
               // read message data
               while( ( line = messageReader.readLine() ) != null )
               {
                  // lines starting with a period get an extra period (RFC 5321 4.5.2)
                  if( line.startsWith( "." ) )
                  {
                     line = "." + line;
                  }
                  // and send it to server
                  socketWriter.println( line );
               }
               
               this.writeToLog( "Send          : --> DATA send" );
               // read & test reply for DATA cmd
               getServerReply( socketReader, "Error from DATA cmd: " );

               // A lone period ends the DATA section, and its reply is the server's acceptance of
               // the message.
               socketWriter.println( "." );
               socketWriter.flush();
               this.writeToLog( "Send          : --> . cmd send" );
               // read & test reply for DATA cmd
               getServerReply( socketReader, "Error from . cmd: " );

               // when successfully sent, now send QUIT command
               socketWriter.println( "QUIT" );
               socketWriter.flush();
               this.writeToLog( "Send           : --> QUIT cmd send" );
               // read & test reply for QUIT cmd
               getServerReply( socketReader, "Error from QUIT cmd: " );

               // message successfully delivered
               delivered = true;
               // write Transaction log entry
               ErrorReporter.getInstance().writeTXMsg( ", sent, "
                                                       + sender
                                                       + ", "
                                                       + currentReceiver
                                                       + ", "
                                                       + java.lang.Long.toString( message.getSize() ) );


               // if successfully connected, Server says OK, and data delivered, remove receiver from list
               iterator.remove();

               this.writeToLog("Send          : delivered  OK" );
            }
            catch ( Throwable t )
            {
               // client can not connect
               // this could be the client or the server is not available
               // - try the next one

               this.writeToLog("Send          : delivering  FAILED" );
               // write Transaction log entry
               ErrorReporter.getInstance().writeTXMsg( ", sent failed, "
                                                       + sender
                                                       + ", "
                                                       + currentReceiver
                                                       + ", "
                                                       + java.lang.Long.toString( message.getSize() ) );


               // if the last of the availableServers was tried, increase retrycount for this message
               if( currentServer == availableMXServers.length - 1 )
               {
                  // tryCount belongs to the message, not the receiver, and rises once for each
                  // receiver whose last server failed in this pass. A failure on an earlier server
                  // only moves on to the next one.
                  messageInfo.setTryCount( messageInfo.getTryCount() + 1 );
               // if max Retry count reached, 
               // drop this receiver and create errormessage
                  if( messageInfo.getTryCount() >= messageInfo.getMaxRetryCount() )
                  {
                     // create bounce reply for sender
                     BugReportMsg.createUndeliverableReplyMessage( sender, currentReceiver,
                                                                   "Mail could not delivered for " +
                                                                   "specified receiver",
                                                                   messageReader,
                                                                   this.getConfiguration() );
                     // Once the limit is reached the receiver is bounced and removed, so the
                     // message can still complete.
                     iterator.remove();
                  }
               }
               // try next server
               currentServer++;
            }
            finally
            {
               // close streams for this server
               if ( socketReader != null )
                   socketReader.close();

               if ( socketWriter != null )
               {
                   socketWriter.flush();
                   socketWriter.close();
               }

               if ( socket != null )
                   socket.close();
            }
         }
      }
      // close the message reader
      messageReader.close();
      // when all receivers are delivered we may delete message
      if( receivers.size() == 0 )
      {
        // True only when every receiver was delivered or bounced. The stored message is then
        // deleted, and the true result tells the caller to drop it from the queue.
        completelyDelivered = true;
      } 
      // if all receivers have been handled, delete the stored message
      if(completelyDelivered) this.getConfiguration().getMessageHandler().deleteMessage(message);

      return completelyDelivered;
   }

   private final void writeToLog( String text )
   {
      ErrorReporter.getInstance().writeSenderMsg( text );
   }

   public final void updateCFG( ConfigurationManager configurationManager )
   {
      this.ivConfigurationManager = configurationManager;
      // Each configuration passed in learns of this sender through setSender.
      this.getConfiguration().setSender( this );
   }

   public static final Sender startSender( ConfigurationManager configurationManager )
   {
      // The started thread delivers pending mail at once (see run).
      Sender sender = new Sender( configurationManager );
      // start new Sender as separate thread && wait in background
      sender.start();
      return sender;
   }

 
   /**
    * Starts locally.
    * 
    * @param args
    */
   public static void main( String[] args )
   {
      System.out.println( Version.getVersion("Sender") );
      
      try
      {
    	 ConfigurationManager configurationManager = 
            new ConfigurationManager( ConfigurationManager.getDefaultCFGFilename() );
         // ErrorReporter is configured before the Sender is built, because the constructor already
         // writes to the log.
         ErrorReporter.getInstance().updateCFG( configurationManager );
         AutoresponderController.getInstance().updateCFG( configurationManager );
         Sender sender = new Sender( configurationManager );
         // Runs a single delivery pass on this thread; no sender thread is started.
         sender.deliverOutgoingMail();
      }
      catch ( Exception ex )
      {
         System.err.println( ex );
      }
   }
}
