// Host platform stand-in: level, name and message, {} filled, on stderr.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        System.err.println("INFO " + name + " - " + String.format(message.replace("{}", "%s"), args));
    }

    public void error(String message, Object... args) {
        System.err.println("ERROR " + name + " - " + String.format(message.replace("{}", "%s"), args));
    }
}
