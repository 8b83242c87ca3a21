/*
 * Rewrites an OLAP schema's text just before Mondrian parses it, through plain string and regex
 * substitutions. processSchema works in a fixed order: connection parameters, the bond country
 * column, the portfolio's stored properties (including rewrites of each measure's formatString and
 * scale division), the country dimension and contract table name, the short/long P&L measures,
 * @{key} captions and finally ${key} captions. Three static maps keyed by schema or portfolio name
 * hold the settings: the properties, the bond country and the caption keys. They are shared across
 * threads, and each must be filled through its setter before a schema loads, because a load reads
 * them only once. The pattern and divider getters read the same stored properties and fall back to
 * DecimalFormats and Scale defaults.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.mdx.CountryDimensionMdx;
import com.solvirix.riskNav.mondrian.mdx.PnlMdxTemplates;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.util.Messages;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import ji18n.RiskNavLanguage;
import mondrian.olap.Util;
import mondrian.spi.DynamicSchemaProcessor;

/**
 * Prepares the OLAP schema before Mondrian reads it: fills in the connection's parameters
 * (portfolioName, factTable, contractDimensionTable, category) and the number formats, scales and
 * captions set for the schema. Also holds those settings for the functions that format values.
 */
public class SchemaProcessor implements DynamicSchemaProcessor
{
  public static final String PRICE_CHANGE_CAPTION = "CAPTION_PRICE_CHANGE_ABS";
  public static final String PRICE_CHANGE_PERCENT_CAPTION = "CAPTION_PRICE_CHANGE_PERC";
  /**
   * Aliases of the caption keys: priceFormat is the same string as PRICE_CHANGE_CAPTION, and
   * pricePercentFormat the same as PRICE_CHANGE_PERCENT_CAPTION.
   */
  public static final String priceFormat = PRICE_CHANGE_CAPTION;
  public static final String pricePercentFormat = PRICE_CHANGE_PERCENT_CAPTION;
  public static final String volatilityFormat = "CAPTION_VOLATILITY_CHANGE_ABS";
  public static final String volatilityPercentFormat = "CAPTION_VOLATILITY_CHANGE_PERC";

  /** Caption keys in use for the price and volatility change columns. */
  public static volatile String priceChangeCaption = PRICE_CHANGE_CAPTION;
  /**
   * Volatile so that a caption chosen through setCaption on one thread is seen by readers on
   * others; both fields start on the absolute caption.
   */
  public static volatile String volatilityChangeCaption = volatilityFormat;

  /**
   * Both hedge constants point to the two-decimal format.
   */
  public static final DecimalFormats hedgeFormatter = DecimalFormats.D2;
  public static final DecimalFormats hedge10yrFormat = DecimalFormats.D2;

  /**
   * Only these four connection parameters are substituted as ${name}; any other parameter in the
   * connect string is ignored.
   */
  private static final String[] CONNECT_PARAMETERS = { "portfolioName", "factTable", "contractDimensionTable", "category" };

  /** Format, scale and caption properties per schema (or portfolio) name. */
  private static final Map<String, Properties> properties_ = new ConcurrentHashMap<>();

  /**
   * Bond country per schema name; getBondCountry falls back to Registration for names without an
   * entry.
   */
  private static final Map<String, BondCountry> bondCountries_ = new ConcurrentHashMap<>();

  /**
   * Caption placeholder key mapped to a language key; processSchema translates and substitutes
   * these last, and setCaption fills the map.
   */
  private static final Map<String, String> captions_ = new ConcurrentHashMap<>();

