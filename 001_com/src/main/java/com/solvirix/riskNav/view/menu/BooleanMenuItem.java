/*
 * Wraps another option and shows it through Messages.format of the inner option's describe result,
 * passing the stored short-form flag; flagged() returns this wrapper itself.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.Messages;

class BooleanMenuItem extends DelegatingOption
{

    BooleanMenuItem(ReferenceContractOption referencecontractoption, boolean flag)
    {
        super(referencecontractoption);
        shortForm = flag;
    }
    
    @Override
    public String toString()
    {
        return Messages.format(inner.describe(shortForm));
    }
    
    @Override
    public ReferenceContractOption flagged()
    {
        return this;
    }

    private boolean shortForm;


}
