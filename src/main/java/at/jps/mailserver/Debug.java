/*
 * Holds one public constant boolean flag, set to true.
 */
package at.jps.mailserver;

public final class Debug
{
    public static final boolean enabled = true;
}
