/*
 * Keeps two maps of contract quantities, a saved set loaded in bulk and a local set added one
 * entry at a time, and answers ContractFilter queries from them. Effective values merge both maps,
 * and a local entry wins when both hold the same contract. Relevance is read from the saved map,
 * while marginable and rank are read from the local map. getLabel and fromXml convert both maps to
 * nested properties XML and back. Several public methods simply forward to others under a second
 * name.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.PropertiesUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stores edited and locally edited quantities per contract.
 */
public class ContractEdits implements ContractFilter {

    /**
     * Saved edits; loadEdits replaces them all at once.
     */
    private final Map<ContractID, Integer> editedValues = new HashMap<>();
    /**
     * Local edits; loadEdits clears them.
     */
    private final Map<ContractID, Integer> locallyEditedValues = new HashMap<>();

    public void loadEdits(Map<ContractID, Integer> tradesAdjustByAlt) {
        // Loading saved edits discards local ones, so local edits must be added after loadEdits,
        // as fromXml does.
        locallyEditedValues.clear();
        editedValues.clear();
        editedValues.putAll(tradesAdjustByAlt);
    }

    public void putLocalEdit(ContractID conId, Integer qty) {
        locallyEditedValues.put(conId, qty);
    }

    public Map<ContractID, Integer> getEffectiveValues() {
        /* Apply the edits in order, later overwrites earlier. */
        Map<ContractID, Integer> effectiveValues = new HashMap<>(editedValues);
        effectiveValues.putAll(locallyEditedValues);
        return effectiveValues;

    }

    public Set<ContractID> getEditedIds() {
        Set<ContractID> ids = new HashSet<>(editedValues.keySet());
        ids.addAll(locallyEditedValues.keySet());
        return ids;
    }

    @Override
    public boolean isRelevant(ContractID conID) {
        // Only saved edits make a contract relevant; a contract with only a local edit is not
        // relevant.
        return editedValues.containsKey(conID);
    }

    @Override
    public boolean isMarginable(ContractID id) {
        return locallyEditedValues.containsKey(id);
    }

    @Override
    public Integer getRank(ContractID id) {
        // Returns null when the contract has no local edit.
        return locallyEditedValues.get(id);
    }

    public void replaceSavedValues(Map<ContractID, Integer> values) {
        loadEdits(values);
    }

    public void putLocallyEdited(ContractID conId, Integer qty) {
        putLocalEdit(conId, qty);
    }

    public Map<ContractID, Integer> getAllValues() {
        return getEffectiveValues();
    }

    public Set<ContractID> getAllIds() {
        return getEditedIds();
    }

    public void clearAll() {
        editedValues.clear();
        locallyEditedValues.clear();
    }

    @Override
    public String getLabel() {
        Properties properties = new Properties();
        putEditsXml(properties, locallyEditedValues, LOCALLY_EDITED_KEY);
        putEditsXml(properties, editedValues, EDITED_KEY);
        // The outer properties hold two entries, and each value is itself an XML string mapping
        // contract id text to quantity text.
        return PropertiesUtils.propsToXml(properties, "");
    }

    private void putEditsXml(Properties properties, Map<ContractID, Integer> m, String key) {
        Properties editsProperties = new Properties();
        for (Map.Entry<ContractID, Integer> entry : m.entrySet()) {
            // Keys use ContractID.toString, which parseEditMap reads back with ContractID.valueOf;
            // unboxing a null quantity would throw NullPointerException.
            editsProperties.put(entry.getKey().toString(), Integer.toString(entry.getValue()));
        }
        properties.put(key, PropertiesUtils.propsToXml(editsProperties, ""));
    }

    public static ContractFilter fromXml(String label) {
        // A null or empty label gives ContractFilter.INSTANCE rather than a new ContractEdits.
        if (label == null || label.isEmpty()) {
            return INSTANCE;
        }

        // parse properties
        Properties properties = PropertiesUtils.xmlToProps(label);
        ContractEdits edits = new ContractEdits();
        // Saved edits are loaded before local ones because loadEdits clears the local map.
        edits.loadEdits(readEdits(properties, EDITED_KEY));
        for(Map.Entry<ContractID, Integer> entry:readEdits(properties, LOCALLY_EDITED_KEY).entrySet()) {
            edits.putLocalEdit(entry.getKey(), entry.getValue());
        }
        return edits;
    }

    private static Map<ContractID, Integer> readEdits(Properties p, String key) {
        return parseEditMap((String) p.get(key));
    }

    private static Map<ContractID, Integer> parseEditMap(String propertiesXml) {
        Properties properties = PropertiesUtils.xmlToProps(propertiesXml);
        Map<ContractID, Integer> results = new HashMap<>();
        for(Map.Entry<Object, Object> entry:properties.entrySet()) {
            ContractID contractId = ContractID.valueOf((String) entry.getKey());
            // parseInt throws NumberFormatException when the stored text is not a whole number.
            Integer value = Integer.parseInt((String)entry.getValue());
            results.put(contractId, value);
        }
        return results;
    }

    public void copyFrom( ContractFilter filter) {
        clearAll();
        // A filter that is not a ContractEdits leaves this instance empty after clearAll.
        // Otherwise the entries are copied into this instance's own maps.
        if (filter instanceof  ContractEdits) {
            ContractEdits ce = (ContractEdits)filter;
            editedValues.putAll(ce.editedValues);
            locallyEditedValues.putAll(ce.locallyEditedValues);
        }
    }

    private static final String EDITED_KEY = "edited";
    private static final String LOCALLY_EDITED_KEY = "locallyEdited";
}
