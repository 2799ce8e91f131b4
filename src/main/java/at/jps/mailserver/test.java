/*
 * Prints the current time once, in a mail-header style pattern with US English day and month names
 * and hours from 1 to 24.
 */
package at.jps.mailserver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class test {
    
    
  public static void main(String arg[]) {

      DateFormat formatter = new SimpleDateFormat("E, dd MMM yyyy kk:mm:ss z", Locale.US);

      System.out.println("Date = " + formatter.format(new Date(System.currentTimeMillis())));
  }
  
  
}
