// Stand-in for the host's toolkit (com.ib.jolt): the log under its older package name; the same log as
// com.ib.jolt.util.log.LogWriter, whose static levels it inherits. Not the host's code.
package com.ib.jolt.util;

public class LogWriter extends com.ib.jolt.util.log.LogWriter {

    private LogWriter() {
    }
}
