/*
 * Keeps one remote admin session: the user name, client host, a random key and the time of last
 * activity. A session counts as expired once SESSION_TIMEOUT (360000 ms) has passed since that
 * time; updateConnection restarts the clock and forceExpiry backdates it.
 */
package at.jps.mailserver.remote;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;

/**
 * The connection object 
 */
public class Connection {
    
    private String userName;
    private String userHost;
    private String key; // the secret that names the session to its client
    private static final SecureRandom RANDOM = new SecureRandom();
    
    public static final long SESSION_TIMEOUT = 360000; // default timeout -> 6 minutes...
    private Date lastTransaction; // to determine if the connection has expired
    
    public Connection(String name, String host) {
        userName = name;
        userHost = host; 
        lastTransaction = new Date();
        // 130 random bits written in base 32 give a key of at most 26 characters.
        key = new BigInteger(130, RANDOM).toString(32);
    }
    
    public boolean isExpired() {
      
        // With the last activity at t=0, the result turns true at t=360000, because a difference
        // of exactly 0 counts as expired.
        return ((lastTransaction.getTime() + SESSION_TIMEOUT) - new Date().getTime() <= 0);
    }
    
    public void forceExpiry() {
        // Setting the time to 1 ms after the epoch makes the next isExpired return true.
        lastTransaction = new Date(1);
    }
    
    public void updateConnection() {
        lastTransaction = new Date();
    }
    
    public String getUserName() {
        return userName;
    }
    
    public String getHostName() {
        return userHost;
    }
    
    public String getKey() {
        return key;
    }
}
