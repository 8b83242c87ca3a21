// Stand-in for the host's toolkit (com.ib.jolt): calendar time units. Not the host's code.
package com.ib.jolt.ref.time;

public enum TimeUnit {
    Day, Month, Year
}
