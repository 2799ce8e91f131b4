package at.jps.mailserver;

/**
 * A service that switches to a new configuration while it runs.
 */
public interface CFGUpdateable
{
    /**
     * Called with the new configuration; implementations keep it for their later work.
     */
    void updateCFG( ConfigurationManager configurationManager );
}
