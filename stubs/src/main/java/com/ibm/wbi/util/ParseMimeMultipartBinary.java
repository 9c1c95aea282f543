// Stand-in for com.ibm.wbi.util.ParseMimeMultipartBinary, which no registry serves: only the
// members that draderen.MultipartDocument calls, the parsing handed on to commons-fileupload's
// MultipartStream.
package com.ibm.wbi.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.fileupload.MultipartStream;

public class ParseMimeMultipartBinary {
  private MultipartStream stream;
  private boolean first = true;

  // boundary: as given in the Content-Type header; body: the whole multipart body
  public ParseMimeMultipartBinary(String boundary, byte[] body) {
    stream = new MultipartStream(new ByteArrayInputStream(body), boundary.getBytes(), 4096, null);
  }

  // The headers of the next part, or null after the last one
  public MimeHeaders getNextPartHeaders() throws IOException {
    boolean more = first ? stream.skipPreamble() : stream.readBoundary();
    first = false;
    return more ? new MimeHeaders(stream.readHeaders()) : null;
  }

  // The content of the part whose headers were read last
  public byte[] getNextPartBody() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    stream.readBodyData(out);
    return out.toByteArray();
  }
}
