/*
 * Holds the mail server's configuration values and running statistics in one serializable bean
 * that other code reads and writes through plain accessors. No setter notifies anyone. A caller
 * that changes values calls hasChangedSoNotify afterwards, which marks the object changed and
 * passes control to every registered Observer. The Vectors and the Date are stored and returned by
 * reference, so edits made through a returned object show up here without a setter call or a
 * notification.
 */
package at.jps.mailserver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Observable;
import java.util.Vector;

/**
 * Observable itself is not Serializable, so its observer list and changed flag are not written
 * out. On deserialization Observable's no-arg constructor runs instead, and the object starts with
 * no observers; they must be registered again.
 */
public class Settings extends Observable implements Serializable
{
   private String homeDirectory;
   private String localDomainName;

   private String SMTPServer;
   private String unknownUser;
   private String POP3LogFile;
   private String SMTPLogFile;
   private String senderLogFile;
   private String fetcherLogFile;
   private String statusLogFile;
   private String txLogFile;

   /**
    * Ports, the fetcher delay and the thread limit are plain ints with no range check; each reads
    * 0 until a setter or deserialization fills it.
    */
   private int localPop3Port;
   private int localSMTPPort;
   private int remoteSMTPPort;

   /**
    * Boolean switches read false until set, so a fresh instance has both daemons, JDBC and the
    * status window off.
    */
   private boolean runSenderDaemon;
   private boolean runFetcherDaemon;

   private boolean useJDBC;
   private String JDBCDriver;
   private String JDBCURL;
   
   private boolean showStatusWindow;

   /**
    * The Vector passed to setUserList is kept as is, not copied, and getUserList hands back that
    * same object; no element type is fixed here.
    */
   private Vector userList;

   private String admin;

   /**
    * Same by-reference handling as userList: changes made through the returned Vector change these
    * settings directly.
    */
   private Vector remotePopAccounts;

   /**
    * Counters are replaced, not incremented, by their setters. To count one more incoming mail a
    * caller reads getNrOfMailsIn, e.g. 41, and passes 42 to setMailsIn.
    */
   private long nrOfMailsIn;
   private long nrOfMailsOut;
   private long sizeofMailsIn;
   private long sizeofMailsOut;
   /**
    * Kept by reference, so mutating the Date given to setUpSince or returned by getUpSince changes
    * the stored start time.
    */
   private Date upSince;
   private String DNServer;
   
   // delay for Fetcher Thread
   private int fetcherDelay;
   private int maxThreads;
   
   void readObject( ObjectInputStream stream ) throws ClassNotFoundException, IOException
   {
      // Always perform the default de-serialization first.
      stream.defaultReadObject();
   }

   void writeObject( ObjectOutputStream stream ) throws IOException
   {
      // Always perform the default serialization first.
      stream.defaultWriteObject();
   }

   public void setHomeDirectory( String value )
   {
      this.homeDirectory = value;
   }

   public String getHomeDirectory()
   {
      return this.homeDirectory;
   }

   public void setLocalDomainName( String value )
   {
      this.localDomainName = value;
   }

   public String getLocalDomainName()
   {
      return this.localDomainName;
   }

   public void setSMTPServer( String value )
   {
      this.SMTPServer = value;
   }

   public String getSMTPServer()
   {
      return this.SMTPServer;
   }

   public void setUnknownUsername( String value )
   {
      this.unknownUser = value;
   }

   public String getUnknownUsername()
   {
      return this.unknownUser;
   }

   public void setPOP3LogFile( String value )
   {
      this.POP3LogFile = value;
   }

   public String getPOP3LogFile()
   {
      return this.POP3LogFile;
   }

   public void setSMTPLogFile( String value )
   {
      this.SMTPLogFile = value;
   }

   public String getSMTPLogFile()
   {
      return this.SMTPLogFile;
   }

   public void setSenderLogFile( String value )
   {
      this.senderLogFile = value;
   }

   public String getSenderLogFile()
   {
      return this.senderLogFile;
   }

   public void setFetcherLogFile( String value )
   {
      this.fetcherLogFile = value;
   }

   public String getFetcherLogFile()
   {
      return this.fetcherLogFile;
   }

   public void setStatusLogFile( String value )
   {
      this.statusLogFile = value;
   }

   public String getStatusLogFile()
   {
      return this.statusLogFile;
   }

   public void setLocalPop3Port( int value )
   {
      this.localPop3Port = value;
   }

   public int getLocalPop3Port()
   {
      return this.localPop3Port;
   }

   public void setLocalSMTPPort( int value )
   {
      this.localSMTPPort = value;
   }

