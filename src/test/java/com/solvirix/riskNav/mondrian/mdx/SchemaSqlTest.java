/*
 * Checks two text generators for the OLAP schema: the CASEWHEN wrapper that keeps an expression
 * only for short or long positions, and the country dimension placeholders, which are filled in or
 * removed together.
 */
package com.solvirix.riskNav.mondrian.mdx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** SQL and XML pieces put into the OLAP schema. */
public class SchemaSqlTest {
   @Test
   public void sideConditionOnPositionSize() {
      // "Short" keeps the value where the size is below 0 and "Long" where it is above 0. The
      // comparison signs are written as the character references &#60; and &#62; so they can sit
      // inside schema XML. An empty or null side returns the expression unchanged.
      assertEquals("CASEWHEN((FACT_TABLE.SIZE) &#60; 0, DELTA, NULL)", CaseWhenSql.withSideCondition("DELTA", "Short"));
      assertEquals("CASEWHEN((FACT_TABLE.SIZE) &#62; 0, DELTA, NULL)", CaseWhenSql.withSideCondition("DELTA", "Long"));
      assertEquals("DELTA", CaseWhenSql.withSideCondition("DELTA", ""));
      assertEquals("DELTA", CaseWhenSql.withSideCondition("DELTA", null));
   }

   @Test
   public void countryDimensionAndUsageGoTogether() {
      String schema = "<Schema>${CountryDimension}<Cube>${CountryDimensionUsage}</Cube></Schema>";
      // Without the country dimension, both ${...} placeholders vanish. With it, the definition
      // and its usage both appear and no placeholder is left behind.
      assertEquals("<Schema><Cube></Cube></Schema>", CountryDimensionMdx.applyCountryDimension(schema, false));
      String with = CountryDimensionMdx.applyCountryDimension(schema, true);
      assertEquals(with, true, with.contains("<Dimension type=\"StandardDimension\" name=\"Country\"")
            && with.contains("<DimensionUsage source=\"Country\" name=\"Country\"") && !with.contains("${"));
   }
}
