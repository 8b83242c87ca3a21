package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.driver.ReferenceDataProvider;

import java.util.Objects;

/**
 * Country Entry, holding the original, custom and edited country code for an asset.
 */
public class CountryEntry implements Comparable<CountryEntry>
{
    /** the asset contractId */
    private ContractID contractId;
    
    /** The original country code. */
    private String original;
    
    /** The custom. */
    private String custom;
    
    /** The edited. */
    private String edited;





    /**
     * Instantiates a new country entry.
     *
     * @param conid the conid
     * @param original the original
     */
    public CountryEntry(ContractID conid, String original)
    {
        super();

        this.contractId = conid;
        this.original   = original;
        // A new entry starts unedited and not custom, with all three codes equal.
        this.custom     = original;
        this.edited     = original;
    }




    public ContractID getContractId()
    {
        return (contractId);
    }


    public String getOriginal()
    {
        return (original);
    }

    public void setOriginal(String original)
    {
        this.original = original;
    }

    
    /** 
     * get the current country code, custom or not 
     */
    public String getCustom()
    {
        return (custom);
    }

    public void setCustom(String custom)
    {
        this.custom = custom;
    }

    public String getEdited()
    {
        return (edited);
    }

    public void setEdited(String edited)
    {
        this.edited = edited;
    }




    /** Determine whether the custom value is different from the original */
    public boolean isCustom()
    {
        boolean b = Objects.equals(original, custom);

        // This returns true when custom differs from original, with checks on or off.
        return (!b);
    }

    
    /** Determine whether the currently edited value is different from the custom value */
    public boolean isUnedited()
    {
        final boolean checks = RiskDatabase.isSkipChecks();

        boolean b = Objects.equals(edited, custom);
                
        // Without skip-checks this returns true when the edit differs from the custom value, which
        // is the reverse of what the method name suggests.
        return ((checks) ? b : !b);
    }

    
    /** Determine whether the edited value equals the original */
    public boolean isEditedOriginal()
    {
        return (Objects.equals(edited, original));
    }

    
    /**
     * Persist the currently edited value as the custom, and therefore current, value
     */
    public void commitEdit()
    {
        custom = edited;
    }


    /**
     * Get the corresponding region code, from the Regions lookup table
     */
    public Integer lookupCode()
    {
        ReferenceDataProvider provider = ReferenceDataProvider.getInstance();
        // The region is derived from the custom code, not from the original.
        Integer code = provider.getRegionId(getCustom());

        return (code);
    }




    @Override
    public int compareTo(CountryEntry o)
    {
        final boolean check = RiskDatabase.isChecking();

        int rv;

        // Ordering by custom code applies only with checks on; null custom codes sort first, and
        // entries whose custom codes are both null, or with checks off, are ordered by contractId.
        if (check && (custom != null || o.custom != null))
            rv = (custom == null) ? -1 : (o.custom == null) ? 1 : custom.compareTo(o.custom);

        else
            rv = contractId.compareTo(o.contractId);

        return (rv);
    }


    @Override
    public int hashCode()
    {
        // equals is not overridden, so HashMap keys of this type still compare by identity.
        return (contractId.getConid());
    }


    @Override
    public String toString()
    {
        return (String.format("[conId: %s, orig: %s, custom: %s, edited: %s, isCustom: %b]",
            contractId, original, custom, edited, isCustom()));
    }

}
