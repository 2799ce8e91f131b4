/*
 * Prints ten thousand numbered addresses, x0 through x9999 at mail.example, one per line to
 * standard output.
 */
package at.jps.mailserver;

public class CreateMailingList
{
    private static final int MAX = 10000;
    
    static void createEntries()
    {
        for( int i=0;i<MAX;i++ )
        {
            String name = "x" + i + "@mail.example";
            System.out.println( name );
        }    
    }
    
    public static void main( String[] args ) 
    {
        createEntries();    
    }
}
