/*
 * Stand-in for the platform's logger: writes warnings and errors to standard error ("{}" takes the
 * next argument; a trailing Throwable prints its stack trace); info only with -Dlog.info=true.
 */
package kd.bos.logging;

public class Log {

    private static final boolean INFO = Boolean.getBoolean("log.info");
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
        if (INFO) {
            write("INFO", format, args);
        }
    }

    public void warn(String format, Object... args) {
        write("WARN", format, args);
    }

    public void error(String format, Object... args) {
        write("ERROR", format, args);
    }

    private void write(String level, String format, Object... args) {
        StringBuilder text = new StringBuilder(level).append(' ').append(name).append(" - ");
        int next = 0;
        int from = 0;
        for (int at = format.indexOf("{}"); at >= 0 && next < args.length; at = format.indexOf("{}", from)) {
            text.append(format, from, at).append(args[next++]);
            from = at + 2;
        }
        System.err.println(text.append(format.substring(from)));
        if (args.length > next && args[args.length - 1] instanceof Throwable) {
            ((Throwable) args[args.length - 1]).printStackTrace();
        }
    }
}
