/*
 * Builds a SQL expression for its placeholder from the match: group 2 chooses the value expression
 * and virtual-FX wrapping, and group 1 chooses a size case or an absolute value.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.Objects;
import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class PnlSqlReplacer extends BaseReplacement {

  PnlSqlReplacer(String text) {
    super(text);
  }

  @Override
  public String replace(Matcher metaMatcher, int standardIndex) {
    String base = "B";
    // Group 2 equal to "B" takes value times conversion; any other value uses daily PnL for
    // future-like rows, each giving NULL when either NaN column is non-null.
    base = Objects.equals(base , metaMatcher.group(2)) ? 
        "CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION, NULL)" :
        "        CASEWHEN(FACT_TABLE.ISLIKEFUT = '1',\n" + 
        "            CASEWHEN(FACT_TABLE.PNLDAYISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.PNLDAY * FACT_TABLE.CONVERSION, NULL),\n" + 
        "            CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION, NULL)\n" + 
        "        )\n";
    
    base = Objects.equals("Short", metaMatcher.group(1)) ? 
        MdxExpressionBuilder.caseWhenSize(base, true) :
          Objects.equals("Long", metaMatcher.group(1)) ?
              MdxExpressionBuilder.caseWhenSize(base, false) :
                MdxExpressionBuilder.wrapAbs(base);

    
    // Virtual-FX wrapping is applied last, around the already sized expression.
    base = "NoFx".equals(metaMatcher.group(2)) ?
        MdxExpressionBuilder.wrapVirtualForex(base) : base;
      return base;
  }

}
