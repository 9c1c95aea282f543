package draderen;

import com.ibm.wbi.util.MimeHeaders;
import com.ibm.wbi.util.MimeObject;
import com.ibm.wbi.util.ParseMimeMultipartBinary;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

class MultipartDocument implements DraderenDefines {
  private static final String CLASSNAME =  "MultipartDocument";

  // Multipart Body Parts (MimeObject Vector)
  private Vector vParts;
  // Log Writer
  LogWriter log;

 
  /**
   * The whole stream is copied into memory before parsing. Any exception is logged and swallowed,
   * leaving only the parts read so far, possibly none.
   */
  MultipartDocument(InputStream is, String boundary, LogWriter l){
    // New vector
    this.log = l;
    vParts = new Vector(VECTOR_INITIAL_CAPACITY_FOR_MULTIPART_DOCS,VECTOR_CAPACITY_INCREMENT_FOR_MULTIPART_DOCS);
    log.println(CLASSNAME+"."+CLASSNAME+": Starting...");
    // Convert InputStream into Byte Array
    try { 
     ByteArrayOutputStream bos = new  ByteArrayOutputStream();
      Copier.copy(is,bos,log);
      byte[] b = bos.toByteArray();
      log.println(CLASSNAME+"."+CLASSNAME+": 1. Response converted to byte array.");
      // Parse the Byte Array got from the response
      // Parse the HTTP Response
      ParseMimeMultipartBinary parse = 
        new ParseMimeMultipartBinary(boundary,b);

      /* Parts Loop Obtaining the Mime Object */
      MimeHeaders headers;
      // Loop for all Body Parts
      while ( (headers = parse.getNextPartHeaders()) != null )
        vParts.add(new MimeObject(headers,parse.getNextPartBody()));
      log.println(CLASSNAME+"."+CLASSNAME+": 2. Number of Data Parts -MimeObject- created:"+vParts.size());
    }
    catch(Exception ex) {
      log.println(CLASSNAME+"."+CLASSNAME+": (!) Exception:");
      log.println(ex);
      ex.printStackTrace();
    }
    log.println(CLASSNAME+"."+CLASSNAME+": Finishing...");
  }

  /**
   * Appended after the parsed parts; since lookups return the first match, an added part whose
   * name is already present is never found by name.
   */
  public  void addDataPart(MimeObject m) {
    vParts.addElement(m);
  }

  public Vector getDataParts() {
    // Returns the internal Vector itself, so changes through it affect later lookups.
    return vParts;
  }
  
  // Returns a String from a Data Part. Uses the Part Name as Key
  // Returns null if there is no Part with that name 
  // If the encoding is not supported the parts are converted using
  // the default encoding
  public String getDataPartBody(String name) {
    // For all the MimeObjects
    for (int i=0;i<vParts.size();i++) {
      MimeObject m = (MimeObject)vParts.elementAt(i);
      if (m != null) {
        // Content-Disposition header is compulsory for Data Parts
        // We should check in order to track broken HTTP Packets
        String pName = m.getHeaders().getParameter("content-disposition", "name");
        // Parts without a content-disposition name are skipped. Matching ignores case, and the
        // first match wins.
        if (pName != null)
          if( pName.equalsIgnoreCase(name)){
            // The header value is used as a charset name. When it is absent, ASCII is used. Values
            // Java does not know as charsets, such as "8bit", fall back to the platform default.
            String encoding = m.getHeaders().getHeader("content-transfer-encoding");
            log.println(CLASSNAME+".getDataPartBody: encoding:"+encoding);
            if (encoding == null) encoding = "ASCII";
            try {
              return new String(m.getContent(),encoding);
            }catch (UnsupportedEncodingException e){
              return new String(m.getContent());
            }
          }
      }
    }
    return null;
  }

  // Returns the binary content of a Part.
  // Returns null if the part does not exist
  public byte[] getBinaryDataPartBody(String name) {
    // For all the MimeObjects
    for (int i=0;i<vParts.size();i++) {
      MimeObject m = (MimeObject)vParts.elementAt(i);
      if (m != null) {
        // Content-Disposition header is compulsory for Data Parts
        // We should check in order to track broken HTTP Packets
        String pName = m.getHeaders().getParameter("content-disposition", "name");
        if (pName != null)
          if( pName.equalsIgnoreCase(name))
            return m.getContent();
      }
    }
      return null;
  }
}
