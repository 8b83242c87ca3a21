/*
 * Anything whose visibility can be set and queried.
 */
package com.solvirix.riskNav.util;

public interface Visibility
{
    void setVisible(boolean flag);

    boolean isVisible();
    
}
