package com.solvirix.riskNav.mondrian.mdx;

import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class implements creation of measures and calculated members for the mdx schema (see mondrian)
 * for the differently formatted PnL measures depending on if the short or long checkbox is checked.
 */
public class PnlMdxTemplates
{
  private static final String               pnlMeasurePlaceholder           = "${PnlShortLongMeasure}";
  private static final String               pnlCalcMemPlaceholder           = "${PnlShortLongCalcMem}";
  private static final String               shortLongPlaceholder            = "${ShortLong}";
  private static final String               relationPlaceholder             = "${relation}";

  private static final String               calcMembersMarker               = "<!-- CalculatedMembers -->";

  /**
   * Maps each Short/Long measure to its base PnL measure; its key set also defines which requested
   * measures trigger a template.
   */
  private static Map<RiskMeasure, RiskMeasure> measureToPnlMeasure = new HashMap<>();

  /**
   * Not synchronized; concurrent first loads may read the same resource twice, each storing an
   * equivalent entry.
   */
  private static Map<RiskMeasure, String[]> pnlTemplateCache = new HashMap<>();
  private static String[]                   emptyPnlTemplate = new String[] {"", ""};

  static
  {
    measureToPnlMeasure.put(RiskMeasure.PnLShort, RiskMeasure.PnL);
    measureToPnlMeasure.put(RiskMeasure.PnLLong, RiskMeasure.PnL);

    measureToPnlMeasure.put(RiskMeasure.PnLPercShort, RiskMeasure.PnLPerc);
    measureToPnlMeasure.put(RiskMeasure.PnLPercLong, RiskMeasure.PnLPerc);

    measureToPnlMeasure.put(RiskMeasure.PnLRealizedShort, RiskMeasure.PnLRealized);
    measureToPnlMeasure.put(RiskMeasure.PnLRealizedLong, RiskMeasure.PnLRealized);

    measureToPnlMeasure.put(RiskMeasure.PnLTotalShort, RiskMeasure.PnLTotal);
    measureToPnlMeasure.put(RiskMeasure.PnLTotalLong, RiskMeasure.PnLTotal);

    measureToPnlMeasure.put(RiskMeasure.PnLDayShort, RiskMeasure.PnLDay);
    measureToPnlMeasure.put(RiskMeasure.PnLDayLong, RiskMeasure.PnLDay);
  }


  /**
   * Loads the specified resource and returns its content including the
   * measure and the calculated member. If parsing fails, array containing
   * two empty {@link String}s is returned.
   *
   * @param type Type of the template to load from the resource file
   * @return Array containing at index 0 the measure template and at index 1
   *         the calculated member template.
   */
  private static String[] loadTemplate (String type)
  {
    // The shared empty array is returned on any failure, so callers must never modify the result.
    String[] result = emptyPnlTemplate;
    InputStream is = null;
    // Resolved relative to this class's package, e.g. type "PnLDay" gives ShortLong.PnLDay.xml.
    String resource = "ShortLong." + type + ".xml";

    try
    {
      is = PnlMdxTemplates.class.getResourceAsStream(resource);
      String template = Messages.readFully(is);
      // The file must contain the marker exactly once: the text before it is the measure part, the
      // text after it the calculated member part.
      String[] split = template.split(calcMembersMarker);

      if (split.length != 2)
      {
        LogWriter.Error(PnlMdxTemplates.class, "Template resource can not be parsed:", resource);
      }
      else
      {
        result = split;
      }
    }
    catch (IOException e)
    {
      LogWriter.Error(PnlMdxTemplates.class, "Template resource can not be loaded:", resource, e);
    }
    finally
    {
      Destroyables.silentClose(is);
    }

    return result;
  }


  /**
   * Gets the template for the specified measure from the cache and loads it
   * from the resources if it was not found. For Long and Short templates -
   * the templates for the corresponding PnL measure are used.
   *
   * @param measure The measure to be found or loaded.
   * @return The template for the PnL measure.
   */
  private static String[] templateFor (RiskMeasure measure)
  {
    // Get the corresponding PnL measure
    RiskMeasure pnlMeasure = measureToPnlMeasure.get(measure);
    String[] result = pnlTemplateCache.get(pnlMeasure);

    if (result == null)
    {
      // Not in cache yet. Load and add it.
      String pnlType = pnlMeasure.name();
      // Failures are cached too, so a missing or unparsable resource is logged only once and then
      // yields empty parts.
      result = loadTemplate(pnlType);
      pnlTemplateCache.put(pnlMeasure, result);
    }

    return result;
  }


  /**
   * @param result - The template to modify
   * @param measures - Set of measure that will be use to enable/disable the template of a
   *          measure
   */
  public static String applyPnlTemplates(String result, Set<RiskMeasure> measures)
  {
    List<RiskMeasure> requested = new ArrayList<>();

    // Determine which requested measures have templates
    for (RiskMeasure measure : measureToPnlMeasure.keySet())
    {
      if (measures.contains(measure))
      {
        requested.add(measure);
      }
    }

    // Determine if at least one measure was requested
    if (requested.size() == 0)
    {
      // Placeholders are always removed so no unexpanded marker reaches the schema.
      return result
        .replace(pnlMeasurePlaceholder, "")
        .replace(pnlCalcMemPlaceholder, "");
    }

    // Buffer size estimation for the two parts
    StringBuilder pnlMeasures = new StringBuilder(requested.size() * 1536);
    // Capacity guesses only; the builders grow if a template is larger.
    StringBuilder pnlCalcMem = new StringBuilder(requested.size() * 1024);

    for (RiskMeasure measure : requested)
    {
      String[] templateArray = templateFor(measure);
      String type = measure.name();
      // The side comes from the enum name, so every Short measure name must contain "Short" and
      // every other mapped measure counts as Long.
      boolean isShort = type.contains("Short");
      String shortLong = isShort ? "Short" : "Long";
      // Short keeps values below zero and Long keeps zero and above, so a zero value falls on the
      // Long side.
      String relation = isShort ? "&lt;" : "&gt;=";

      pnlMeasures.append(templateArray[0].replace(shortLongPlaceholder, shortLong).replace(relationPlaceholder, relation));
      pnlCalcMem.append(templateArray[1].replace(shortLongPlaceholder, shortLong).replace(relationPlaceholder, relation));
    }

    return result
      .replace(pnlMeasurePlaceholder, pnlMeasures.toString())
      .replace(pnlCalcMemPlaceholder, pnlCalcMem.toString());

  }
}
