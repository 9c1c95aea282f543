/*
 * Writes config text to a temporary file, reads it with JspmConfigReader and checks the
 * section.key.index entries, the section.number keys, findTag's count of repeated keys, and the
 * reports for a missing file and a non-numeric value.
 */
package com.evbeza;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

public class JspmConfigReaderTest {

    private JspmConfigReader read(String text) throws Exception {
        File file = File.createTempFile("config", ".conf");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        // The log goes to a StringWriter that is never read.
        JspmConfigReader config = new JspmConfigReader(file.getPath(), new JspmLogWriter(new PrintWriter(new StringWriter()), 4));
        assertTrue(config.checkFile());
        config.readConfigFile();
        return config;
    }

    @Test
    public void readsSectionsAndNumbersRepeatedKeys() throws Exception {
        // Blank and # lines are skipped, and repeats of a key count up from 0; "width: 800 " is
        // trimmed, so getInt gives 800.
        JspmConfigReader config = read("# comment\n[net]\nhost:a\n\nhost:b\nport:1\n[ui]\nwidth: 800 \n");
        assertEquals("a", config.getString("net.host.0"));
        assertEquals("b", config.getString("net.host.1"));
        assertEquals(1, config.getInt("net.port.0"));
        assertEquals(800, config.getInt("ui.width.0"));
        assertEquals(2, config.findTag("net.host"));
        // comment and empty lines add nothing: 4 entries and 2 .number keys
        assertEquals(6, config.size());
    }

    @Test
    public void emptyValueAndLongerKeyKeepTheirOwnEntries() throws Exception {
        // hostname before host does not shift host's count, so host.0 is a; an empty value is kept
        // as "".
        JspmConfigReader config = read("[net]\nhostname:x\nhost:a\nempty:\n");
        assertEquals("a", config.getString("net.host.0"));
        assertEquals("", config.getString("net.empty.0"));
    }

    @Test
    public void numberIsOneMoreThanTheLastEntryIndex() throws Exception {
        // net's last entry is port.0, giving 1, and a section with no entries gives 0; with host.1
        // last, the number is 2.
        JspmConfigReader config = read("[net]\nhost:a\nhost:b\nport:1\n[empty]\n");
        assertEquals("1", config.getString("net.number"));
        assertEquals("0", config.getString("empty.number"));
        assertEquals("2", read("[net]\nport:1\nhost:a\nhost:b\n").getString("net.number"));
    }

    @Test(expected = NumberFormatException.class)
    public void getIntOnANonNumberThrows() throws Exception {
        read("[net]\nhost:a\n").getInt("net.host.0");
    }

    @Test
    public void missingFileIsReported() {
        StringWriter out = new StringWriter();
        // Even at level 0 the fatal message is written, tagged [F].
        JspmConfigReader config = new JspmConfigReader("/nonexistent/config.conf", new JspmLogWriter(new PrintWriter(out), 0));
        assertFalse(config.checkFile());
        assertTrue(out.toString().contains("[F] - JspmConfigReader.Constructor: Could not open config file"));
    }
}
