/*
 * Holds the settings for margin sensitivity requests: a request type, a position increment, a
 * vary-by amount for each asset type, and a contract filter. toXml stores each setting under a
 * string key in properties XML. The asset type map and the filter are each encoded as their own
 * XML string inside it. fromXml reverses this and returns defaults() for null or empty input.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.util.PropertiesUtils;
import com.solvirix.riskNav.view.main.OnDemandMarginSensControlPanel.RequestType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

class MarginSensSettings {

    /**
     * Defaults are the OrderDefaults request type, an increment of 1, no asset types and
     * ContractFilter.INSTANCE.
     */
    public static MarginSensSettings defaults() {return new MarginSensSettings(RequestType.OrderDefaults, 1, Collections.emptyMap(), ContractFilter.INSTANCE );}

    MarginSensSettings(RequestType requestType,
                              int positionIncrement,
                              Map<AssetType, Integer> assetTypeToVaryBy,
                              ContractFilter registry) {
        // These asserts only run when assertions are enabled with -ea; otherwise nulls are not
        // rejected here.
        assert requestType != null;
        assert assetTypeToVaryBy != null;
        this.requestType = requestType;
        this.positionIncrement = positionIncrement;
        // The caller's map is copied into an EnumMap, so later changes to it do not affect these
        // settings, and keys iterate in enum order.
        this.assetTypeToVaryBy = new EnumMap<>(AssetType.class);
        this.assetTypeToVaryBy.putAll(assetTypeToVaryBy);
        this.registry = registry;
    }
    public int getPositionIncrement() { return positionIncrement; }

    public RequestType getRequestType() { return requestType; }

    /**
     * Callers get a read-only view backed by the internal map.
     */
    public Map<AssetType, Integer> getAssetTypeToVaryBy() { return Collections.unmodifiableMap(assetTypeToVaryBy); }
    public ContractFilter getRegistry() { return registry; }

    public String toXml() {
        Properties properties = new Properties();
        properties.put(POSITION_INCREMENT_KEY, Integer.toString(positionIncrement));
        properties.put(REQUEST_TYPE_KEY, requestType.name());
        properties.put(ASSET_TYPE_KEY, assetTypesToXml());
        // The filter is stored as its label, and fromXml reads it back through
        // ContractEdits.fromXml.
        properties.put("registry", registry.getLabel());
        return PropertiesUtils.propsToXml(properties, "");
    }

    public static MarginSensSettings fromXml(String xml) {
        if (xml == null || xml.length() == 0) {
            return defaults();
        }
        Properties properties = PropertiesUtils.xmlToProps(xml);
        // A missing key makes parseInt throw NumberFormatException and makes valueOf throw
        // NullPointerException.
        int positionIncrement = Integer.parseInt((String)properties.get(POSITION_INCREMENT_KEY));
        RequestType requestType = RequestType.valueOf((String)properties.get(REQUEST_TYPE_KEY));
        Map<AssetType, Integer> assetTypes = parseAssetTypes(properties);
        ContractFilter registry = ContractEdits.fromXml((String)properties.get("registry"));
        return new MarginSensSettings(requestType, positionIncrement, assetTypes, registry);
    }

    private static Map<AssetType, Integer> parseAssetTypes(Properties properties) {
        String propertiesXml = (String)properties.get(ASSET_TYPE_KEY);
        Properties assetProperties = PropertiesUtils.xmlToProps(propertiesXml);
        Map<AssetType, Integer> assetTypeToVaryBy = new EnumMap<>(AssetType.class);
        for(Map.Entry<Object, Object> entry: assetProperties.entrySet()) {
            AssetType assetType = AssetType.valueOf((String)entry.getKey());
            Integer varyBy = Integer.valueOf((String)entry.getValue());
            assetTypeToVaryBy.put(assetType, varyBy);
        }
        return assetTypeToVaryBy;
    }

    private String assetTypesToXml() {
        Properties assetTypesProperties = new Properties();
        for(AssetType assetType:assetTypeToVaryBy.keySet()) {
            Integer values = assetTypeToVaryBy.get(assetType);
            // Null amounts are skipped, so they do not survive a round trip through XML.
            if (values != null) {
                assetTypesProperties.put(assetType.name(), values.toString());
            }
        }
        return PropertiesUtils.propsToXml(assetTypesProperties, "");
    }

    private OnDemandMarginSensControlPanel.RequestType requestType;
    private Map<AssetType, Integer> assetTypeToVaryBy;
    private int positionIncrement;
    private ContractFilter registry;

    private static final String REQUEST_TYPE_KEY = "requestType";
    private static final String ASSET_TYPE_KEY = "assetTypeToVaryBy";
    private static final String POSITION_INCREMENT_KEY = "positionIncrement";
}
