/*
 * Pairs an account key with a combo contract id and exposes the combo's contract id and combo key
 * id through named getters over the tuple's two slots.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.data.Tuple2;
import com.solvirix.riskNav.db.AccountKey;

public final class ComboContractPair extends Tuple2<AccountKey,ComboConID>
{
    public ComboContractPair(AccountKey p, ComboConID c)
    {
        super(p, c);
    }

    public AccountKey getAccount()
    {
        return a();
    }

    public ContractID getContractId()
    {
        return b().getConid();
    }

    public String getComboKeyId()
    {
        return b().getComboKeyId();
    }

}
