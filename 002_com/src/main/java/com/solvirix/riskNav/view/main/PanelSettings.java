/*
 * Holds the panel's request type, position increment, per-asset-type sizes and contract filter,
 * and converts them to and from an XML properties string. toXml nests the asset-type map as its
 * own XML string under one key, and fromXml parses that string again. fromXml falls back to
 * createDefault for null or empty input.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.util.PropertiesUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

class PanelSettings {

    private OnDemandMarginSensControlPanel.RequestType requestType;
    /**
     * Copied into a new EnumMap in the constructor, so later changes to the caller's map do not
     * reach it; the getter exposes it read-only.
     */
    private Map<Contract.AssetType, Integer> assetTypeToVaryBy;
    private int positionIncrement;
    private ContractFilter registry;

    private static final String REQUEST_TYPE_KEY        = "requestType";
    private static final String ASSET_TYPE_KEY          = "assetTypeToVaryBy";
    private static final String POSITION_INCREMENT_KEY  = "positionIncrement";

    PanelSettings(OnDemandMarginSensControlPanel.RequestType requestType, int positionIncrement, Map<Contract.AssetType, Integer> assetTypeToVaryBy, ContractFilter registry)
    {
        // Only checked when assertions are enabled; otherwise a null map fails in putAll, and a
        // null request type fails later in toXml.
        assert requestType != null && assetTypeToVaryBy != null;

        this.requestType = requestType;
        this.positionIncrement = positionIncrement;
        this.assetTypeToVaryBy = new EnumMap<Contract.AssetType, Integer>(Contract.AssetType.class);
        this.assetTypeToVaryBy.putAll(assetTypeToVaryBy);
        this.registry = registry;
    }

    public static PanelSettings createDefault()
    {
        // Defaults: OrderDefaults request type, increment 1, no asset-type sizes and the NO_EDITS
        // filter.
        return new PanelSettings(OnDemandMarginSensControlPanel.RequestType.OrderDefaults, 1, Collections.<Contract.AssetType, Integer>emptyMap(), ContractFilter.NO_EDITS);
    }

    public int getPositionIncrement()
    {
        return positionIncrement;
    }

    public OnDemandMarginSensControlPanel.RequestType getRequestType()
    {
        return requestType;
    }

    public Map<Contract.AssetType, Integer> getAssetTypeToVaryBy()
    {
        return Collections.unmodifiableMap(assetTypeToVaryBy);
    }

    public ContractFilter getRegistry()
    {
        return registry;
    }

    public String toXml()
    {
        Properties properties = new Properties();
        properties.put(POSITION_INCREMENT_KEY, Integer.toString(positionIncrement));
        properties.put(REQUEST_TYPE_KEY, requestType.name());
        properties.put(ASSET_TYPE_KEY, assetTypeMapToXml());
        // This key is a literal rather than a constant; fromXml reads the same literal "registry".
        properties.put("registry", registry.toXml());

        return PropertiesUtils.propsToXml(properties, "");
    }

    public static PanelSettings fromXml(String xml)
    {
        if (xml == null || xml.length() == 0)
            return createDefault();

        Properties properties = PropertiesUtils.xmlToProps(xml);
        // A missing key throws here: parseInt of null raises NumberFormatException, and valueOf of
        // null throws as well.
        int positionIncrement = Integer.parseInt((String) properties.get(POSITION_INCREMENT_KEY));
        OnDemandMarginSensControlPanel.RequestType requestType = OnDemandMarginSensControlPanel.RequestType.valueOf((String) properties.get(REQUEST_TYPE_KEY));
        Map<Contract.AssetType, Integer> assetTypeMap = parseAssetTypeMap(properties);
        // The registry is always read back as a ContractEdits, whatever ContractFilter type was written.
        ContractFilter registry = ContractEdits.fromXml((String) properties.get("registry"));

        return new PanelSettings(requestType, positionIncrement, assetTypeMap, registry);
    }

    private static Map<Contract.AssetType, Integer> parseAssetTypeMap(Properties properties)
    {
        // The nested XML string is parsed on its own; each key must be an AssetType name and each
        // value an integer, so a key with value "100" yields the entry 100.
        Properties assetProps = PropertiesUtils.xmlToProps((String) properties.get(ASSET_TYPE_KEY));
        Map<Contract.AssetType, Integer> assetTypeMap = new EnumMap<Contract.AssetType, Integer>(Contract.AssetType.class);

        for (Map.Entry<Object, Object> e : assetProps.entrySet()) {
            Contract.AssetType aType = Contract.AssetType.valueOf((String) e.getKey());
            Integer size = Integer.valueOf((String) e.getValue());
            assetTypeMap.put(aType, size);
        }

        return assetTypeMap;
    }

    private String assetTypeMapToXml()
    {
        Properties properties = new Properties();

        for (Contract.AssetType aType : assetTypeToVaryBy.keySet()) {
            Integer typeSize = assetTypeToVaryBy.get(aType);
            // Null sizes are skipped, so a round trip through fromXml drops those entries instead
            // of failing on them.
            if (typeSize != null)
                properties.put(aType.name(), typeSize.toString());
        }

        return PropertiesUtils.propsToXml(properties, "");
    }
}
