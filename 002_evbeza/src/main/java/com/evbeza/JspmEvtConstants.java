/*
 * Shared constants for the event console: its version string, the help directory path derived from
 * JSPM_HOME, three event source codes, a colour table looked up by number, and numeric codes for
 * actions and display attributes.
 */
package com.evbeza;

import java.awt.Color;

/*
 *
 * This is the class where all the constants specific for the event console have been defined
 *
 */

public class JspmEvtConstants {
    
    /**
     * JSPM events console version
     */
    
    public static final String      VERSION 	= "v0.0.8";    
    /**
     * Built once when the class is initialised; if the JSPM_HOME system property is unset, string
     * concatenation makes this "null/evt/help".
     */
    public static final String 	HELP_DIR 	= JspmConstants.JSPM_HOME + "/evt/help";
    public static final int         JSPMEVT_TRAP    = 1;
    public static final int         JSPMEVT_WTOC    = 2;
    public static final int         JSPMEVT_POLL    = 3;

    /**
     * Colour numbers index this array directly, so color[2] is red; a number outside 0 to 12
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final Color color[] = {
      java.awt.Color.white,	// 0
      java.awt.Color.black,	// 1
      java.awt.Color.red,	// 2
      java.awt.Color.green,	// 3
      java.awt.Color.blue,	// 4
      java.awt.Color.yellow,	// 5
      java.awt.Color.orange,	// 6
      java.awt.Color.gray,	// 7
      java.awt.Color.lightGray,	// 8
      java.awt.Color.darkGray,	// 9
      java.awt.Color.cyan,	// 10
      java.awt.Color.pink,	// 11
      java.awt.Color.magenta	// 12
    };
    
    /**
     * Action codes run consecutively from 0 to 10, with 0 meaning no action.
     */
    public static final int ACT_NONE		= 0;
    public static final int ACT_HILITE		= 1;
    public static final int ACT_DELHILITE	= 2;
    public static final int ACT_SENDKEEP	= 3;
    public static final int ACT_DELKEEP		= 4;
    public static final int ACT_FORWARD		= 5;
    public static final int ACT_COMMAND		= 6;
    public static final int ACT_ACK		= 7;
    public static final int ACT_DISCARD		= 8;
    public static final int ACT_FORMAT		= 9;
    public static final int ACT_EXTERNAL	= 10;
    
    /**
     * Attribute codes run from 0 to 2, with 0 meaning no attribute.
     */
    public static final int ATTR_NONE		= 0;
    public static final int ATTR_INVERSE	= 1;
    public static final int ATTR_BLINK		= 2;
    
}
