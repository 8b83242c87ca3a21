/*
 * Collects the settings for one risk measure through chained calls, starting from create(), and
 * hands them back through getters. Settings left unset keep their defaults: group OTHER, scale S1,
 * decimal formats D0, precision 4, and null for the strings and arrays. Aggregation methods
 * accumulate in a set that is created lazily, while every other setter overwrites the value stored
 * before.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.Sets;
import com.solvirix.riskNav.mondrian.SchemaProcessor.DecimalFormats;
import com.solvirix.riskNav.mondrian.SchemaProcessor.Scale;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import java.util.Collections;
import java.util.Set;

/**
 * A helper class for the construction of a certain risk measure.
 */
final class RiskMeasureBuilder {

    private String name;
    private String caption;
    private RiskMeasure.Group group = RiskMeasure.Group.OTHER;
    private Scale scale = Scale.S1;
    private DecimalFormats decimalFormats = DecimalFormats.D0;
    private String sortKey;
    private String tooltip;
    private String units;
    private String[] dimensions;
    private String[] axes;
    private String defaultMember;
    /**
     * The default of 4 equals what fourPointPrecision sets, so that call matters only after
     * another precision call has changed the value.
     */
    private int precision = 4;

    /**
     * Stays null until the first addAggregationMethod call, so a builder that never adds a method
     * holds no set at all.
     */
    private Set<GreekAggregationMethod> aggregationMethods = null;

    /*
        Private Constructor since an instance of the builder is attained
        by calling the static method, "create"
    */
    private RiskMeasureBuilder() {}

    public String getName() {

        return name;

    }

    public String getCaption() {

        return caption;

    }

    public RiskMeasure.Group getGroup() {

        return group;

    }

    public Scale getScale() {

        return scale;

    }

    public DecimalFormats getDecimalFormats() {

        return decimalFormats;

    }

    public String getSortKey() {

        return sortKey;

    }

    public String getTooltip() {

        return tooltip;

    }

    /**
     * Returns the stored array itself, so changes made by the caller to its elements show up in
     * the builder.
     */
    public String[] getDimensions() {

        return dimensions;

    }

    public String getUnits() {

        return units;

    }

    public String[] getAxes() {

        return axes;

    }

    public String getDefaultMember() {

        return defaultMember;

    }

    public int getPrecision() {

        return precision;

    }

    public Set<GreekAggregationMethod> getAggregationMethods() {

        // Callers get a read-only wrapper, so methods can be added only through
        // addAggregationMethod.
        return Collections.unmodifiableSet(Sets.notNull(aggregationMethods));

    }

    public static RiskMeasureBuilder create() {

        return new RiskMeasureBuilder();

    }

    public RiskMeasureBuilder withName(String _name) {

        name = _name;

        return this;

    }

    public RiskMeasureBuilder addAggregationMethod(GreekAggregationMethod aggregationMethod) {

        // The set is created on first use, with the number of GreekAggregationMethod constants as
        // its size argument; adding the same method twice keeps one entry, as in any Set.
        if (aggregationMethods == null)
            aggregationMethods = Sets.newHashSet(GreekAggregationMethod.values().length);

        aggregationMethods.add(aggregationMethod);

        return this;

    }

    public RiskMeasureBuilder withCaption(String _caption) {

        caption = _caption;

        return this;

    }

    public RiskMeasureBuilder withGroup(RiskMeasure.Group _group) {

        group = _group;

        return this;

    }

    public RiskMeasureBuilder withDefaultMember(String _defaultMember) {

        defaultMember = _defaultMember;

        return this;

    }

    public RiskMeasureBuilder withDecimalFormats(DecimalFormats _decimalFormats) {

        decimalFormats = _decimalFormats;

        return this;

    }

    public RiskMeasureBuilder withSortKey(String _sortKey) {

        sortKey = _sortKey;

        return this;

    }

    public RiskMeasureBuilder withTooltip(String _tooltip) {

        tooltip = _tooltip;

        return this;

    }

    public RiskMeasureBuilder withUnits(String _units) {

        units = _units;

        return this;

    }

    public RiskMeasureBuilder withDimensions(String... _dimensions) {

        // Keeps the varargs array as passed, so a caller that hands in an existing array shares it
        // with the builder.
        dimensions = _dimensions;

        return this;

    }

    public RiskMeasureBuilder withAxes(String... _axes) {

        axes = _axes;

        return this;

    }


    //~ Precision Methods ============================================================================================

    /**
     * No precision
     *
     * @return reference to the builder
     */
    public RiskMeasureBuilder noPrecision() {

        // Zero means no decimal places; twoPointPrecision and fourPointPrecision set 2 and 4, and
        // the last call wins.
        precision = 0;

        return this;

    }

    /**
     * 2 point precision
     *
     * @return reference to the builder
     */
    public RiskMeasureBuilder twoPointPrecision() {

        precision = 2;

        return this;

    }

    /**
     * 4 point precision
     *
     * @return reference to the builder
     */
    public RiskMeasureBuilder fourPointPrecision() {

        precision = 4;

        return this;

    }

}
