/*
 * Holds a user's name, password and numeric id. Name and password are stored as given but always
 * read back lower-cased. Equality and hash code go by the lower-cased name alone, so two users
 * differing only in name case, or in password or id, count as the same.
 */
package at.jps.mailserver;

import java.io.Serializable;

public final class User implements Serializable
{
    private String ivUsername;
    private String ivPassword;
    private int    ivUserId;

    public User(final String username, final String password,
                final int userId)
    {
        setUsername(username);
        setPassword(password);
        setUserId(userId);
    }

    public User(final String username, final String password)
    {
        setUsername(username);
        setPassword(password);
        // A user created without an id gets 0.
        setUserId(0);
    }

    public final boolean equals(final Object obj)
    {
        final String username = getUsername();
        // An argument that is not a User makes this cast throw ClassCastException.
        final User other = (User) obj;

        if (( username == null ) && ( other == null ))
        {
            return true;
        }
        else if (( username != null ) && ( other != null ))
        {
            // getUsername lower-cases both sides, so "Alice" equals "alice".
            return other.getUsername().equals(username);
        }
        else
        {
            return false;
        }
    }

    public final String getPassword()
    {
        String result = null;

        if (ivPassword != null)
        {
            // Lower-cased on every read, so anything comparing against this value cannot tell
            // "Secret" from "secret".
            result = ivPassword.toLowerCase();
        }

        return result;
    }

    public final String getUsername()
    {
        String result = null;
        if (ivUsername != null)
        {
            result = ivUsername.toLowerCase();
        }
        return result;
    }

    public final int hashCode()
    {
        // equal users have equal user names
        return ( getUsername() == null ) ? 0 : getUsername().hashCode();
    }

    public final void setPassword(final String password)
    {
        ivPassword = password;
    }

    public final void setUsername(final String userName)
    {
        ivUsername = userName;
    }

    public int getUserId()
    {
        return ivUserId;
    }

    public void setUserId(final int userid)
    {
        ivUserId = userid;
    }

    public final String toString()
    {
        // Prints, for example, "alice UID:7".
        return getUsername() + " UID:" + getUserId();
    }
}
