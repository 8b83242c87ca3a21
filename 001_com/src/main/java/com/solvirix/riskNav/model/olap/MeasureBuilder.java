/*
 * Fluent builder that collects the settings for one measure in mutable fields, for other code to
 * read back through the getters. Instances come only from create(). Each setter returns the same
 * builder, so calls can be chained, for example create().setName(n).setGroup(g).twoPrecision().
 * Fields that are never set keep the defaults declared below.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.model.olap.RiskMeasure.Group;
import com.solvirix.riskNav.mondrian.SchemaProcessor.DecimalFormats;
import com.solvirix.riskNav.mondrian.SchemaProcessor.Scale;

final class MeasureBuilder {

  /**
   * Private, so create() is the only way to get an instance.
   */
  private MeasureBuilder() {
  }

  private String name;
  private String displayName;
  private Group group = Group.OTHER;

  /**
   * No method here changes scale, so it stays S1.
   */
  private Scale scale = Scale.S1;
  private DecimalFormats decimalFormats = DecimalFormats.D0;
  private String prefix;
  private String suffix;
  private String sourceField;
  private String[] dataFields;
  private String[] extraFields;
  private String description;
  /**
   * Defaults to 4, the same value fourPrecision() sets. The three precision methods can set only
   * 0, 2 or 4.
   */
  private int precision = 4;

  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public Group getGroup() {
    return group;
  }

  public Scale getScale() {
    return scale;
  }

  public DecimalFormats getDecimalFormats() {
    return decimalFormats;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getSuffix() {
    return suffix;
  }

  public String[] getDataFields() {
    return dataFields;
  }

  public String getSourceField() {
    return sourceField;
  }

  public String[] getExtraFields() {
    return extraFields;
  }

  public String getDescription() {
    return description;
  }

  public int getPrecision() {
    return precision;
  }

  public static MeasureBuilder create() {
    return new MeasureBuilder();
  }

  public MeasureBuilder setName(final String name) {
    this.name = name;
    return this;
  }

  public MeasureBuilder setDisplayName(final String displayName) {
    this.displayName = displayName;
    return this;
  }

  public MeasureBuilder setGroup(final Group group) {
    this.group = group;
    return this;
  }

  public MeasureBuilder setDescription(final String description) {
    this.description = description;
    return this;
  }

  public MeasureBuilder setDecimalFormats(final DecimalFormats decimalFormats) {
    this.decimalFormats = decimalFormats;
    return this;
  }

  public MeasureBuilder setPrefix(final String prefix) {
    this.prefix = prefix;
    return this;
  }

  public MeasureBuilder setSuffix(final String suffix) {
    this.suffix = suffix;
    return this;
  }

  /**
   * The argument, named metaField, becomes what getSourceField() returns.
   */
  public MeasureBuilder setSourceField(final String metaField) {
    this.sourceField = metaField;
    return this;
  }

  /**
   * The varargs array is kept by reference, so later changes the caller makes to a passed array
   * show up in getDataFields(). With no arguments this is an empty array, not null.
   */
  public MeasureBuilder setDataFields(final String... fields) {
    this.dataFields = fields;
    return this;
  }

  /**
   * Stored by reference, like the data fields.
   */
  public MeasureBuilder setExtraFields(final String... extraFields) {
    this.extraFields = extraFields;
    return this;
  }

  public MeasureBuilder zeroPrecision() {
    this.precision = 0;
    return this;
  }

  public MeasureBuilder twoPrecision() {
    this.precision = 2;
    return this;
  }

  public MeasureBuilder fourPrecision() {
    this.precision = 4;
    return this;
  }


}
