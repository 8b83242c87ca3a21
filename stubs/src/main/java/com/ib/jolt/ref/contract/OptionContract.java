// Stand-in for the host's toolkit (com.ib.jolt): option contract reference data; only its right.
// Not the host's code; written from the plug-in's calls.
package com.ib.jolt.ref.contract;

public class OptionContract extends Contract {

    /** Call or put. */
    public enum Right {
        CALL, PUT
    }
}
