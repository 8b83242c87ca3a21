// Stand-in for the host's toolkit (com.ib.jolt): configures a module's logging. Not the host's code.
package com.ib.jolt.util.log;

import java.net.URL;

import org.apache.log4j.xml.DOMConfigurator;

public final class LogModuleConfigurator {

    private LogModuleConfigurator() {
    }

    /** Applies the module's log4j.xml found on the class path under the given folder, if there is one. */
    public static void configureFromXML(String modulePath) {
        URL url = LogModuleConfigurator.class.getClassLoader().getResource(modulePath + "/log4j.xml");
        if (url == null) {
            LogWriter.Debug(LogModuleConfigurator.class, "no logging configuration for", modulePath);
            return;
        }
        DOMConfigurator.configure(url);
        LogWriter.Info(LogModuleConfigurator.class, "logging configured from", url);
    }
}
