// Stand-in for the host's toolkit (com.ib.jolt): the host's log. Not the host's code.
// Writes each entry with its level, time, source and arguments to the standard error stream.
package com.ib.jolt.util.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {

    protected LogWriter() {
    }

    public static void Trace(Object source, Object... args) {
        write("TRACE", source, args);
    }

    public static void Debug(Object source, Object... args) {
        write("DEBUG", source, args);
    }

    public static void Info(Object source, Object... args) {
        write("INFO", source, args);
    }

    public static void Warn(Object source, Object... args) {
        write("WARN", source, args);
    }

    public static void Error(Object source, Object... args) {
        write("ERROR", source, args);
    }

    public static void Fatal(Object source, Object... args) {
        write("FATAL", source, args);
    }

    private static String sourceName(Object source) {
        if (source == null) return "-";
        Class<?> c = source instanceof Class ? (Class<?>) source : source.getClass();
        return c.getName();
    }

    private static synchronized void write(String level, Object source, Object[] args) {
        PrintStream err = System.err;
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date())).append(' ').append(level).append(' ')
                .append(sourceName(source)).append(':');
        Throwable thrown = null;
        if (args != null) {
            for (Object a : args) {
                if (a instanceof Throwable && thrown == null) thrown = (Throwable) a;
                sb.append(' ').append(a);
            }
        }
        err.println(sb);
        if (thrown != null) thrown.printStackTrace(err);
    }
}