  @Override
  public String processSchema(String schemaUrl, Util.PropertyList connectInfo) throws Exception
  {
    String schema;
    // Reads the whole schema as UTF-8; try-with-resources closes the stream even when the read
    // fails.
    try (InputStream in = new URL(schemaUrl).openStream()) {
      schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    for (String name : CONNECT_PARAMETERS) {
      String value = connectInfo.get(name);
      // A parameter absent from the connection leaves its ${name} placeholder in the text.
      if (value != null) {
        schema = schema.replace("${" + name + "}", value);
      }
    }
    // A missing portfolioName reaches getBondCountry as null and so uses the Registration column.
    schema = schema.replace("${bondCountryColumn}", getBondCountry(connectInfo.get("portfolioName")).getColumn()); // the Bond cube's Country level
    // String.valueOf turns a missing portfolioName into the text "null", which finds only
    // properties stored under that literal name.
    Properties props = properties_.get(String.valueOf(connectInfo.get("portfolioName")));
    if (props != null) {
      // Stored properties also fill any ${key} placeholder whose name matches one of their keys.
      for (String key : props.stringPropertyNames()) {
        schema = schema.replace("${" + key + "}", props.getProperty(key));
      }
      // a measure's digits and scale set by the user: its column's format string, and its value divided by the scale
      for (RiskMeasure m : getRiskMeasures())
        for (String measure : getMeasureNames(m, null)) {
          // Drops the first 12 characters and a trailing bracket, so a name like
          // [Measures].[Delta] becomes Delta, then quotes it for use inside a regex.
          String name = Pattern.quote(measure.substring(12).replaceAll("]$", ""));
          String format = props.getProperty(decimalFormatKey(m)), scale = props.getProperty(scaleKey(m));
          if (format != null)
            schema = schema.replaceAll("(<Measure name=\"" + name + "\"[^>]*formatString=\")[^\"]*", "$1" + Matcher.quoteReplacement(format));
          if (scale != null)
            schema = schema.replaceAll("(<Measure name=\"" + name + "\"[^>]*>\\s*<MeasureExpression><SQL dialect=\"generic\">)(.*)(</SQL>)", "$1($2) / " + scale + "$3")
                .replaceAll("<Measure name=\"(" + name + ")\" column=\"(\\w+)\"([^>]*)/>", "<Measure name=\"$1\"$3><MeasureExpression><SQL dialect=\"generic\">FACT_TABLE.$2 / " + scale + "</SQL></MeasureExpression></Measure>");
        }
    }
    // The country dimension (Equity's by-country report) reads the contract table named by the connection.
    schema = CountryDimensionMdx.applyCountryDimension(schema, "Equity".equals(connectInfo.get("category")))
        .replace("CONTRACT_DIMENSION_TABLE", String.valueOf(connectInfo.get("contractDimensionTable")).toUpperCase());
    schema = PnlMdxTemplates.expandPnlShortLong(schema, getRiskMeasures()); // the short/long P&L measures
    // Captions the generated pieces name by their language key, as @{key}.
    schema = Pattern.compile("@\\{([\\w.]+)\\}").matcher(schema).replaceAll(k -> Matcher.quoteReplacement(headerFormat(RiskNavLanguage.getInstance().translate(k.group(1)))));
    // Each value is a language key, translated and XML-escaped; a caption key that was never set
    // leaves its ${key} placeholder in place.
    for (Map.Entry<String, String> e : captions_.entrySet()) {
      schema = schema.replace("${" + e.getKey() + "}", headerFormat(RiskNavLanguage.getInstance().translate(e.getValue())));
    }
    return schema;
  }

  /** Replaces the format properties of a schema; later schema loads use them. */
  public static void applyProperties(String schemaName, Properties props)
  {
    // Stores a copy so that later changes to the caller's object do not reach the schema. putAll
    // copies only the table's own entries, not the defaults of props.
    Properties copy = new Properties();
    copy.putAll(props);
    properties_.put(schemaName, copy);
  }

  /**
   * For RiskMeasure.Delta this gives RISK_FRMT_DELTA, the same key getDeltaPattern reads.
   */
  public static String decimalFormatKey(RiskMeasure m)
  { return "RISK_FRMT_" + m.name().toUpperCase(); }

  public static String scaleKey(RiskMeasure m)
  { return "RISK_SCALE_" + m.name().toUpperCase(); }

  /**
   * These aliases return the same keys as decimalFormatKey and scaleKey.
   */
  public static String getFormatKey(RiskMeasure m)
  { return decimalFormatKey(m); }

  public static String measureKey(RiskMeasure m)
  { return decimalFormatKey(m); }

  /** The notional format a new measure format setting starts with. */
  public static final NotionalValueFormat defaultNotionalValueFormat = NotionalValueFormat.NV0;

  public static String decimalFormatPropertyName(RiskMeasure m)
  { return decimalFormatKey(m); }

  public static String scalePropertyName(RiskMeasure m)
  { return scaleKey(m); }

  /** The measures whose columns carry a scale. */
  public static Set<RiskMeasure> getRiskMeasures()
  { return EnumSet.allOf(RiskMeasure.class); }

  /**
   * The names of the OLAP measures that show <code>m</code> in the grid: a greek's column is its aggregation
   * method's (Profile.buildMeasureList); the plain delta, which the Hedge column negates, only where no method has one.
   */
  public static List<String> getMeasureNames(RiskMeasure m, Enum<?> plotType)
  {
    // A measure that is not a greek is returned with its basic and NaN-handling OLAP names,
    // unchanged.
    List<String> names = new ArrayList<>();
    if (m != RiskMeasure.Delta && m != RiskMeasure.Gamma && m != RiskMeasure.Vega) {
      names.addAll(Arrays.asList(m.getBasicAndHandlingNaNOlapMeasures()));
      return names;
    }
    // For a greek, every aggregation method adds its plain and NaN-handling names. Names repeated
    // across methods are kept once, and names already among the measure's basic names are left
    // out.
    for (GreekAggregationMethod method : GreekAggregationMethod.values())
      for (String column : m == RiskMeasure.Delta ? new String[] { RiskNavConstants.getDeltaMeasureName(method), RiskNavConstants.getDeltaHandlingNaNMeasureName(method) }
          : m == RiskMeasure.Gamma ? new String[] { RiskNavConstants.getGammaMeasureName(method), RiskNavConstants.getGammaHandlingNaNMeasureName(method) }
          : new String[] { RiskNavConstants.getVegaMeasureName(method), RiskNavConstants.getVegaHandlingNaNMeasureName(method) })
        if (!names.contains(column) && !Arrays.asList(m.getBasicAndHandlingNaNOlapMeasures()).contains(column))
          names.add(column);
    return names;
  }

  /** The titles of the countries a bond report can group by. */
  public static String[] getBondCountries(String schemaName)
  {
    // Titles come in the enum's declaration order and were translated once when the enum loaded.
    BondCountry[] values = BondCountry.values();
    String[] titles = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      titles[i] = values[i].getTitle();
    }
    return titles;
  }

