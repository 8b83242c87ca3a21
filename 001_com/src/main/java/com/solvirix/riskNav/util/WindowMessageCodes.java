/*
 * Interface fields, hence implicitly public static final ints; each constant's name simply repeats
 * its own number.
 */
package com.solvirix.riskNav.util;

public interface WindowMessageCodes {
    int code276 = 276;
    int code277 = 277;
    int code279 = 279;
    int code280 = 280;
    int code300 = 300;
    int code301 = 301;
    int code302 = 302;
    int code303 = 303;
    int code332 = 332;
    int code379 = 379;
    int code382 = 382;
    int code385 = 385;
    int code387 = 387;
    int code388 = 388;
    int code424 = 424;
    int code425 = 425;
    int code437 = 437;
}
