package com.solvirix.riskNav.view.menu;

class StringMenuItem extends DelegatingOption
{

    /**
     * The label is fixed text, independent of the wrapped option.
     */
    private StringMenuItem(ReferenceContractOption referencecontractoption, String s)
    {
        super(referencecontractoption, null);
        text = s;
    }
    
    @Override
    public String toString()
    {
        return text;
    }

    private final String text;


}
