// Stand-in for the host's toolkit (com.ib.jolt): theme files mapping look-and-feel keys to colours. Not the host's code.
package com.ib.jolt.util;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.TreeMap;

import com.ib.jolt.util.data.Tuple2;
import com.ib.jolt.util.log.LogWriter;

public final class UIKeysColorBag {

    private UIKeysColorBag() {
    }

    /** Text keys to text values, sorted by key. */
    public static class StringMap extends TreeMap<String, String> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Writes the entries as a properties file unless it already holds exactly them (or when forced); the old file is
     * kept as the backup. Answers (the file existed before, the file was written).
     */
    public static Tuple2<Boolean, Boolean> updateUIFileIfNeeded(Component parent, File file, File backup, StringMap entries,
            boolean force, StringMap nonMatching) {
        boolean existed = file.isFile();
        Properties old = new Properties();
        if (existed) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                old.load(in);
            } catch (IOException e) {
                LogWriter.Warn(UIKeysColorBag.class, "cannot read", file, e);
            }
        }
        Properties now = new Properties();
        now.putAll(entries);
        if (!force && existed && old.equals(now)) return new Tuple2<>(true, false);
        try {
            if (existed && backup != null) Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                now.store(out, nonMatching == null || nonMatching.isEmpty() ? null : "differs from look and feel: " + nonMatching.keySet());
            }
            return new Tuple2<>(existed, true);
        } catch (IOException e) {
            LogWriter.Error(UIKeysColorBag.class, "cannot write", file, e);
            return new Tuple2<>(existed, false);
        }
    }
}
