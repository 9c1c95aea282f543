// Stand-in for com.ibm.wbi.util.MimeHeaders, which no registry serves: only the members that
// draderen.MultipartDocument calls, parameters parsed by commons-fileupload's ParameterParser.
package com.ibm.wbi.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.fileupload.ParameterParser;

public class MimeHeaders {
  // Header values keyed by lower-case name
  private Hashtable headers = new Hashtable();

  // headerText: the "Name: value" lines of one body part
  public MimeHeaders(String headerText) throws IOException {
    BufferedReader in = new BufferedReader(new StringReader(headerText));
    String line;
    while ((line = in.readLine()) != null) {
      int colon = line.indexOf(':');
      if (colon > 0)
        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
    }
  }

  // The value of a header, or null when it is absent
  public String getHeader(String name) {
    return (String) headers.get(name.toLowerCase());
  }

  // A parameter of a header, e.g. getParameter("content-disposition", "name"), or null
  public String getParameter(String header, String param) {
    String value = getHeader(header);
    if (value == null) return null;
    ParameterParser parser = new ParameterParser();
    parser.setLowerCaseNames(true);
    Map params = parser.parse(value, ';');
    return (String) params.get(param.toLowerCase());
  }
}
