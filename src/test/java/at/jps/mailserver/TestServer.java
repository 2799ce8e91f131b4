package at.jps.mailserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Helpers for the tests: a Home with a configuration, a program in a child JVM as the README starts
 * it, and a raw socket session.
 */
final class TestServer
{
    /**
     * The "*" makes the java launcher take every jar in target/lib.
     */
    static final String CLASSPATH = new File( "target/classes" ).getAbsolutePath() + File.pathSeparator
                                  + new File( "target/lib" ).getAbsolutePath() + File.separator + "*";

    /**
     * A new directory holding JMailSrv.cfg (the lines given, logs and Home inside it) and Home "mail"
     * with the users given as name, password pairs.
     */
    static File newServerDir( String cfg, String... users ) throws Exception
    {
        File dir = Files.createTempDirectory( "jms" ).toFile();
        new File( dir, "mail" ).mkdirs();
        String logs = "";
        String[] names = { "Transaction", "POP3", "SMTP", "Sender", "Fetcher", "Status" };
        for( int i = 0; i < names.length; i++ )
            logs += "Logfile." + names[i] + "=" + new File( dir, names[i].toLowerCase() + ".log" ).getPath().replace( '\\', '/' ) + "\n";
        // Home and the log files come first, then the given lines.
        write( new File( dir, "JMailSrv.cfg" ), "Home=" + new File( dir, "mail" ).getPath().replace( '\\', '/' ) + "\n" + logs + cfg );
        UserList userList = new UserList( new File( dir, "mail" ).getPath() );
        // An odd last name without a password is ignored.
        for( int i = 0; i + 1 < users.length; i += 2 )
            userList.addUser( users[i], users[i + 1] );
        return dir;
    }

    /** The MariaDB of this machine kind, as JDBC.driver and JDBC.URL lines. */
    static final String JDBC = "JDBC.enabled=true\nJDBC.driver=org.mariadb.jdbc.Driver\n"
                             + "JDBC.URL=jdbc:mariadb://127.0.0.1:3306/test?user=root\n";

    /** Creates the tables from the shipped schema if needed and empties them. */
    static void resetDatabase() throws Exception
    {
        Connection connection = DriverManager.getConnection( "jdbc:mariadb://127.0.0.1:3306/test?user=root" );
        // Line comments are stripped first so that a ';' inside one does not split a statement,
        // and statements must hold no ';' in literals.
        String[] statements = read( new File( "src/main/sql/mailserver.sql" ) ).replaceAll( "--[^\n]*", "" ).split( ";" );
        for( int i = 0; i < statements.length; i++ )
            if( statements[i].trim().length() > 0 )
                connection.createStatement().execute( statements[i] );
        // This runs every time, so the schema statements must succeed when the tables already
        // exist.
        connection.createStatement().execute( "DELETE FROM MESSAGES" );
        connection.createStatement().execute( "DELETE FROM USERS" );
        connection.close();
    }

    static void write( File file, String text ) throws Exception
    {
        FileWriter writer = new FileWriter( file );
        writer.write( text );
        writer.close();
    }

    /**
     * Starts a main class in the directory and waits until the port answers, or with port 0 until
     * it ends.
     */
    static Process start( File dir, int port, String... command ) throws Exception
    {
        // Four fixed arguments come before the main class and its arguments.
        String[] cmd = new String[ command.length + 4 ];
        cmd[0] = System.getProperty( "java.home" ) + "/bin/java";
        cmd[1] = "-Djava.security.policy=" + new File( "mailserver.policy" ).getAbsolutePath();
        cmd[2] = "-cp";
        cmd[3] = CLASSPATH;
        System.arraycopy( command, 0, cmd, 4, command.length );
        Process process = new ProcessBuilder( cmd ).directory( dir ).redirectErrorStream( true )
                              .redirectOutput( new File( dir, "out.txt" ) ).start();
        if( port == 0 )
        {
            process.waitFor();
            return process;
        }
        // Up to 100 tries 100 ms apart, about 10 s, after which the child is killed and the test
        // fails.
        for( int i = 0; i < 100; i++ )
        {
            try
            {
                new Socket( "localhost", port ).close();
                return process;
            }
            catch( Exception x )
            {
                Thread.sleep( 100 );
            }
        }
        process.destroy();
        throw new Exception( "no server on port " + port );
    }

    /**
     * Sends the lines (CRLF) after the greeting and returns all that the server wrote until it
     * closed the connection.
     */
    static String talk( int port, String... lines ) throws Exception
    {
        Socket socket = new Socket( "localhost", port );
        // A server that never closes the connection fails after 10 s instead of hanging.
        socket.setSoTimeout( 10000 );
        OutputStream out = socket.getOutputStream();
        BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream() ) );
        // The greeting is read before anything is sent, and then all lines go at once, so the
        // server must handle pipelined commands.
        StringBuffer reply = new StringBuffer( in.readLine() ).append( "\n" );
        for( int i = 0; i < lines.length; i++ )
            out.write( ( lines[i] + "\r\n" ).getBytes() );
        out.flush();
        String line;
        // Reads until the server closes, so the last line should be QUIT.
        while( ( line = in.readLine() ) != null )
            reply.append( line ).append( "\n" );
        socket.close();
        return reply.toString();
    }

    static String read( File file ) throws Exception
    {
        // Decodes with the platform default charset.
        return new String( Files.readAllBytes( file.toPath() ) );
    }

    /**
     * Waits until the directory holds a file and returns the files' contents.
     */
    static String waitForMail( File dir, int count ) throws Exception
    {
        // Up to 100 polls 200 ms apart, about 20 s, and too few files gives "".
        for( int i = 0; i < 100; i++ )
        {
            File[] files = dir.listFiles();
            if( files != null && files.length >= count )
            {
                // Gives the last file time to be written completely.
                Thread.sleep( 200 );
                String text = "";
                // listFiles order is unspecified, so with several files only contains checks are
                // safe.
                for( int j = 0; j < files.length; j++ )
                    text += read( files[j] );
                return text;
            }
            Thread.sleep( 200 );
        }
        return "";
    }
}
