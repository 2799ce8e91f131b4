package at.jps.mailserver;

class UserHandlerFactory
{
    private static UserHandlerFactory cvInstance    = null;
    private static UserHandler        cvUserHandler = null;

    /**
     * empty Constructor for private CTOR
     */
    private UserHandlerFactory()
    {
        // nothing todo
    }

    /**
     * @return this objects instance
     */
    public final static UserHandlerFactory getInstance()
    {
        // The factory is created on the first call only.
        if (cvInstance == null)
        {
            cvInstance = new UserHandlerFactory();
        }
        return cvInstance;
    }

    /**
     * will return the UserHandler-Instance
     * @param configurationManager configuration used to choose and create the handler
     * @return the shared UserHandler
     */
    public final UserHandler getUserHandler(final ConfigurationManager configurationManager)
    {
        // The handler is built once and then kept. Later calls ignore configurationManager. The
        // JDBC handler is chosen only when isJDBCEnabled is true.
        if (cvUserHandler == null)
        {
            if ( configurationManager.isJDBCEnabled() )
            {
                cvUserHandler = new UserHandlerJDBC(configurationManager);
            }

            // This is still null only when JDBC is disabled, since a constructor never yields
            // null.
            if (cvUserHandler == null)
            {
                cvUserHandler = new UserHandlerFile(configurationManager);
            }
        }
        return cvUserHandler;
    }
}
