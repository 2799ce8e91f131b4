package at.jps.mailserver;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Maps each alias to its user. The aliases of a user come from the key "User.<name>", a list
 * separated by ";".
 */
final class AliasList
{
    private Hashtable ivAliases = new Hashtable();

    /**
     * Later calls win, so an alias listed for two users maps to the user added last. Empty
     * entries, as in "a;;b", are skipped.
     */
    final void add( String userName, String aliases )
    {
        StringTokenizer st = new StringTokenizer( aliases, ";" );
        while( st.hasMoreTokens() )
        {
            String alias = st.nextToken().trim().toLowerCase();
            if( alias.length() > 0 )
                ivAliases.put( alias, userName );
        }
    }

    /**
     * Returns the user whose list holds the alias, or null.
     */
    final String getAlias( String alias )
    {
        // Keys are stored lower-cased, so the lookup ignores case.
        return ( alias == null ) ? null : (String) ivAliases.get( alias.toLowerCase() );
    }
}
