package com.evbeza;

import java.awt.Font;
import java.util.Locale;

/*
 *
 * This is the class where all the constants have been defined
 *
 */

public class JspmConstants {

   /**
    * Application version
    */
    public static final String 	            VERSION                 = "v0.0.11";

    public static final Font DEFAULT_FONT            = new Font ("Ariel", Font.PLAIN, 11);

    /**
     * These are read once when the class loads, and both are null when the property is not set.
     */
    public static String 	            JSPM_HOME               = System.getProperty ("JSPM_HOME");
    public static Locale 	            LOCALE                  = Locale.US;
    public static String 	            OS_NAME                 = System.getProperty ("os.name");

   /**
    * Class for display properties
    */
    public static JspmGraphicsEnvironment	JGE                 = new JspmGraphicsEnvironment ();

}
