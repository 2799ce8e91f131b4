/*
 * Chooses and caches the single message store. The first getMessageHandler call builds a JDBC
 * handler when the configuration enables it, and keeps it only if it is connected after
 * initialize; otherwise it uses a file handler. Later calls return the cached handler and ignore
 * their argument.
 */
package at.jps.mailserver;

class MessageHandlerFactory {
    private static MessageHandlerFactory cvInstance = null;
    private static MessageHandler cvMessageHandler = null;
    private MessageHandlerFactory() {
    }
    public static final synchronized MessageHandlerFactory getInstance() {
        if (cvInstance == null) {
            cvInstance = new MessageHandlerFactory();
        }
        return cvInstance;
    }
    public final synchronized MessageHandler getMessageHandler(ConfigurationManager configurationManager) {
        if (cvMessageHandler == null) {
            if (configurationManager.isJDBCEnabled()) {
                cvMessageHandler = new MessageHandlerJDBC(configurationManager);
                cvMessageHandler.initialize();
                // fall back to file storage when the database is unreachable
                if (!cvMessageHandler.isConnected()) {
                    cvMessageHandler = null;
                }
            }
            if (cvMessageHandler == null) {
                cvMessageHandler = new MessageHandlerFile(configurationManager);
            }
        }
        return cvMessageHandler;
    }
}