  public static String[] getMenuEntries(String schemaName)
  { return getBondCountries(schemaName); }

  /** Puts the user's measure formats into the window's formats (which its grid and dialogs read) and the properties of the portfolio's schema. */
  public static void applySettings(Portfolio portfolio, RiskNavSettings store)
  {
    RiskNavContext context = portfolio.getContext();
    // Without a context or OLAP model, a fresh MeasureFormatSettings is filled and applied with a
    // null model; otherwise the model's scale registry is updated in place.
    MeasureFormatSettings settings = context == null || context.getOlapModel() == null ? new MeasureFormatSettings()
        : context.getOlapModel().getReportModel().getScaleRegistry();
    // Loading happens before applying, so the schema receives the stored formats.
    store.loadMeasureFormat(settings);
    settings.applyToSchema(context == null ? null : context.getOlapModel(), portfolio.getName());
  }

  /** A header or pattern text made safe to stand inside the schema's XML. */
  public static String headerFormat(String text)
  {
    // The & is escaped first so that the entities added afterwards are not escaped again; P&L <x>
    // becomes P&amp;L &lt;x&gt;, and null becomes "".
    return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public static String translatePattern(String text)
  { return headerFormat(text); }

  private static String property(String schemaName, String key, String defaultValue)
  {
    // A null or unknown schema name, or a key missing from its properties, yields the default.
    Properties props = schemaName == null ? null : properties_.get(schemaName);
    return props == null ? defaultValue : props.getProperty(key, defaultValue);
  }

  private static double divider(String schemaName, String key)
  {
    // Accepts either the scale text or the constant's name, so 1000000 and S3 both give a divider
    // of 1000000.0; anything else gives 1.
    String scale = property(schemaName, key, Scale.S1.getScale());
    for (Scale s : Scale.values()) {
      if (s.getScale().equals(scale) || s.name().equals(scale)) {
        return s.getDivider();
      }
    }
    return Scale.S1.getDivider();
  }

  /** The pattern of plain values of the schema. */
  public static String getNumberPattern(String schemaName)
  { return property(schemaName, "RISK_FRMT_VALUE", DecimalFormats.D0.getPattern()); }

  public static String getFormatPattern(String schemaName)
  { return getNumberPattern(schemaName); }

  /** The divider of plain values of the schema (1, 1000, 1000000…). */
  public static double getScale(String schemaName)
  { return divider(schemaName, "RISK_SCALE_VALUE"); }

  public static double getDivisor(String schemaName)
  { return getScale(schemaName); }

  /**
   * Reads the change-value key, with two decimals by default.
   */
  public static String getPattern(String schemaName)
  { return property(schemaName, "RISK_FRMT_CHANGE_VALUE", DecimalFormats.D2.getPattern()); }

  public static String getPricePattern(String schemaName)
  { return property(schemaName, "RISK_FRMT_PRICE", DecimalFormats.D2.getPattern()); }

  public static String getPriceChangePattern(String schemaName)
  { return property(schemaName, "RISK_FRMT_PRICE_CHANGE", DecimalFormats.D2.getPattern()); }

  /**
   * Rates default to four decimals, unlike most other patterns here.
   */
  public static String getRatePattern(String schemaName)
  { return property(schemaName, "RISK_FRMT_RATE", DecimalFormats.D4.getPattern()); }

  public static String getRateChangePattern(String schemaName)
  { return property(schemaName, "RISK_FRMT_RATE_CHANGE", DecimalFormats.D4.getPattern()); }

  public static String getPercentPattern(String schemaName)
  { return property(schemaName, "RISK_FRMT_PERCENT", DecimalFormats.D2.getPattern()); }

  public static String getRatioPattern(String schemaName)
  { return property(schemaName, "RISK_FRMT_RATIO", DecimalFormats.D2.getPattern()); }

  /**
   * Same lookup as getScale, but under the ratio key.
   */
  public static double getRatioDivisor(String schemaName)
  { return divider(schemaName, "RISK_SCALE_RATIO"); }

  public static String getDeltaPattern(String schemaName)
  { return property(schemaName, "RISK_FRMT_DELTA", DecimalFormats.D2.getPattern()); }

  /** Sets which caption (absolute or percent) a change column shows. */
  public static void setCaption(String key, String caption)
  {
    // Any key is stored for processSchema; only the two change keys also update the volatile
    // caption fields.
    captions_.put(key, caption);
    if ("CAPTION_PRICE_CHANGE".equals(key)) {
      priceChangeCaption = caption;
    } else if ("CAPTION_VOLATILITY_CHANGE".equals(key)) {
      volatilityChangeCaption = caption;
    }
  }

  /**
   * Returns null for a key that was never set.
   */
  public static String getCaption(String key)
  { return captions_.get(key); }

  /** The country a bond report of the schema groups by; Registration when none was chosen. */
  public static BondCountry getBondCountry(String schemaName)
  {
    // The null check comes first because ConcurrentHashMap.get throws on a null key.
    BondCountry c = schemaName == null ? null : bondCountries_.get(schemaName);
    return c == null ? BondCountry.Registration : c;
  }

  /**
   * ConcurrentHashMap rejects a null key or value, so a null name or country throws.
   */
  public static void setBondCountry(String schemaName, BondCountry country)
  { bondCountries_.put(schemaName, country); }

  /**
   * getColumn is what processSchema puts in place of ${bondCountryColumn}.
   */
  public enum BondCountry
  {
    /**
     * Each constant pairs a column name with a title looked up once when the enum loads.
     */
    Registration("COUNTRY", RiskNavLanguage.getInstance().translate(
        "RiskNav.BondCountry.Registration")), Issuer("ISSUERCOUNTRY", RiskNavLanguage.getInstance().translate(
            "RiskNav.BondCountry.Issuer")), Parent("PARENTCOUNTRY", RiskNavLanguage.getInstance().translate(
                "RiskNav.BondCountry.Parent")), UltimateParent("ULTPARCOUNTRY", RiskNavLanguage.getInstance()
                    .translate("RiskNav.BondCountry.UltimateParent"));

    private final String column_;
    private final String title_;

    /**
     * column is a database column name; title is the display text.
     */
    private BondCountry(String column, String title)
    {
      column_ = column;
      title_ = title;
    }

    public String getColumn()
    {
      return column_;
    }

    public String getTitle()
    {
      return title_;
    }
  }

  /**
   * Enum to store and produce decimal format specifications.
   * Similar to the Scale enum.
   */
  public enum DecimalFormats
  { 
    /**
     * Each entry has a name and a grouped pattern whose count of decimal places matches its index,
     * e.g. D2 gives two. DEFAULT has no pattern of its own.
     */
    DEFAULT(Messages.getMessage("Default"), ""),
    D0("#", "#,##0"),
    D1("#.1", "#,##0.0"),
    D2("#.12", "#,##0.00"),
    D3("#.123", "#,##0.000"),
    D4("#.1234", "#,##0.0000"),
    D5("#.12345", "#,##0.00000"),
    D6("#.123456", "#,##0.000000");
  
    /**
     * Matches from the first dot up to, but not including, any later dot.
     */
    private static final Pattern FORMAT_DECIMAL_PART = Pattern.compile ("(\\.[^.]*)");
    /**
     * The pattern goes to the number format in format(); the name is what toString and
     * getFormatName show.
     */
    private final String fmt_; 
    private final String name_;
  
    // - CONS -------------------------------------------------------------------------
    private DecimalFormats (String name, String pattern)
    {
      fmt_ = pattern; 
      name_ = name;
    }
  
    public String getFormatName()
    {
      return name_;
    }
  
    public String getPattern()
    {
      return fmt_;
    }
  
    public String getPatternWithoutComma()
    {
      // D2's #,##0.00 becomes ###0.00.
      return fmt_.replace(",", "");
    }
  
    /**
     * Pattern without commas whose decimal zeros, if any, are replaced by #.
     */
    public String getApprovingPatternWithoutComma ()
    {
      // D2 becomes ###0.00, its decimal part .00 turns into .##, and the result ###0.## shows up
      // to two decimals without trailing zeros.
      String s = getPatternWithoutComma (); //remove comma
      Matcher m = FORMAT_DECIMAL_PART.matcher (s); //get decimal part
      // Patterns without a dot (D0, and DEFAULT's empty pattern) are returned with commas removed
      // and nothing else changed.
      if (m.find () == false)
        return s;
    
      String decimalPart = m.group (1);
      String newDecimalPart = decimalPart.replace ("0", "#");
      // Replaces every occurrence of the decimal part, which for these patterns occurs once.
      return s.replace (decimalPart, newDecimalPart);
    }

    @Override
    public String toString()
    {
      return name_;
    }

    /**
     * Builds a fresh format on each call, so it reflects the current Messages settings.
     */
    public String format(double value)
    {
      return Messages.getFormats().getNumberFormat(fmt_).format(value);
    }
  }

  /**
   * Scale enums 
   *
   */
  public enum Scale
  { 
    /**
     * Each entry holds the scale text, a display name and the divider applied to values, e.g. S2
     * turns 25000 into 25.
     */
    Se4("0.0001", "xE-4", 0.0001),
    Se3("0.001", "xE-3", 0.001),
    Se2("0.01", "xE-2", 0.01),
    Se1("0.1", "xE-1", 0.1),
    /**
     * The names from S1 up are localized and fixed when the enum loads.
     */
    S1("1", RiskNavLanguage.getInstance().translate("RiskNav.Units"), 1.0),
    S2("1000", RiskNavLanguage.getInstance().translate("RiskNav.Thousands"), 1000.0),
    S3("1000000", RiskNavLanguage.getInstance().translate("RiskNav.Millions"), 1000000.0);
  
    /**
     * divider() matches the scale text, or the constant's name, against the stored property.
     */
    private final String scale_; 
    private final String name_;
    private final double divider_;
  
    // - CONS -------------------------------------------------------------------------
    private Scale (String scale, String name, double divider)
    {
      scale_ = scale; 
      name_  = name;
      divider_ = divider;
    }
  
    public String getScale ()
    {
      return scale_;
    }
  
    public String getName ()
    {
      return name_;
    }

    /**
     * The Se constants have dividers below 1, so dividing by them scales up: Se2 turns 25 into
     * 2500.
     */
    public double getDivider ()
    {
      return divider_;
    }

    @Override
    public String toString ()
    {
      // Lists that show the enum display the name, which is localized from S1 up.
      return name_;
    }
  }
}
