/*
 * Holds one parse error: its file, line, column, a key and a message. ErrorStorer creates it with
 * an empty-string key and lengthens the message through setMsg when more errors hit the same node.
 */
package draderen;

public class ParseError {
    String fileName;
    int lineNo;
    int charOffset;
    Object key;
    String msg;

    public ParseError(String f, int l, int o,
                    Object n, String m) {
        fileName = f;
        lineNo = l;
        charOffset = o;
        key = n;
        msg = m;
    }

    public String getFileName() {
        return fileName;
    }
    public int getLineNo() {
        return lineNo;
    }
    public int getCharOffset() {
        return charOffset;
    }
    public Object getKey() {
        return key;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String m) {
       msg = m;
    }

}// class ParseError
