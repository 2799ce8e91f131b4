/*
 * Loads a Java Properties configuration file and gives the mail server typed getters and setters
 * for its settings: home directory, domain, ports, log files, daemons, JDBC and remote POP
 * accounts. Every read goes through getProperty, which trims values and supplies a default;
 * getIntProperty and getBooleanProperty build on it and turn parse failures into that default.
 * Setters write into the same Properties object, so getters see changes at once, but nothing
 * reaches disk until save. Loading also builds the user list from the Home directory and an alias
 * list from User.<name> keys. setSettings and getSettings copy everything to and from a Settings
 * snapshot, and the handlers and thread pool are created on first request.
 */
package at.jps.mailserver;

import at.jps.threadpool.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public final class ConfigurationManager
{
    /**
     * Backing store for all settings; setters put string values here and getters read them back
     * through getProperty.
     */
    private              Properties              ivProp;
    /**
     * Built only in load from User.<name> keys; setSettings writes new alias keys into ivProp but
     * does not rebuild this list, so getAliasList keeps the aliases read at load time.
     */
    private              AliasList               ivAliasList;
    /**
     * Created in load from the Home directory; setSettings replaces its contents and saves it
     * separately from the properties.
     */
    private              UserList                ivUserList;
    /**
     * Only set through setSender; isSenderRunning treats a null here as not running even when the
     * daemon flag is on.
     */
    private              Sender                  ivSender;
    /**
     * Created on first getMessageHandler call by the factory, which receives this manager.
     */
    private              MessageHandler          ivMessageHandler;
    private              UserHandler             ivUserHandler;
    private              ThreadPool              ivThreadPool;
    /**
     * Static, so it is shared by every instance: each constructor overwrites it and save on any
     * instance writes to the most recent name. Its initial value lacks the "./" prefix that
     * getDefaultCFGFilename adds.
     */
    private static       String                  cvCFGFilename = MailServer.getAppName() + ".cfg";

    /**
     * Builds a path relative to the working directory, for example "./X.cfg" on Unix when the
     * application name is X.
     */
    public final static String getDefaultCFGFilename()
    {
        return "." + File.separator + MailServer.getAppName() + ".cfg";
    }

    public ConfigurationManager( String CFGFilename ) throws Exception
    {
        super();
        // The shared file name is set before load runs, so it changes even when the load then
        // throws.
        cvCFGFilename = CFGFilename;
        load( CFGFilename );
    }

    /**
     * For a given username, the alias is searched in the CFG file. If it is 
     * found, a new entry to the alias list is added.
     */
    private final void load( String CFGFilename ) throws Exception
    {
        // Both objects are replaced before reading, so nothing from an earlier load survives.
        ivAliasList = new AliasList();
        ivProp      = new Properties();
        
        FileInputStream fileinputstream = null;
        try
        {
            fileinputstream = new FileInputStream( CFGFilename );
            ivProp.load( fileinputstream );
        }
        catch( Exception x )
        {
            // Rethrown so that a missing or unreadable file makes the constructor fail; the
            // finally block still closes the stream.
            throw x;
        }
        finally
        {
            if( fileinputstream != null )
                fileinputstream.close();
        }

        // Must come after the properties are read, because getHome looks up the Home key (default
        // ".") in ivProp.
        ivUserList  = new UserList( getHome() );
        User        user;
        String      alias;
        Vector      users = ivUserList.getVector();

        for( int i=0; i < users.size(); i++ )
        { 
            user  = (User) users.elementAt( i );
            // For a user bob and a line User.bob=b1, the trimmed value b1 is added as bob's alias;
            // users without such a key get no entry.
            alias = getProperty( ( "User." + user.getUsername() ), null );
            if( alias != null )
               ivAliasList.add( user.getUsername(), alias );
        }
    }

    /**
     * Writes every property, including values set through the setters, to the file named by the
     * last constructor call. A failure to open the file or to store is thrown.
     */
    public final void save() throws Exception
    {
        // Opened outside the try, so a failure to open propagates without the error print below;
        // opening truncates any existing file.
        FileOutputStream fileoutputstream = new FileOutputStream( cvCFGFilename );

        try 
        {
            // Properties.store writes every key with escaping plus one header comment line;
            // comments and key order from the loaded file are not kept.
            ivProp.store( fileoutputstream, MailServer.getAppName() + " - Java E-Mail Server (c) 1998 by Example Vendor / (c) 1999 2000 by Jane Doe Sample Corp"); 
        }
        catch( Exception x )
        {
            System.err.println( "Exception = " + x.toString() );
            throw x;
        }
        finally
        {
            fileoutputstream.close();
        }
    }

    public final UserList   getUserList()                       { return ivUserList;                                       }
    /**
     * Uses the same User. prefix as the alias keys, so for a user named admin, load reads this
     * value as that user's alias.
     */
    final        String     getAdmin()                          { return getProperty( "User.admin", null );                }
    public final AliasList  getAliasList()                      { return ivAliasList;                                      }
    /**
     * Collects Fetch0, Fetch1 and so on, stopping at the first missing index; with Fetch0, Fetch1
     * and Fetch3 present, only two entries are returned. Each entry is an account string that the
     * getPop3 methods below split on semicolons.
     */
    final        Vector     getFetch()                          
    { 
        Vector vector  = new Vector();
        String account = null;
        int    j       = 0;

        while( ( account = getProperty( ( "Fetch" + j ), null ) ) != null )
        {
            j++;
            vector.addElement( account );
        }

        return vector;
    }

    /**
     * Null when that index is missing; setSettings uses this to find stale entries.
     */
    final        String     getFetch( int i )                   { return getProperty( ( "Fetch" + i ), null );             }
    final        String     getHome()                           { return getProperty( "Home", "." );                       }
    /**
     * Unlike most string getters, a missing domain gives an empty string rather than null.
     */
    final        String     getLocalDomain()                    { return getProperty( "LocalDomain",  "" );                }
    final        String     getDNServer()                       { return getProperty( "DNServer", null );                  }
    final        String     getUnknownUsername()                { return getProperty( "User.unknown", null );              }

    /**
     * These log file names fall back to fixed default names when the key is absent.
     */
    final        String     getTransactionLogFile()             { return getProperty( "Logfile.Transaction", "tx.log" );   }
    final        String     getPOP3LogFile()                    { return getProperty( "Logfile.POP3", "pop.log"      );    }
    final        String     getSMTPLogFile()                    { return getProperty( "Logfile.SMTP", "smtp.log"      );   }
    final        String     getSenderLogFile()                  { return getProperty( "Logfile.Sender", "sender.log"   );  }
    final        String     getFetcherLogFile()                 { return getProperty( "Logfile.Fetcher", "fetcher.log" );  }
    final        String     getStatusLogFile()                  { return getProperty( "Logfile.Status", "status.log"  );   }

    /**
     * Flags default to true when absent; a present value counts as true only when it is "true" in
     * any case.
     */
    final        boolean    isTransactionLogFileEnabled()       { return                           getBooleanProperty( "Logfile.Transaction.enabled",  true ); }
    final        boolean    isSMTPLogFileEnabled()              { return                           getBooleanProperty( "Logfile.SMPTP.enabled", true );       }
    final        boolean    isPOP3LogFileEnabled()              { return                           getBooleanProperty( "Logfile.POP3.enabled", true );        }
    final        boolean    isSenderLogFileEnabled()            { return                           getBooleanProperty( "Logfile.Sender.enabled", true );      }
    final        boolean    isFetcherLogFileEnabled()           { return                           getBooleanProperty( "Logfile.Fetcher.enabled", true );     }
    final        boolean    isStatusLogFileEnabled()            { return                           getBooleanProperty( "Logfile.Status.enabled", true );      }

    /**
     * Stores "true" or "false", matching what getBooleanProperty parses.
     */
    final         void      setStatusLogFileState( boolean b )  { ivProp.put( "Logfile.Status.enabled",      Boolean.toString( b ) );          }
    final         void      setFetcherLogFileState( boolean b ) { ivProp.put( "Logfile.Fetcher.enabled",     Boolean.toString( b ) );          }
    final         void      setSenderLogFileState( boolean b )  { ivProp.put( "Logfile.Sender.enabled",      Boolean.toString( b ) );          }
    final         void      setPOP3LogFileState( boolean b )    { ivProp.put( "Logfile.POP3.enabled",        Boolean.toString( b ) );          }
    final         void      setSMTPLogFileState( boolean b )    { ivProp.put( "Logfile.SMPTP.enabled",       Boolean.toString( b ) );          }
    final         void      setTransactionLogFileState( boolean b ) { ivProp.put( "Logfile.Transaction.enabled", Boolean.toString( b ) );       }

    /**
     * A missing or non-numeric port falls back to the server class's default port.
     */
    final        int        getLocalPop3ServerPort()            { return                           getIntProperty( "POP3.localPort", 
                                                                                                                  Pop3Server.getDefaultPop3Port() ); }
    final        int        getLocalSMTPServerSocket()          { return                           getIntProperty( "SMTP.localPort", 
                                                                                                                  SmtpServer.getDefaultSmtpPort() ); }
    final        int        getRemoteSMTPServerSocket()         { return                           getIntProperty( "SMTP.remotePort", 
                                                                                                                  SmtpServer.getDefaultSmtpPort() ); }

    final        boolean    getEnableRMIInterface()             { return                           getBooleanProperty( "RegisterRMIInterface", false );       }

    /**
     * Reads the fourth field of a server;user;password;port account string, for example
     * "pop.example;bob;pw;1110" gives 1110. A missing or non-numeric fourth field gives the
     * default POP3 port, but fewer than three fields lets NoSuchElementException from the skips
     * reach the caller.
     */
    final        int        getPop3Port( String account )
    { 
        // StringTokenizer merges consecutive delimiters, so an empty field shifts the rest: in
        // "srv;;pw;110" the password slot reads 110.
        StringTokenizer    stringtokenizer = new StringTokenizer( account, ";" ); 
        stringtokenizer.nextToken(); 
        stringtokenizer.nextToken(); 
        stringtokenizer.nextToken(); 
        
        try
        {
            return Integer.parseInt( stringtokenizer.nextToken() ); 
        }
        catch( Exception x )
        {
            return Pop3Server.getDefaultPop3Port();
        }
    }

    final        int        getMaxWorkerThreads()               
    {
        // Defaults to ThreadPool.MAX_THREADS when the key is absent or not a number.
        return        getIntProperty( "THREADPOOL.max_threads", ThreadPool.MAX_THREADS ); 
    }

    final        void       setMaxWorkerThreads( int maxthreads ) { ivProp.put( "THREADPOOL.max_threads", Integer.toString( maxthreads ) ); }

    final        int        getSenderWaitDelay()                    
    { 
        // The delay defaults come from the classes that use them, so the file needs only the
        // values that differ.
        return        getIntProperty( "Sender.wait_timeout", Event.getDefaultWaitTimeout() ); 
    }

    final        int        getSenderReplyDelay()               
    { 
        return        getIntProperty( "Sender.reply_timeout", Sender.getDefaultReceiveDelay() ); 
    }
    
    final        int        getSMTPTimeout()               
    { 
        return        getIntProperty( "SMTP.timeout", SmtpConnection.getDefaultTimeout() ); 
    }

    final        int        getPOP3Timeout()               
    { 
        return        getIntProperty( "POP3.timeout", Pop3Connection.getDefaultTimeout() ); 
    }

    final        int        getFetcherDelay()                   { return                           getIntProperty( "Fetcher.delay_time", Fetcher.getDefaultDelay() ); }
    final     boolean    getRunSenderDaemon()                { return                           getBooleanProperty( "Sender.runDaemon", false );           }
    final     boolean    getRunFetcherDaemon()               { return                           getBooleanProperty( "Fetcher.runDaemon", false );             }

    /**
     * Third field of the account string; "srv;bob" has none and gives null.
     */
    final        String     getPop3Pass( String account     )   
    { 
        String pop3 = null;
        try
        {
            StringTokenizer st = new StringTokenizer( account, ";" ); 
            st.nextToken(); 
            st.nextToken(); 
            pop3 = st.nextToken();
        }
        catch( NoSuchElementException x ) {}
        return pop3;
    }

    /**
     * First field; null only when the string is empty or holds nothing but semicolons.
     */
    final        String     getPop3Server( String account )     
    { 
        String pop3 = null;
        try
        {
            StringTokenizer st = new StringTokenizer( account, ";" ); 
            pop3 = st.nextToken();
        }
        catch( NoSuchElementException x ) {}
        return pop3;
    }

    /**
     * Second field; null when the string has fewer than two fields.
     */
    final        String     getPop3User( String account )       { 
        String pop3 = null;
        try
        {
            StringTokenizer st = new StringTokenizer( account, ";" ); 
            st.nextToken(); 
            pop3 = st.nextToken();
        }
        catch( NoSuchElementException x ) {}
        return pop3; 
    }

    /**
     * Only a missing key yields the default: a value of spaces trims to an empty string and is
     * returned as such. Stored values are trimmed, so "  25 " reads as "25", but the default is
     * returned unchanged.
     */
    private final String     getProperty( String key, String defaultvalue )
    {
        String value = ivProp.getProperty( key );
        if( value != null )
            value = value.trim();
        else
            value = defaultvalue;
        return value;
    }

    private final int     getIntProperty( String key, int defaultvalue )
    {
         int value = defaultvalue;
         try 
         {
            // A missing key passes null to parseInt, which throws NumberFormatException; that, a
            // value like "abc" and a number beyond the int range all leave the default.
            value = Integer.parseInt( getProperty( key, null ) );
         }
         catch( Exception x )
         {
         }

         return value;
    }
    private final boolean     getBooleanProperty( String key, boolean defaultvalue )
    {
         boolean value = defaultvalue;
         try 
         {
            // a missing key keeps the default instead of becoming false
            String s = getProperty( key, null );
            if( s != null )
               value = Boolean.valueOf( s ).booleanValue();
         }
         catch( Exception x )
         {
         }

         return value;
    }

    final        String     getSMTPServer()                     { return getProperty( "SMTP.server", null );               }
    final        Sender     getSender()                         { return ivSender;                                         }
    final        boolean    getShowStatusWindow()               { return getBooleanProperty( "ShowStatusWindow", false );  }
    final        void       setShowStatusWindow( boolean b )    { ivProp.put( "ShowStatusWindow", Boolean.toString( b ) );                }
    /**
     * Goes through setProperty, so a null admin removes the key.
     */
    final        void       setAdmin( String s )                { setProperty( "User.admin", s );               }
    final        void       setFetch( int i, String s )         { ivProp.put( ( "Fetch" + i ), s );            }
    /**
     * Plain put on Properties throws NullPointerException for a null value, so these setters need
     * non-null arguments; setSettings reports such a throw as false.
     */
    final        void       setHome( String s )                 { ivProp.put( "Home", s );                      }
    final        void       setLocalDomainName( String s )      { ivProp.put( "LocalDomain", s );               }
    final        void       setDNServer( String s )             { setProperty( "DNServer", s );                 }
    final        void       setSMTPServer( String s )           { setProperty( "SMTP.server", s);              }
    final        void       setUnknownUsername( String s )      { setProperty( "User.unknown", s );             }
    final        void       setTransactionLogFile( String s )   { ivProp.put( "Logfile.Transaction", s );       }
    final        void       setPOP3LogFile( String s )          { ivProp.put( "Logfile.POP3", s );              }
    final        void       setSMTPLogFile( String s )          { ivProp.put( "Logfile.SMTP", s );              }
    final        void       setSenderLogFile( String s )        { ivProp.put( "Logfile.Sender", s );            }
    final        void       setFetcherLogFile( String s )       { ivProp.put( "Logfile.Fetcher", s );           }
    final        void       setStatusLogFile( String s )        { ivProp.put( "Logfile.Status", s );            }
    /**
     * Port strings are stored without checking; the getters fall back to the default port when
     * they do not parse.
     */
    final        void       setLocalPop3ServerPort( String s )  { ivProp.put( "POP3.localPort", s);    }
    final        void       setLocalSMTPServerSocket( String s ){ ivProp.put( "SMTP.localPort", s);        }
    final        void       setRemoteSMTPServerSocket( String s){ ivProp.put( "SMTP.remotePort", s);        }

    final        void       setEnableRMIInterface( boolean p )  { ivProp.put( "RegisterRMIInterface", Boolean.toString( p ) );        }
    /**
     * Integer settings are stored in decimal form so getIntProperty can parse them back.
     */
    final        void       setFetcherDelay( int delay )        { ivProp.put( "Fetcher.delay_time", Integer.toString( delay ) );       }
    final        void       setRunSenderDaemon( boolean b )     { ivProp.put( "Sender.runDaemon", Boolean.toString( b ) );                }
    final        void       setRunFetcherDaemon( boolean b )    { ivProp.put( "Fetcher.runDaemon", Boolean.toString( b ) );               }

    final        void       setSender( Sender s )               { ivSender = s;                                ; }

    /**
     * Properties holds no null, so a null value removes the key and its getter returns the default.
     */
    private final void setProperty( String key, String value )
    {
        // Removing the key makes the matching getter return its default, which is null for these
        // keys.
        if( value == null )
            ivProp.remove( key );
        else
            ivProp.put( key, value );
    }

    /**
     * Goes through getUserHandler, so the first call here also creates the user handler.
     */
    final        String     getReceiverName( String userOrAlias ) { return getUserHandler().getReceiverName( userOrAlias ); }
    
    /**
     * Created on first call with THREADPOOL.max_threads threads (10). Later changes to that key do
     * not resize an existing pool.
     */
    final        ThreadPool getThreadPool()
    {
        if( ivThreadPool == null )
            ivThreadPool = new ThreadPool( getMaxWorkerThreads() );

        return ivThreadPool;
    }

    final MessageHandler getMessageHandler()
    {
        if( ivMessageHandler == null ) 
            ivMessageHandler = MessageHandlerFactory.getInstance().getMessageHandler( this );

        return ivMessageHandler;
    }

    final        UserHandler getUserHandler()
    {
        if( ivUserHandler == null ) 
            ivUserHandler = UserHandlerFactory.getInstance().getUserHandler( this );

        return ivUserHandler;
    }

    public final String toString()
    {
        // Missing values print as "null", except the domain, which prints empty, and Home, which
        // prints ".".
        return "Host = " + getLocalDomain() + "\n" +
               "Smtp = " + getSMTPServer()  + "\n" +
               "Home = " + getHome()        + "\n" +
               "Admin = "+ getAdmin();
    }

    public boolean isJDBCEnabled() 
    {
        return getBooleanProperty( "JDBC.enabled", false );
    }
    
    public void    setJDBCEnabled( boolean p )
    {
        ivProp.put( "JDBC.enabled", Boolean.toString( p ) );
    }


    public void    setJDBCDriver( String newJDBCDriver ) 
    {
        setProperty( "JDBC.driver", newJDBCDriver );
    }

    public String getJDBCDriver() 
    {
        return getProperty( "JDBC.driver", null );
    }
    
    public void   setJDBCURL( String newJDBCServerURL )
    {
        setProperty( "JDBC.URL", newJDBCServerURL );
    }
    
    public String getSMTPFilterClass()
    {
        return getProperty( "SMTP.filterClass", null );
    }

    public void setSMTPFilterClass( String newSMTPFilterClass )
    {
        // Plain put, so a null filter class throws instead of removing the key.
        ivProp.put( "SMTP.filterClass", newSMTPFilterClass );
    }
    
    public String getJDBCURL()
    {
        return getProperty( "JDBC.URL", null );
    }   
    
    public boolean getBigBrother()
    {
        return getBooleanProperty ( "BigBrother", false );
    }
    
    public boolean isSenderRunning()
    {
        return getRunSenderDaemon() && ( getSender() != null );
    }
    
    public boolean isFetcherRunning()
    {
        Vector v = getFetch();
        // getFetch always returns a vector, so this is true when the flag is set and at least
        // Fetch0 exists.
        return getRunFetcherDaemon() && ( v != null ) && ( v.size() > 0 );
    }
    
    public OutgoingMessagesManager getMessagesManager()
    {
        // Passes this manager to OutgoingMessagesManager.getInstance on every call.
        return OutgoingMessagesManager.getInstance( this );
    }
    
    /**
     * Copies a Settings snapshot into the properties and the user list, and optionally writes both
     * to disk. Any exception is printed and gives false, and some settings may already be applied
     * when it stops.
     */
    public boolean setSettings( Settings settings, boolean savePersistent )
    {
        try
        {
            // The setters run in order and stop at the first exception, such as a null passed to a
            // plain-put setter, leaving earlier values applied in memory and nothing saved.
            setHome( settings.getHomeDirectory() );
            setLocalDomainName( settings.getLocalDomainName() );
            setSMTPServer( settings.getSMTPServer() );
            setUnknownUsername( settings.getUnknownUsername() );
            setPOP3LogFile( settings.getPOP3LogFile() );
            setSMTPLogFile( settings.getSMTPLogFile() );
            setSenderLogFile( settings.getSenderLogFile() );
            setFetcherLogFile( settings.getFetcherLogFile() );
            setStatusLogFile( settings.getStatusLogFile() );
            setTransactionLogFile( settings.getTransactionLogFile() );
            
            // The Settings ports are ints, converted to strings for the string-taking setters.
            setLocalPop3ServerPort( Integer.toString( settings.getLocalPop3Port() ) );
            setLocalSMTPServerSocket( Integer.toString( settings.getLocalSMTPPort() ) );
            setRemoteSMTPServerSocket( Integer.toString( settings.getRemoteSMTPPort() ) );
            setRunSenderDaemon( settings.isRunSenderDaemon() );
            setRunFetcherDaemon( settings.isRunFetcherDaemon() );
            
            setJDBCEnabled( settings.isUseJDBC() );
            setJDBCDriver( settings.getJDBCDriver() );
            setJDBCURL( settings.getJDBCURL() );
            setAdmin( settings.getAdmin() );
            setDNServer( settings.getDNServer() );
            setFetcherDelay( settings.getFetcherDelay() );
            setMaxWorkerThreads( settings.getMaxThreads() );
            setShowStatusWindow( settings.isShowStatusWindow() );
    
            // Replaces the whole user list, so users missing from the snapshot are dropped; their
            // User.<name> alias keys stay in the properties.
            Vector users = new Vector();
            UserAndAlias uaa;
            for( int idx = 0; idx < settings.getUserList().size(); idx++ )
            {
                uaa = (UserAndAlias) settings.getUserList().elementAt( idx );
                // store the user information here!
                users.addElement( new User( uaa.getUserName().toLowerCase(), uaa.getPassword().toLowerCase() ) );
    
                if( ( uaa != null ) && ( uaa.getAliasList() != null ) )
                {
                    // Written under the lowercased name that the User object holds and the lookups use.
                    ivProp.put( ( "User." + uaa.getUserName().toLowerCase() ), uaa.getAliasList() );
                }
            }
            // Swaps in the new users, but the alias list built at load time is not updated.
            ivUserList.setVector( users );
            Vector v = settings.getRemotePopAccounts();
    
            // Writes Fetch0..FetchN-1 and removes the higher indices left from a longer earlier list.
            for( int idx = 0; idx < v.size(); idx++ )
                setFetch( idx, (String) v.elementAt( idx ) );
            // With Fetch0..Fetch4 stored before and a new list of two, Fetch0 and Fetch1 are
            // overwritten, this loop removes Fetch2..Fetch4 and stops at the missing Fetch5.
            for( int idx = v.size(); getFetch( idx ) != null; idx++ )
                ivProp.remove( "Fetch" + idx );
    
            if( savePersistent == true )
            {
                // The user list is saved first; if that throws, the properties file is not
                // written.
                ivUserList.save();
                this.save();
            }
    
        }
        catch( Exception x )
        {
            // Any failure, including one from either save, is printed here and reported as false.
            System.err.println( x );
            x.printStackTrace();
            return false;
        }    
        return true;
    }

    public Settings getSettings()
    {
        // Every field comes from the getters, so absent keys appear as their defaults; passing the
        // snapshot back to setSettings then writes those defaults as explicit keys.
        Settings settings = new Settings();
        settings.setHomeDirectory( getHome() );
        settings.setLocalDomainName( getLocalDomain() );
        settings.setSMTPServer( getSMTPServer() );
        settings.setUnknownUsername( getUnknownUsername() );
        settings.setPOP3LogFile ( getPOP3LogFile() );
        settings.setSMTPLogFile( getSMTPLogFile() );
        settings.setSenderLogFile( getSenderLogFile() );
        settings.setFetcherLogFile( getFetcherLogFile() );
        settings.setStatusLogFile( getStatusLogFile() );
        settings.setTransactionLogFile( getTransactionLogFile() );
        settings.setLocalPop3Port( getLocalPop3ServerPort() );
        settings.setLocalSMTPPort( getLocalSMTPServerSocket() );
        settings.setRemoteSMTPPort( getRemoteSMTPServerSocket() );
        settings.setRunSenderDaemon( getRunSenderDaemon() );
        settings.setRunFetcherDaemon( getRunFetcherDaemon() );
        settings.setUseJDBC( isJDBCEnabled() );
        settings.setJDBCDriver( getJDBCDriver() );
        settings.setJDBCURL( getJDBCURL() );
        settings.setDNServer( getDNServer() );
        settings.setFetcherDelay( getFetcherDelay() );
        settings.setAdmin( getAdmin() );
        settings.setMaxThreads( getMaxWorkerThreads() );
        settings.setShowStatusWindow( getShowStatusWindow() );
        
        UserAndAlias uaa;
        Vector userinfo = new Vector( ivUserList.size() );
        for( int i=0; i < ivUserList.size(); i++ )
        {
            uaa = new UserAndAlias();
            uaa.setUserName( ivUserList.getUser(i) );
            uaa.setPassword( ivUserList.getPassword( ivUserList.getUser(i) ) );
            // The alias is looked up under the name as the user list stores it; users without a
            // User.<name> key get a null alias list.
            uaa.setAliasList( getProperty( ( "User." + uaa.getUserName() ), null ) );
            userinfo.addElement( uaa );
        }
        settings.setUserList( userinfo );
        settings.setRemotePopAccounts( getFetch() );
        
        // Statistics are copied only when MailStatistic has been initialized; otherwise those
        // fields keep whatever Settings starts with.
        if( MailStatistic.isInitialized() == true )
        {
            settings.setMailsIn( MailStatistic.getInstance().getNrOfIncomingMail() );
            settings.setMailsOut( MailStatistic.getInstance().getNrOfOutgoingMail() );
            settings.setSizeofMailsIn( MailStatistic.getInstance().getSizeOfIncomingMail() );
            settings.setSizeofMailsOut( MailStatistic.getInstance().getSizeOfOutgoingMail() );
            settings.setUpSince( MailStatistic.getInstance().getStartTime() );
        }
        
        return settings;
    }
    
    
    public static final void main(String args[])
    {
        ConfigurationManager              configurationmanager;
        try
        {
            // Loads the default file and writes it straight back, which rewrites it in Properties
            // format with the header line and without its original comments.
            configurationmanager = new ConfigurationManager( ConfigurationManager.getDefaultCFGFilename()  );
            configurationmanager.save();
        }
        catch(Exception exception)
        {
            System.out.println( exception );
        }
    }
}
