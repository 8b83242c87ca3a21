/*
 * Callback that receives an int index.
 */
package com.solvirix.riskNav.util;

public interface IntCallback
{
    void onIndex(int i);
}
