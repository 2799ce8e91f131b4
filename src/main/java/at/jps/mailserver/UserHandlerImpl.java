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
}
