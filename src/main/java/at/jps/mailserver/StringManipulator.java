/*
 * Pads a string, or the decimal text of an int, with a fill character at the front or at the end
 * until it reaches a given length. The int overloads convert with Integer.toString and hand over
 * to the String versions.
 */
package at.jps.mailserver;

/**
 * Helfer zum bearbeiten von Strings
 */
public class StringManipulator
{
    public static String expandBegin(final int pNumber, final int pLength, final char pChar)
    {
        final String lReturn=Integer.toString(pNumber);
        return expandBegin(lReturn, pLength, pChar);
    }

    public static String expandBegin(final String pNumber, final int pLength, final char pChar)
    {
        final StringBuffer lReturn=new StringBuffer(pNumber);
        
        // Inserts one fill character per missing position, so expandBegin("7", 3, '0') gives
        // "007". A string already at or over pLength comes back unchanged, never cut.
        for (int i=pNumber.length(); i<pLength; i++) lReturn.insert(0,pChar);
        
        return lReturn.toString();
    }

    public static String expandEnd(final int pNumber, final int pLength, final char pChar)
    {
        final String lReturn=Integer.toString(pNumber);
        return expandEnd(lReturn, pLength, pChar);
    }

    public static String expandEnd(final String pNumber, final int pLength, final char pChar)
    {
        final StringBuffer lReturn=new StringBuffer(pNumber);
        
        // Same count as expandBegin, but appended: expandEnd("ab", 4, '.') gives "ab..".
        for (int i=pNumber.length(); i<pLength; i++) lReturn.append(pChar);
        
        return lReturn.toString();
    }
}
