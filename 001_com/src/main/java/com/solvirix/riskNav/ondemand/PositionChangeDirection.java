/*
 * Three change directions, each tied to a three-letter shorthand; parse maps a shorthand back by
 * exact, case-sensitive match.
 */
package com.solvirix.riskNav.ondemand;

public enum PositionChangeDirection {
    Increased("inc"),
    Decreased("dec"),
    Stable("sta");
    
    private String shorthand_;

    PositionChangeDirection(String shorthand) {
        shorthand_ = shorthand;
    }

    public static PositionChangeDirection parse(String shorthand) {
        for (PositionChangeDirection candidate : values()) {
            if (candidate.shorthand_.equals(shorthand)) return candidate;
        }
        // An unknown or null shorthand gives null rather than an exception.
        return null;
    }
}
