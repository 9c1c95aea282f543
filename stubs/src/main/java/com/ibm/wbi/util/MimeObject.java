// Stand-in for com.ibm.wbi.util.MimeObject, which no registry serves: one body part, its headers
// and its content, with only the members that draderen.MultipartDocument calls.
package com.ibm.wbi.util;

public class MimeObject {
  private MimeHeaders headers;
  private byte[] content;

  public MimeObject(MimeHeaders headers, byte[] content) {
    this.headers = headers;
    this.content = content;
  }

  public MimeHeaders getHeaders() { return headers; }
  public byte[] getContent() { return content; }
}
