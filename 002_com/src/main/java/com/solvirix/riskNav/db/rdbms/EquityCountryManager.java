/*
 * Keeps per-contract issuer country overrides, loading them from host settings at construction and
 * writing them back when edits are committed. commitEntries classifies each edited entry, then
 * updates the map, saves it to settings, pushes each changed entry to the database dispatcher and
 * posts an EquityCountryRefreshTask, which leads to a host refresh. getOrCreateEntry and
 * getEntryFromParameter hand callers an entry to edit. The map is a plain HashMap with no locking.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Maps;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.driver.ReferenceDataProvider;
import com.solvirix.riskNav.util.FeatureReporter;
import com.solvirix.riskNav.util.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;

public class EquityCountryManager
{
    /**
     * Keyed by contract; commitEntries puts modified entries here and removes entries edited back
     * to their original, and saveEntries persists the result.
     */
    private final Map<ContractID, EquityCountryEntry> countryByContract;
    private volatile boolean dirty;

    public EquityCountryManager()
    {
        countryByContract = new HashMap<>();
        dirty = false;

        // Reads host settings, so Messages.getHost() must already return a host with settings when
        // the manager is built.
        loadEntries();
    }

    public String getCountryName(String countryCode)
    {
        return ReferenceDataProvider.getInstance().getCountryName(countryCode);
    }

    public EquityCountryEntry getOrCreateEntry(ContractID contractId, String country)
    {
        int[] sentinel = RiskUpdater.getSentinel();

        EquityCountryEntry res = countryByContract.get(contractId);

        if (sentinel == null)
        {
            if (res != null)
            {
                // An existing entry keeps its custom and edited country and only gets a new
                // original; for example, a loaded "DE" entry given "US" then reports an override.
                res.setOriginalCountry(country);
                return res;
            }

            // the new entry uses the given country as original, custom and edited country
            res = new EquityCountryEntry(contractId, country);
        }
        // A new entry is returned without being stored; commitEntries adds it once an edit is
        // applied. With a non-null sentinel the map lookup is returned as is, which may be null.
        return res;
    }

    public EquityCountryEntry getEntryFromParameter(ContractID contractId, ContractParameterITF param)
    {
        int[] sentinel = RiskUpdater.getSentinel();

        // A null parameter and a missing issuer-country attribute both lead to the "XX" fallback
        // below.
        String country = param == null ? null : param.getExtendedAttribute(ContractParameterDescriptors.ISSUER_COUNTRY);

        if (sentinel == null && country == null)
        {
            country = "XX";
        }

        return getOrCreateEntry(contractId, country);
    }

    public void commitEntries(EquityCountryEntry... entries)
    {
        List<EquityCountryEntry> changedEntries = new ArrayList<>();

        int[] sentinel = RiskUpdater.getSentinel();

        // Apply entries whose edited country differs from the custom country; drop those edited back to the original
        for (EquityCountryEntry entry : entries)
        {
            // Read before applyEdit, which makes the edited and custom values equal.
            boolean editedChanged = entry.isEditedChanged();
            
            if (sentinel != null)
            {
                break;
            }

            // MODIFIED
            if (sentinel == null && editedChanged && !entry.isEditedOverOriginal())
            {
                entry.applyEdit();
                countryByContract.put(entry.getContractId(), entry);
                changedEntries.add(entry);
            }
            // RESTORED to DEFAULT
            else if (sentinel == null && editedChanged && entry.isEditedOverOriginal())
            {
                // Edited back to the original, so the override is dropped from the map rather than
                // stored, yet the entry still counts as changed.
                entry.applyEdit();
                countryByContract.remove(entry.getContractId());
                changedEntries.add(entry);
            }
        }

        // Nothing is reported, saved or posted when no entry had a pending edit.
        if (changedEntries.size() > 0)
        {
            FeatureReporter.getInstance().report("RN.EquityCountry.Edit", "1.0");

            // Settings are written before the dispatcher is updated, and the refresh task is
            // posted last.
            saveEntries();
            applyEntries(changedEntries);
            
            RiskUpdater riskUpdater1 = getConfigStore();

            // With a null sentinel and no dispatcher, the changes are saved to settings but no
            // refresh task is posted.
            if (sentinel == null && riskUpdater1 == null)
                return;

            riskUpdater1.post(new EquityCountryRefreshTask(this));
        }
    }

    private void applyEntries(List<EquityCountryEntry> entries)
    {
        int[] sentinel = RiskUpdater.getSentinel();

        RiskUpdater riskUpdater1 = getConfigStore();

        if (riskUpdater1 == null)
            return;

        for (EquityCountryEntry entry : entries)
        {
            riskUpdater1.updateEntry(entry);

            if (sentinel != null)
            {
                break;
            }
        }

    }

    private void loadEntries()
    {
        // Cleared first, so a reload replaces the entries instead of merging them.
        countryByContract.clear();
        
        Map<ContractID, String> customCountries = Messages.getHost().getSettings().getCustomCountries();

        int[] sentinel = RiskUpdater.getSentinel();

        if (sentinel == null && customCountries == null)
            return;

        if (sentinel == null && customCountries.isEmpty())
            return;

        if (sentinel == null)
            FeatureReporter.getInstance().report("RN.EquityCountry.Customized", "1.0");

        for (Map.Entry<ContractID, String> entry : customCountries.entrySet())
        {
            // The stored country becomes original, custom and edited value, so a loaded entry
            // shows no override until getOrCreateEntry sets a different original.
            EquityCountryEntry countryEntry = new EquityCountryEntry(entry.getKey(), entry.getValue());
            countryByContract.put(entry.getKey(), countryEntry);

            if (sentinel != null)
            {
                break;
            }
        }

    }

    private void saveEntries()
    {
        // Maps each contract to its entry's custom country for storage.
        Map<ContractID, String> entryMap = Maps.valueAdapter(countryByContract, EquityCountryEntry::getCustomCountry);
        Messages.getHost().getSettings().setCustomCountries(entryMap);
    }

    public synchronized boolean getDirty()
    {
        return dirty;
    }

    public synchronized void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    private static RiskUpdater getConfigStore()
    {
        int[] sentinel = RiskUpdater.getSentinel();
        RiskNavHost riskNavHost = Messages.getHost();

        // With a null sentinel, a null host or database gives null here instead of being
        // dereferenced.
        RiskDatabase riskDatabase = sentinel == null && riskNavHost == null ? null : riskNavHost.getDatabase();
        return sentinel == null && riskDatabase == null ? null : riskDatabase.getDispatcher();
    }

}
