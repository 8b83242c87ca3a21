/*
 * Wraps another option but always displays the fixed text given at construction, whatever the
 * inner option would describe.
 */
package com.solvirix.riskNav.view.menu;

class StringMenuItem extends DelegatingOption
{

    StringMenuItem(ReferenceContractOption referencecontractoption, String s)
    {
        super(referencecontractoption);
        text = s;
    }
    
    @Override
    public String toString()
    {
        return text;
    }

    private final String text;


}
