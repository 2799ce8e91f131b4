/*
 * Shared base for user stores. It holds the ConfigurationManager, which updateCFG can replace. On
 * top of the subclass's existsUser, getPassword and getUserByName, it builds password checks,
 * alias lookup and receiver resolution.
 */
package at.jps.mailserver;

abstract class UserHandlerImpl implements UserHandler, CFGUpdateable
{
    private ConfigurationManager ivConfigurationManager;

    UserHandlerImpl(final ConfigurationManager pConfigurationManager)
    {
        updateCFG(pConfigurationManager);
    }

    public final void updateCFG(final
            ConfigurationManager pConfigurationManager)
    {
        ivConfigurationManager = pConfigurationManager;
    }

    protected final ConfigurationManager getConfiguration()
    {
        return ivConfigurationManager;
    }

    public boolean validatePassword(final String pUserName, final String pPassword)
    {
        final String lPassword = getPassword(pUserName);
        // An unknown user yields a null password and fails. Otherwise case is ignored, so "Secret"
        // matches "secret".
        return lPassword != null && lPassword.equalsIgnoreCase(pPassword);
    }

    public User getUserByAlias(final String pUserName)
    {
        // The alias list turns the alias into a user name, which is then looked up like any other
        // name.
        return getUserByName(getConfiguration().getAliasList().getAlias(pUserName));
    }

    public User getReceiver(final String pReceiver)
    {
        return getUserByName(getReceiverName(pReceiver));
    }

	public String getReceiverName(String pReceiver)
	{
        // A name that is not a user is tried as an alias. If that also finds nothing, the
        // configured unknown-user name is used instead.
        if (!existsUser(pReceiver))
        {
            pReceiver = getConfiguration().getAliasList().getAlias(pReceiver);
            if (pReceiver == null)
            {
                pReceiver = getConfiguration().getUnknownUsername();
            }
        }
        // Lower-cased to match the form in which user names are read back.
        return pReceiver.toLowerCase();
	}
}
