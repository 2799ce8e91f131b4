/*
 * Serializable bean holding a user name, a password, an alias list kept as a single String, a
 * forwarding address and a flag for using it. Unlike User, the getters return each value exactly
 * as it was set, with no change of case.
 */
package at.jps.mailserver;

import java.io.Serializable;

public class UserAndAlias implements Serializable
{
    private String  userName;
    private String  password;
    private String  aliasList;
    private String  forwardingAddress;
    /**
     * Starts as false until setUseForwardingAddress(true) is called.
     */
    private boolean useForwardingAddress;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(final String newUserName)
    {
        userName = newUserName;
    }

    public void setPassword(final String newPassword)
    {
        password = newPassword;
    }

    public String getPassword()
    {
        return password;
    }

    public void setAliasList(final String newAliasList)
    {
        aliasList = newAliasList;
    }

    public String getAliasList()
    {
        return aliasList;
    }

    public String getforwardingAddress()
    {
        return forwardingAddress;
    }

    public void setforwardingAddress(final String newAddress)
    {
        forwardingAddress = newAddress;
    }

    public boolean getUseForwardingAddress()
    {
        return useForwardingAddress;
    }

    public void setUseForwardingAddress(final boolean use)
    {
        useForwardingAddress = use;
    }
}
