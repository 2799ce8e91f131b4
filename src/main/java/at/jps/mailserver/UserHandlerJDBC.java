/*
 * Keeps users in a database reached through JDBCConfig, with the driver and URL taken from the
 * configuration. Every operation gets a prepared statement from prepare and runs it, either
 * through update for changes or directly as a query. Adding deletes any old row first and then
 * inserts. existsUser and getPassword both go through getUserByName, which builds a User from the
 * first matching row.
 */
package at.jps.mailserver;

import at.jps.mailserver.util.JDBCConfig;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Keeps the users in the table USERS (ID, USERNAME, PASSWORD), names and passwords lower-cased as
 * UserList keeps them. A database failure is logged and answered as "no such user".
 */
public class UserHandlerJDBC extends UserHandlerImpl
{
    UserHandlerJDBC(final ConfigurationManager pConfigurationManager)
    {
        super(pConfigurationManager);
    }

    /**
     * p1 must not be null, since it is lower-cased unchecked. p2 is bound only when given, which
     * serves the statements with a single parameter.
     */
    private PreparedStatement prepare(final String sql, final String p1, final String p2) throws Exception
    {
        final PreparedStatement lStatement = JDBCConfig.getConnection(getConfiguration().getJDBCDriver(),
                getConfiguration().getJDBCURL()).prepareStatement(sql);
        lStatement.setString(1, p1.toLowerCase());
        if (p2 != null)
        {
            lStatement.setString(2, p2.toLowerCase());
        }
        return lStatement;
    }

    /**
     * Runs an INSERT, UPDATE or DELETE and answers the number of rows changed, -1 on failure.
     */
    private int update(final String sql, final String p1, final String p2)
    {
        try
        {
            final PreparedStatement lStatement = prepare(sql, p1, p2);
            final int lRows = lStatement.executeUpdate();
            lStatement.close();
            return lRows;
        }
        catch (Exception x)
        {
            ErrorReporter.getInstance().writeStatusMsg("UserHandlerJDBC: " + x, "Error");
            return -1;
        }
    }

    public boolean addUser(final String username, final String password)
    {
        // an existing user is replaced, as in UserList
        deleteUser(username);
        // The password is bound first and the name second, matching the column order in the
        // INSERT. Only exactly one inserted row counts as success; 0 or the failure value -1 do
        // not.
        return update("INSERT INTO USERS (PASSWORD,USERNAME) VALUES (?,?)", password, username) == 1;
    }

    public boolean existsUser(final String username)
    {
        return getUserByName(username) != null;
    }

    public boolean deleteUser(final String username)
    {
        // True only if at least one row went. An unknown user, or a failure (-1), gives false.
        return update("DELETE FROM USERS WHERE USERNAME=?", username, null) > 0;
    }

    public String getPassword(final String username)
    {
        final User lUser = getUserByName(username);
        // Null both for an unknown user and after a database failure, since getUserByName answers
        // null in both cases.
        return (lUser == null) ? null : lUser.getPassword();
    }

    public void setPassword(final String username, final String password)
    {
        // The row count is dropped. An unknown name changes nothing, and a failure is only logged
        // by update.
        update("UPDATE USERS SET PASSWORD=? WHERE USERNAME=?", password, username);
    }

    public User getUserByName(final String username)
    {
        User lUser = null;
        if (username == null)
        {
            return null;
        }
        try
        {
            final PreparedStatement lStatement = prepare("SELECT USERNAME,PASSWORD,ID FROM USERS WHERE USERNAME=?", username, null);
            final ResultSet lResult = lStatement.executeQuery();
            // Only the first matching row is used, even if the name occurs more than once.
            if (lResult.next())
            {
                // Columns 1 to 3 follow the SELECT order: name, password, id.
                lUser = new User(lResult.getString(1), lResult.getString(2), lResult.getInt(3));
            }
            lStatement.close();
        }
        catch (Exception x)
        {
            ErrorReporter.getInstance().writeStatusMsg("UserHandlerJDBC: " + x, "Error");
        }
        return lUser;
    }
}
