/*
 * Holds two strings, first and second, that never change after construction; equals is not
 * overridden, so equality stays identity-based.
 */
package com.solvirix.riskNav.model.theoreticalprice;

public class NamedPair {
    private final String first;
    private final String second;
    
    public NamedPair(String first, String second){
        this.first = first;
        this.second = second;
    }

    public String getFirst() { return first; }

    public String getSecond() { return second; }

}
