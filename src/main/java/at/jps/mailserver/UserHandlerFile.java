/*
 * Keeps users in the UserList held by the configuration. Each method only delegates to that list.
 * The list is fetched anew on every call, so a configuration passed in later through updateCFG
 * takes effect at once.
 */
package at.jps.mailserver;

public class UserHandlerFile extends UserHandlerImpl
{
    UserHandlerFile(final ConfigurationManager pConfigurationManager)
    {
        super(pConfigurationManager);
    }

    private UserList getUserList()
    {
        return getConfiguration().getUserList();
    }

    public boolean addUser(final String pUsername, final String pPassword)
    {
        // ToDo check write in file
        getUserList().addUser(pUsername, pPassword);
        // Reports success whatever addUser on the list did.
        return true;
    }

    public boolean existsUser(final String pUsername)
    {
        return getUserList().contains(pUsername);
    }

    public boolean deleteUser(final String pUsername)
    {
        return getUserList().delUser(pUsername);
    }

    public String getPassword(final String pUsername)
    {
        return getUserList().getPassword(pUsername);
    }

    public void setPassword(final String pUserName, final String pPassword)
    {
        getUserList().setPassword(pUserName, pPassword);
    }

    public User getUserByName(final String pUserName)
    {
        return getUserList().getUserByName(pUserName);
    }
}