   public int getLocalSMTPPort()
   {
      return this.localSMTPPort;
   }

   public void setRemoteSMTPPort( int value )
   {
      this.remoteSMTPPort = value;
   }

   public int getRemoteSMTPPort()
   {
      return this.remoteSMTPPort;
   }

   public void setRunSenderDaemon( boolean value )
   {
      this.runSenderDaemon = value;
   }

   public boolean isRunSenderDaemon()
   {
      return this.runSenderDaemon;
   }

   public void setRunFetcherDaemon( boolean value )
   {
      this.runFetcherDaemon = value;
   }

   public boolean isRunFetcherDaemon()
   {
      return this.runFetcherDaemon;
   }

   public void setUseJDBC( boolean value )
   {
      this.useJDBC = value;
   }

   public boolean isUseJDBC()
   {
      return this.useJDBC;
   }

   public void setJDBCDriver( String value )
   {
      this.JDBCDriver = value;
   }

   public String getJDBCDriver()
   {
      return this.JDBCDriver;
   }

   public void setJDBCURL( String value )
   {
      this.JDBCURL = value;
   }

   public String getJDBCURL()
   {
      return this.JDBCURL;
   }

   public void setUserList( Vector value )
   {
      this.userList = value;
   }

   public Vector getUserList()
   {
      return this.userList;
   }

   /**
    * setChanged must come first, because Observable.notifyObservers returns without calling anyone
    * unless the changed flag is set, and it clears the flag afterwards. Each call therefore
    * notifies every observer exactly once. The null argument gives an observer's update no hint of
    * what changed, so it has to re-read the values it needs.
    */
   public void hasChangedSoNotify()
   {
      this.setChanged();
      this.notifyObservers(null);
   }

   public void setAdmin( String value )
   {
      this.admin = value;
   }

   public String getAdmin()
   {
      return this.admin;
   }

   public void setRemotePopAccounts( Vector value )
   {
      this.remotePopAccounts = value;
   }

   public Vector getRemotePopAccounts()
   {
      return this.remotePopAccounts;
   }

   /**
    * Pairs with getNrOfMailsIn despite the differing names; setMailsOut likewise pairs with
    * getNrOfMailsOut.
    */
   public void setMailsIn( long newMailsIn )
   {
      this.nrOfMailsIn = newMailsIn;
   }

   public long getNrOfMailsIn()
   {
      return this.nrOfMailsIn;
   }

   public void setMailsOut( long newMailsOut )
   {
      this.nrOfMailsOut = newMailsOut;
   }

   public long getNrOfMailsOut()
   {
      return this.nrOfMailsOut;
   }

   public void setSizeofMailsIn( long newSizeofMailsIn )
   {
      this.sizeofMailsIn = newSizeofMailsIn;
   }

   public long getSizeofMailsIn()
   {
      return this.sizeofMailsIn;
   }

   public void setSizeofMailsOut( long newSizeofMailsOut )
   {
      this.sizeofMailsOut = newSizeofMailsOut;
   }

   public long getSizeofMailsOut()
   {
      return this.sizeofMailsOut;
   }

   
   /**
    * Stores the given Date as is, with no copy or null check.
    */
   public void setUpSince( Date newUpSince )
   {
      this.upSince = newUpSince;
   }

   public Date getUpSince()
   {
      return this.upSince;
   }

   public void setDNServer( String newDNServer )
   {
      this.DNServer = newDNServer;
   }

   public String getDNServer()
   {
      return this.DNServer;
   }

   /**
    * Sets the fetcherDelay.
    * @param delay The fetcherDelay to set
    */
   public void setFetcherDelay( int delay )
   {
      this.fetcherDelay = delay;
   }

   /**
    * Returns the fetcherDelay.
    * @return int
    */
   public int getFetcherDelay()
   {
      return this.fetcherDelay;
   }
   
   public int getMaxThreads()
   {
       return maxThreads;
   }

   public void setMaxThreads( int maxThreads )
   {
       this.maxThreads = maxThreads;
   }
      
   /**
    * Reads the txLogFile field; the accessor names say TransactionLogFile while the field name
    * does not.
    */
   public String getTransactionLogFile()
   {
       return this.txLogFile;
   }

   public void setTransactionLogFile( String logfile )
   {
       this.txLogFile = logfile;
   }

   /**
    * Only reports the stored flag; nothing in this class opens or closes a window.
    */
   public boolean isShowStatusWindow()
   {
       return showStatusWindow;
   }

   public void setShowStatusWindow( boolean show )
   {
       showStatusWindow = show;
   }

}
