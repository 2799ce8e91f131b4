package at.jps.mailserver.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Creates a JDBC Connection to the Database
 */
public class JDBCConfig {
    // For the moment the SQL-Connection is a single connection, which is
    // kept open once established.
    // A connectionpooling driver might be a better solution...

    private static Connection SQLconnection = null; // The JDBCURL Connection

    public JDBCConfig() {
    }

    // tests if the jdbc drivers can be used...
    public static boolean testConnection(String driverClass) throws
            ClassNotFoundException,
            IllegalAccessException,
            InstantiationException {

        // Loading the class runs the driver's static initialisation; the new instance itself is
        // not kept, and a missing class or constructor is reported as an exception.
        Class.forName(driverClass).newInstance();
        Properties properties = System.getProperties();
        // This replaces any earlier jdbc.drivers list with this single class.
        properties.put("jdbc.drivers", driverClass);
        System.setProperties(properties);
        // Always true; failure is reported only by the exceptions.
        return true;
    }

    // returns a connection object
    public static Connection getConnection(String driverClass, String JDBCUrl) throws
            ClassNotFoundException,
            IllegalAccessException, SQLException, InstantiationException {

        // test connection if we have no valid connection
        if (!isConnected()) {
            // Only runs when no open connection exists; while one is open, the driver and URL
            // arguments are ignored and the shared connection is returned.
            testConnection(driverClass); // throws exceptions if it fails
            SQLconnection = DriverManager.getConnection(JDBCUrl);
        }
        return SQLconnection; // we have a valid connection
    }

    // tests if we have a valid connection
    public static boolean isConnected() {
        try {
            // If isClosed throws, the connection counts as not connected.
            return (SQLconnection != null && !SQLconnection.isClosed());
        } catch (SQLException sqlx) {
            return false;
        }
    }

    /**
     * Never opens a connection; returns null unless getConnection(driver, url) has opened one that
     * is still open.
     */
    public static Connection getConnection() {

        if (isConnected())
            return SQLconnection;
        else
            // no valid connection available !
            return null;
    }

}
