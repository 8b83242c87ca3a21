/*
 * Tracks one contract's issuer country in three forms: the original value, the committed custom
 * value and a pending edit. A caller sets the edit, then isEditedChanged and isEditedOverOriginal
 * classify it, and applyEdit copies it into the custom value; EquityCountryManager.commitEntries
 * drives this sequence.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.driver.ReferenceDataProvider;

import java.util.Objects;

/**
 * Holds the original, the custom and the pending edited issuer country of a
 * contract.
 */
public class EquityCountryEntry implements Comparable<EquityCountryEntry>
{
    private ContractID contractId;
    private String originalCountry;
    private String customCountry;
    private String editedCountry;

    /**
     * All three countries start equal, so a fresh entry has no override and no pending change.
     */
    public EquityCountryEntry(ContractID contractId, String country)
    {
        this.contractId = contractId;
        this.originalCountry = country;

        this.customCountry = country;
        this.editedCountry = country;
    }

    public ContractID getContractId()
    {
        return contractId;
    }

    public String getOriginalCountry()
    {
        return originalCountry;
    }

    public void setOriginalCountry(String country)
    {
        this.originalCountry = country;
    }

    public String getCustomCountry()
    {
        return customCountry;
    }

    public void setCustomCountry(String country)
    {
        customCountry = country;
    }

    /**
     * With a null sentinel this is true when original and custom differ, with nulls compared by
     * Objects.equals; a non-null sentinel inverts the result.
     */
    public boolean hasCustomOverride()
    {
        int[] sentinel = RiskUpdater.getSentinel();

        boolean flag = Objects.equals(originalCountry, customCountry);

        return sentinel == null ? !flag : flag;
    }

    public String getEditedCountry()
    {
        return editedCountry;
    }

    public void setEditedCountry(String editedCountry)
    {
        this.editedCountry = editedCountry;
    }

    /**
     * With a null sentinel this is true when the pending edit differs from the committed custom
     * country; a non-null sentinel inverts it.
     */
    public boolean isEditedChanged()
    {
        int[] sentinel = RiskUpdater.getSentinel();

        boolean flag = Objects.equals(editedCountry, customCountry);
        return sentinel == null ? !flag : flag;
    }
    
    public boolean isEditedOverOriginal()
    {
        return Objects.equals(editedCountry, originalCountry);
    }

    public void applyEdit()
    {
        customCountry = editedCountry;
    }

    /**
     * Uses the custom country, not the edited one, so an uncommitted edit does not change the
     * region id.
     */
    public Integer getCountryCode()
    {
        return ReferenceDataProvider.getInstance().getRegionId(getCustomCountry());
    }

    /**
     * Entries are ordered by custom country, a null one first, when either is non-null, otherwise
     * by contract id.
     */
    @Override
    public int compareTo(EquityCountryEntry other)
    {
        int[] sentinel = RiskUpdater.getSentinel();

        // Example with a null sentinel: a null custom country sorts before "DE", and "DE" sorts
        // before "US"; the contract id decides only when both are null.
        if (sentinel == null && (customCountry != null || other.customCountry != null))
        {
            return customCountry == null ? -1 : other.customCountry == null ? 1 : this.customCountry.compareTo(other.customCountry);
        }

        return contractId.compareTo(other.contractId);
    }

    @Override
    public int hashCode()
    {
        // Hashes by conid alone, so all entries for one contract share a hash.
        return contractId.getConid();
    }

    @Override
    public String toString()
    {
        return String.format("[conId: %s, orig: %s, custom: %s, edited: %s, isCustom: %b]", contractId, originalCountry, customCountry, editedCountry,
                hasCustomOverride());
    }

}
