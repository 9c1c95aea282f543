/*
 * Reads the config file named by the first argument, prints values looked up by section.key.index
 * keys, logs one message at each of two levels through a writer set to level 2, and prints the
 * screen size and centre from JspmConstants.JGE.
 */
import com.evbeza.JspmConfigReader;
import com.evbeza.JspmConstants;
import com.evbeza.JspmLogWriter;

// Example: reads a [section] / key:value config file, logs at two levels and prints the screen.
public class JspmExample {
    public static void main(String[] args) {
        // Messages above level 2 are not written.
        JspmLogWriter log = new JspmLogWriter(System.out, 2);
        JspmConfigReader config = new JspmConfigReader(args[0], log);
        // A file that cannot be opened is reported through the log, and the example stops.
        if (!config.checkFile()) return;
        config.readConfigFile();
        System.out.println("server.host.0 = " + config.getString("server.host.0"));
        // getInt throws NumberFormatException when the value is not a number.
        System.out.println("server.port.0 + 1 = " + (config.getInt("server.port.0") + 1));
        System.out.println("server.mirror.0 = " + config.getString("server.mirror.0"));
        System.out.println("server.mirror.1 = " + config.getString("server.mirror.1"));
        System.out.println("findTag(server.mirror) = " + config.findTag("server.mirror"));
        // The .number key is one more than the index of the section's last entry.
        System.out.println("server.number = " + config.getString("server.number"));
        System.out.println("console.number = " + config.getString("console.number"));
        log.logMessage(1, "JspmExample", "main", "level 1 is shown");
        // Level 4 is above the writer's level 2, so nothing is printed.
        log.logMessage(4, "JspmExample", "main", "level 4 is filtered out");
        System.out.println("screen " + JspmConstants.JGE.maxX + "x" + JspmConstants.JGE.maxY
            + ", centre " + JspmConstants.JGE.centerX + "," + JspmConstants.JGE.centerY);
    }
}
