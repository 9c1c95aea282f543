package com.evbeza;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
* Class to load a config file from disk, parse it, and store information in an internal hash table.
*/

public class JspmConfigReader extends Hashtable {
    
    /**
     * Stays null when the file could not be opened; checkFile reports this.
     */
    BufferedReader in   = null;
    JspmLogWriter logWriter = null;
    
    /**
    * Creates a new instance of ConfigReader
    */
    
    public JspmConfigReader(String string) {
        
        // Without a log writer argument, messages up to level 4 go to System.err.
        logWriter = new JspmLogWriter(System.err,4);
        try {
            in = new BufferedReader (new FileReader (string));
        } catch (IOException e) {
        }
    }
    
    public JspmConfigReader(String string, JspmLogWriter lw) {
        logWriter = lw;
        try {
            in = new BufferedReader (new FileReader (string));
        } catch (IOException e) {
            logWriter.logMessage(0,"JspmConfigReader","Constructor","Could not open config file: "+e.getMessage());
        }
    }
    
    /**
    * method to check if the config stream has been opened or not
    * @return boolean - if the config file has been opened for reading
    */
    
    public boolean checkFile() {
        if (in == null) {
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
    * method to count the keys in the hash table that start with the given tag
    * @param key the tag to be found
    * @return int - the number of keys starting with the tag
    */
    
    public int findTag(String key) {
        int ret = 0;
        // Any key with this prefix counts, so the tag is matched as text, not as a whole name
        // part.
        for (Enumeration e = keys(); e.hasMoreElements(); ) {
            String app = (String)e.nextElement();
            if (app.startsWith(key)) {
                ret++;
            }
        }
        return ret;
    }
    
    public String getString(String string) {
        return (String)get(string);
    }
    
    /**
     * Throws NumberFormatException when the key is absent or its value is not a whole number.
     */
    public int getInt(String string) {
        return Integer.parseInt((String)get(string));
    }
    
    /**
     * Reads "[section]" headers and "key:value" lines; empty lines and lines starting with '#' are
     * skipped. A key seen twice in one section is stored as section.key.0, section.key.1, and so
     * on.
     */
    public boolean readConfigFile() {
        
        String line = null;
        String section = null;
        String key = null;
        String value = null;
        int last = 0;
        
        try {
            while ((line=in.readLine()) != null) {
                
                if (line.length() > 0) {
                    if (line.charAt(0) != '#') {                // not a comment
                        if (line.charAt(0) != '[') {            // not a section header
                            
                            // Only the first two colon-separated tokens are used, so text after a
                            // second ':' in the value is dropped.
                            StringTokenizer st = new StringTokenizer(line, ":");
                            // A key with nothing after the colon stores an empty value.
                            value = "";
                            
                            if (st.hasMoreTokens()) {
                                key = st.nextToken();
                            }
                            if (st.hasMoreTokens()) {
                                value = st.nextToken();
                            }
                            // A key line before any section header is skipped.
                            if (section == null) {
                                continue;
                            }
                            // count the entries already stored under this key to get the next index;
                            // the trailing '.' keeps a longer key that begins with this one out
                            last = findTag(section.trim()+"."+key.trim()+".");
                            
                            // For example, under [net] the lines "host:a" then "host:b" store
                            // net.host.0=a and net.host.1=b.
                            put(section.trim()+"."+key.trim()+"."+last, (value.trim()));
                            
                            last++;
                            // Every entry overwrites this, so it is one more than the index of the
                            // last entry read, not the section's total. After "host:a", "host:b",
                            // "port:1" it is 1.
                            put(section.trim()+".number", last+"");
                        }
                        else {                                  // we have a section header
                            // Without a closing ']' the rest of the line is the name.
                            int index = line.indexOf(']');
                            section = line.substring(1,index < 0 ? line.length() : index);
                            // A header resets its count to 0, even when the same section appears
                            // again.
                            put(section.trim()+".number","0");
                        }
                    }
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return true;
    }
}
