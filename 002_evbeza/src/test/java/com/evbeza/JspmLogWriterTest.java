/*
 * Tests JspmLogWriter's three outputs, a PrintWriter, a PrintStream and a file path, along with
 * its level filter and its line format.
 */
package com.evbeza;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

public class JspmLogWriterTest {

    @Test
    public void writesOnlyLevelsUpToTheConfiguredOne() {
        StringWriter out = new StringWriter();
        JspmLogWriter log = new JspmLogWriter(new PrintWriter(out), 2);
        // At level 2, messages at levels 3 and 5 are dropped, whether sent through logMessage or
        // log.
        log.logMessage(3, "C", "m", "hidden");
        log.log(5, "C", "m", "hidden too");
        assertEquals("", out.toString());
        log.log(2, "C", "m", "shown");
        // Level 2 is tagged [M], followed by Class.method: message.
        assertTrue(out.toString().trim().endsWith(" - [M] - C.m: shown"));
    }

    @Test
    public void streamFormWritesSeverityAndMessage() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new JspmLogWriter(new PrintStream(bytes, true), 4).logMessage(1, "C", "m", "careful");
        // Level 1 is tagged [W].
        assertTrue(bytes.toString().trim().endsWith(" - [W] - C.m: careful"));
    }

    @Test
    public void fileFormWritesSeverityAndMessage() throws Exception {
        File file = File.createTempFile("jspm", ".log");
        file.deleteOnExit();
        new JspmLogWriter(file.getPath(), 4).logMessage(0, "C", "m", "broken");
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // A file line holds date, time with milliseconds, the [F] tag for level 0, and
        // Class.method: message.
        assertTrue(text.matches("\\d+/\\d+/\\d+ \\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d - \\[F\\] - C.m: broken\\s*"));
    }

    @Test
    public void fileThatCannotBeOpenedLogsToSystemErr() {
        PrintStream err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setErr(new PrintStream(bytes, true));
        try {
            // A log file that cannot be opened makes the writer fall back to System.err.
            new JspmLogWriter("/nonexistent/jspm.log", 4).logMessage(0, "C", "m", "broken");
        } finally {
            System.setErr(err);
        }
        // The open failure is reported on System.err first, then the message itself.
        assertTrue(bytes.toString().contains("JspmLogWriter.Constructor: Could not open log file: /nonexistent/jspm.log"));
        assertTrue(bytes.toString().trim().endsWith(" - [F] - C.m: broken"));
    }
}
