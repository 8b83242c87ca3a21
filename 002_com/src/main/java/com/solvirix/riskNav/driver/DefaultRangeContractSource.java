/*
 * An abstract delegating contract source that also declares ContractSourceWithDefaultRangeIf and
 * leaves that interface's members to subclasses.
 */
package com.solvirix.riskNav.driver;

import psagg.ContractSourceIf.ContractSourceWithDefaultRangeIf;

public abstract class DefaultRangeContractSource extends DelegatingContractSource
                                                 implements ContractSourceWithDefaultRangeIf
{

    public DefaultRangeContractSource(RiskContractSource delegate) {
        super(delegate);
    }
}
