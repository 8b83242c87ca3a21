// Stand-in for the host's toolkit (com.ib.jolt): marks classes whose names must stay as written. Not the host's code.
package com.ib.jolt.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface DontObfuscate {
}
