/*
 * String ArrayList filled from a copy of the given list.
 */
package com.solvirix.riskNav.util;

import java.util.ArrayList;
import java.util.List;

class StringList
extends ArrayList<String>
{
    public StringList(List<String> lst)
    {
        super(lst);
    }
    
}
