package at.jps.mailserver;

public class UserHandlerJDBC extends UserHandlerImpl
{
    UserHandlerJDBC(final ConfigurationManager pConfigurationManager)
    {
        super(pConfigurationManager);
    }

    public boolean addUser(final String username, final String password)
    {
        return false;
    }

    public boolean existsUser(final String username)
    {
        return false;
    }

    public boolean deleteUser(final String username)
    {
        return false;
    }

    public String getPassword(final String username)
    {
        return null;
    }

    public boolean validatePassword(final String username,
                                    final String password)
    {
        return false;
    }

    public void setPassword(final String username, final String password)
    {}

    public User getUserByName(final String username)
    {
        return null;
    }

    public User getUserByAlias(final String alias)
    {
        return null;
    }

    public User getReceiver(final String userOrAlias)
    {
        return null;
    }

    public String getReceiverName(final String userOrAlias)
    {
        return null;
    }
}
