/*
 * Reads all the text behind a URL into memory once, in the constructor, and returns it from
 * getText. A null URL, or one that cannot be opened, leaves the text empty.
 */
package TreeEditor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class URLString {
    private StringBuffer strbuff = new StringBuffer();
    public URLString() {}

    public URLString(URL url) {
        if ( url == null ) return;
        URLConnection connect = null;
        BufferedReader buff = null;
        InputStream is = null;

        String sep = null;
        String line = "";
        try {
            connect = url.openConnection();
            is = connect.getInputStream();
            // The bytes are decoded in the platform default charset. Each line is stored with "\n"
            // after it, so "a\r\nb" is kept as "a\nb\n".
            buff = new BufferedReader(new InputStreamReader(is));
            sep = "\n";
        } catch(Exception e) {
            System.err.println("ERROR: URLString: "+e);
            return;
        }

        try {
            while ( (line=buff.readLine()) != null ) {
                strbuff.append(line + sep);
            }
        }  catch (IOException e) {
            System.err.println("ERROR: URLString: "+e);
            // A text cut short is not kept: getText gives "" as when the URL can't be opened
            strbuff.setLength(0);
            return;
        } finally {
            try {
                buff.close();
            } catch (IOException e) {
            }
        }
    }

    public String getText() {
       return strbuff.toString();
    }
}
