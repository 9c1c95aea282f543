package com.evbeza;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * This is the class where the logging details have to be written. The logging message is logged to the
 * PrintStream/PrintWriter/file specified through the constructor argument.
 */

public class JspmLogWriter implements Serializable {
    
    /**
     * The debug level
     */
    
    private int debugLevel = 0;
    
    /**
     * The PrintWriter out - Default
     */
    
    private PrintWriter out = null;
    
    /**
     * The PrintStream
     */
    
    private PrintStream pos = null;
    
    /**
     * Creates a new instance of LogWriter
     */
    
    public JspmLogWriter (String filename, int level) {
        debugLevel = level;
        try {
            out = new PrintWriter(new FileOutputStream(filename));
        } catch (FileNotFoundException e) {
            // Messages then go to System.err, starting with the reason.
            pos = System.err;
            logMessage(0,"JspmLogWriter","Constructor","Could not open log file: "+e.getMessage());
        }
    }
    
    /**
     * Creates a new instance of LogWriter
     */
    
    public JspmLogWriter (PrintStream poss, int level) {
        debugLevel = level;
        pos        = poss;
    }
    
    /**
     * Creates a new instance of LogWriter
     */
    
    public JspmLogWriter (PrintWriter pw, int level) {
        debugLevel = level;
        out        = pw;
    }
    
    /**
     * Maps a level to a letter: 0 is F, 1 is W, 2 and 3 are M, anything else is D.
     */
    private String sev2char(int sev) {
        switch (sev) {
            case 0:
                return "F";
            case 1:
                return "W";
            case 2:
                return "M";
            case 3:
                return "M";
            case 4:
                return "D";
            case 5:
                return "D";
            default:
                return "D";
        }
    }
    
    /**
     * Pads num with leading zeros to ap digits, for ap 2 or 3 only: adjust(7,2) gives "07" and
     * adjust(5,3) gives "005". Wider numbers and other widths come back unchanged.
     */
    private String adjust(int num, int ap) {
        if (ap == 3 && num < 100 && num >= 10) {
            return ("0"+num);
        } else if (ap == 3 && num < 10) {
            return ("00"+num);
        } else if (ap == 2 && num < 10) {
            return ("0"+num);
        } else {
            return (num+"");
        }
    }
    
    /**
     * Method to log a simple message
     */
    
    public void logMessage(int level, String className, String methodName, String message) {
      
        // Lower levels are more severe. A message is written only when its level is at or below
        // the configured level, so with level 4, levels 0 to 4 are written.
        if (level <= debugLevel) {
            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            // pos is set by the PrintStream constructor, or to System.err when the file could not
            // be opened; when it is set it takes precedence over out.
            if (pos != null) {
                pos.println(DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.LONG).format(date) + " - ["+sev2char(level)+"] - "+ className+"."+methodName+": "+message);
            }
            else {
                // Calendar.MONTH is zero-based, hence the +1. HOUR is the 12-hour field, 0 to 11.
                // Day and month are not padded.
                out.println(cal.get(Calendar.DAY_OF_MONTH)+
                "/"+(cal.get(Calendar.MONTH)+1)+
                "/"+cal.get(Calendar.YEAR)+
                " "+adjust(cal.get(Calendar.HOUR),2)+
                ":"+adjust(cal.get(Calendar.MINUTE),2)+
                ":"+adjust(cal.get(Calendar.SECOND),2)+
                "."+adjust(cal.get(Calendar.MILLISECOND),3)+
                " - ["+sev2char(level)+
                "] - "+className+
                "."+methodName+
                ": "+message);
                // Flushed after each line so a log file shows entries without waiting for the
                // writer to close.
                out.flush();
            }
        }
    }
    
    
    /**
     * Method to log a simple message
     */
    
    public void log(int level, String className, String methodName, String message) {
        
        // Writes the same format as logMessage.
        if (level <= debugLevel) {
            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            if (pos != null) {
                pos.println(DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.LONG).format(date) + " - ["+sev2char(level)+"] - "+ className+"."+methodName+": "+message);
            }
            else {
                out.println(cal.get(Calendar.DAY_OF_MONTH)+
                "/"+(cal.get(Calendar.MONTH)+1)+
                "/"+cal.get(Calendar.YEAR)+
                " "+adjust(cal.get(Calendar.HOUR),2)+
                ":"+adjust(cal.get(Calendar.MINUTE),2)+
                ":"+adjust(cal.get(Calendar.SECOND),2)+
                "."+adjust(cal.get(Calendar.MILLISECOND),3)+
                " - ["+sev2char(level)+
                "] - "+className+
                "."+methodName+
                ": "+message);
                out.flush();
            }
        }
    }
    
}
