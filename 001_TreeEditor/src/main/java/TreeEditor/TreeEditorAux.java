/*
 * Builds the URLs the tree editor uses to reach its server, and posts XML text to one of them.
 * Each URL builder takes the scheme, the host and, when one is set, the port of a base server URL.
 * It appends a fixed path and passes the string to createURL, which falls back to a local file
 * URL. The write and mkdir URLs also put the URL-encoded file name and an auth pair, taken from
 * the DraderenDefines constants, in the query string. postXMLFile sends a body as a raw HTTP/1.0
 * POST over a socket, logs the exchange to the given LogWriter and shows the server's reply in a
 * dialog; DOMDoc2String produces that body text from a DOM.
 */
package TreeEditor;

import draderen.DOMWriter;
import draderen.DraderenDefines;
import draderen.LogWriter;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;

public class TreeEditorAux implements DraderenDefines { 
    private static String CLASSNAME="TreeEditorAux";
//-----------------------------------------------------------------------------
    public static URL createURLSRC(URL server,String filename) {
        URL url=null;
        if ( server.getPort() > 0 ) {
          url=TreeEditorAux.createURL(server.getProtocol()+"://"+server.getHost()+":"+server.getPort()+"/~draderen/programas"+"/"+filename);
        } else {
          url=TreeEditorAux.createURL(server.getProtocol()+"://"+server.getHost()+"/~draderen/programas"+"/"+filename);
        }
        return url;
    }
//-----------------------------------------------------------------------------
    public static URL createURLDEST(URL server,String filename) {
       URL url=null;
       // The name becomes a query value, so it is escaped with UTF-8 first: "a b/c.xml" becomes
       // "a+b%2Fc.xml". The source and template URLs use the name as given.
       filename=URLEncoder.encode(filename,StandardCharsets.UTF_8);
       if (server.getPort() > 0) {
           url=TreeEditorAux.createURL(server.getProtocol()+"://"+server.getHost()+":"+server.getPort()+"/draderen"+"/"+"draderen.FileWriter" +"?"+"file"+"="+filename+"&"+"auth"+"="+FILE_WRITER_LOGIN+":"+FILE_WRITER_PASSWORD);
       } else   {  
           url=TreeEditorAux.createURL(server.getProtocol()+"://"+server.getHost()+"/draderen"+"/"+"draderen.FileWriter" +"?"+"file"+"="+filename+"&"+"auth"+"="+FILE_WRITER_LOGIN+":"+FILE_WRITER_PASSWORD);
       }   
       return url;
    }
//-----------------------------------------------------------------------------
    public static URL createURLMKDIR(URL server,String filename) {
        URL url=null;
        // Same escaping as createURLDEST; the only difference in the request is the added
        // cmd=mkdir parameter.
        filename=URLEncoder.encode(filename,StandardCharsets.UTF_8);
        if (server.getPort() > 0) {
            url=TreeEditorAux.createURL(server.getProtocol()+"://"+server.getHost()+":"+server.getPort()+"/draderen"+"/"+"draderen.FileWriter" +"?"+"file"+"="+filename+"&"+"auth"+"="+FILE_WRITER_LOGIN+":"+FILE_WRITER_PASSWORD+"&"+"cmd"+"="+"mkdir");
        } else   {  
            url=TreeEditorAux.createURL(server.getProtocol()+"://"+server.getHost()+"/draderen"+"/"+"draderen.FileWriter" +"?"+"file"+"="+filename+"&"+"auth"+"="+FILE_WRITER_LOGIN+":"+FILE_WRITER_PASSWORD+"&"+"cmd"+"="+"mkdir");
        }   
        return url;
    }
//-----------------------------------------------------------------------------
    public static URL createURLHD(URL server,String filename) {
       // Same host and port handling as createURLSRC, but the path is under the templates
       // subdirectory.
       URL url=null;
       if (server.getPort() > 0) {
           url=TreeEditorAux.createURL(server.getProtocol()+"://"+server.getHost()+":"+server.getPort()+"/~draderen/programas/templates"+"/"+filename);
       } else   {  
           url=TreeEditorAux.createURL(server.getProtocol()+"://"+server.getHost()+"/~draderen/programas/templates"+"/"+filename);
       }   
       return url;
    }
//-----------------------------------------------------------------------------
     public static URL createURLINDEX(URL server) {
         URL indexURL=null;
         String iURL="";

         if (server.getPort() > 0) {
            iURL=server.getProtocol()+"://"+server.getHost()+":"+server.getPort()+"/~draderen/programas"+"/"+"index.xml";
        }  else {
            iURL=server.getProtocol()+"://"+server.getHost()+"/~draderen/programas"+"/"+"index.xml";
        }
        // Built the same way as createURLSRC, with the file name fixed to index.xml.
        indexURL = TreeEditorAux.createURL(iURL);
        return indexURL;
    }
//-----------------------------------------------------------------------------
    public static URL createURL(String path) {
        URL url=null;
        try {
            // A string that is not a URL, such as "data/tree.xml", is taken as a path relative to
            // the working directory and becomes "file:" plus its absolute path. Null is returned
            // only when that also fails.
            url=new URL(path);
        } catch(MalformedURLException e) {
            try {
                File file=new File(path);
                url=new URL("file:"+file.getAbsolutePath());
            } catch (MalformedURLException ee) {
                url=null;
            }
        }
        return url;
    }
//-----------------------------------------------------------------------------
    /**
     * Returns true once the server has answered; false without a URL, or, after telling the
     * user, when the server could not be reached.
     */
    public static boolean postXMLFile(Component parent,URL url,String document,LogWriter log) {
        // With autoflush off, the header lines and the body wait in the writer's buffer and go out
        // together at the single flush below.
        boolean autoflush=false;
        log.println(CLASSNAME+".postXMLFile: STARTING..."+":"+url);
        if ( url == null ) return false;

        String doc="";
        String line="";
        int attempts=0;
        Socket sock=null;
        try {
            log.println(CLASSNAME+".postXMLFile: STARTING...");

            int port=url.getPort();
            // A URL with no explicit port reports -1, so the HTTP default port is used.
            if (port < 0) port=80;
            sock = new Socket(url.getHost(),port);
            //Setting a timeout to 1 minute
            sock.setSoTimeout(60000);

            // At most 11 passes. A pass that reads a whole reply breaks out. A pass that throws
            // either reconnects and tries again or, once attempts is no longer below
            // NETWORK_TRIES, shows the error and returns false.
            while ( attempts++ < 11 ) {
                try {
                    OutputStream httpOut = sock.getOutputStream();
                    InputStream httpIn = sock.getInputStream();
                    BufferedReader buff = new BufferedReader(new InputStreamReader(httpIn,StandardCharsets.UTF_8));
                    PrintWriter Req_head = new PrintWriter(new OutputStreamWriter(httpOut,StandardCharsets.UTF_8),autoflush);
                    Req_head.println("POST "+url.getFile()+" HTTP/1.0");
                    Req_head.println("user-Agent: Java(tm) 2 SDK, Standard Edition v1.3");
                    // The length counts UTF-8 bytes, not characters: "é" is one character but adds
                    // 2.
                    Req_head.println("Content-Length: "+ document.getBytes(StandardCharsets.UTF_8).length);
                    Req_head.println("");
                    Req_head.print(document);
                    Req_head.flush();

                    log.println("*** REQUEST: *** ");
                    log.println("POST "+url.getFile()+" HTTP/1.0");
                    log.println("user-Agent: Java(tm) 2 SDK, Standard Edition v1.3");
                    log.println("Content-Length: "+ document.getBytes(StandardCharsets.UTF_8).length);
                    log.println("");

                    log.println("*** RESPONSE: *** ");
                    line="";
                    doc="";
                    // The header lines, up to the first empty line, are logged but not kept.
                    while ((line=buff.readLine()) != null) {
                        if ( line.equals("")) break;
                        log.println(line);
                    };

                    // Under HTTP/1.0 the server closes the connection after the reply, and that is
                    // what ends this loop. The body lines are joined with "\n" and shown to the
                    // user. A read that stalls past the socket timeout throws and counts as a
                    // failed attempt.
                    while ((line=buff.readLine()) != null) {
                        log.println(line);
                        doc+=line+'\n';
                    };
                    JOptionPane.showMessageDialog(parent,doc);
                    Req_head.close();
                } catch (Exception e) {
                    // If reopening the socket here throws, the exception leaves this catch and
                    // reaches the outer one, which reports the error and returns false.
                    if ( attempts < NETWORK_TRIES) {
                        log.println(CLASSNAME+".postXMLFile: Exception:");
                        e.printStackTrace(log);
                        log.println(CLASSNAME+".postXMLFile: Retrying...");
                        // each attempt on a new connection
                        sock.close();
                        sock = new Socket(url.getHost(),port);
                        sock.setSoTimeout(60000);
                        continue;
                    }
                    log.println(CLASSNAME+".postXMLFile: FINISHED WITH EXCEPTION :");
                    e.printStackTrace(log);
                    JOptionPane.showMessageDialog(parent,POST_ERROR_MESSAGE,MESSAGE_STR,JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // Reached only after a complete reply; no retry follows a success.
                break;
            }
            log.println(CLASSNAME+".postXMLFile: FINISHED SUCCESSFULLY");
        } catch (Exception e) {
            log.println(CLASSNAME+".postXMLFile: FINISHED WITH EXCEPTION");
            e.printStackTrace(log);
            JOptionPane.showMessageDialog(parent,POST_ERROR_MESSAGE,MESSAGE_STR,JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            try {
                // Runs on every exit, including the early returns in the catch blocks; an error
                // while closing is ignored.
                if (sock != null) sock.close();
            } catch (IOException e) {
            }
        }
        return true;
    }

//-----------------------------------------------------------------------------
    public static String DOMDoc2String(Document doc,LogWriter log) {
        // The serialization, and whatever it logs, are left to DOMWriter.
        return new DOMWriter(doc,log).getText();
    }

//-----------------------------------------------------------------------------
}
