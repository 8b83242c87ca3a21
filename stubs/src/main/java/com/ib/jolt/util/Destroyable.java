// Stand-in for the host's toolkit (com.ib.jolt): something that releases its resources when destroyed. Not the host's code.
package com.ib.jolt.util;

public interface Destroyable {
    void destroy();
}
