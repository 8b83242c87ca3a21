/*
 * Fills Equity and Commodity risk tables in a private database and checks the totals that the
 * risk-table queries produce for portfolio 'Real'. The helper runs one query on each table, reads
 * one row of totals per table and lets the query combine them. One test compares the full P&L
 * query with the MTD and YTD queries merged; the other checks gross and net value.
 */
package com.solvirix.riskNav.db.rdbms;

import static com.solvirix.riskNav.db.PortfolioTotalValueType.*;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

/** The portfolio's totals for the dashboard, summed over the categories' risk tables. */
public class PortfolioTotalsTest {
   /**
    * For each table, the query's SQL takes the portfolio name as its first parameter, readRow
    * turns the single result into a map, and combine merges the two maps into the totals.
    */
   private static Map<PortfolioTotalValueType, Double> totals(Connection c, RiskMapTableLoader q) throws Exception {
      List<HashMap<PortfolioTotalValueType, Double>> rows = new ArrayList<>();
      for (TableNames t : new TableNames[] { TableNames.Equity, TableNames.Commodity }) {
         try (PreparedStatement ps = c.prepareStatement(q.riskTableFor(t.getRiskTable()))) {
            ps.setString(1, "Real");
            try (ResultSet rs = ps.executeQuery()) {
               rows.add(q.readRow(rs));
            }
         }
      }
      return q.combine(rows);
   }

   /** P&L less the placeholder and transformed volatility product rows, alike from the one query and the MTD/YTD pair. */
   @Test
   public void realizedMtmAndUnrealizedPnl() throws Exception {
      try (Connection c = RiskTables.open("pnltotals", TableNames.Equity, TableNames.Commodity)) {
         String columns = "conId, pfId, transformedVolProd, pnlMtdBase, pnlYtdBase, mtmMtdBase, mtmYtdBase, pnlRealized, pnlDay, conversion";
         // Each tuple holds the ten listed columns and then underId, scenarioId, symbol and
         // assetOrder, which insert appends. The placeholder conId 0 row, the transformedVolProd
         // '1' row and the pfId 1 row all carry values that would change the expected sums if they
         // were counted.
         RiskTables.insert(c, "EquityRisk", columns, "(5, 0, NULL, 10, 20, 30, 40, 1, 2, 3, 9, 0, 'A', 0),"
               + " (0, 0, NULL, 1000, 1000, 1000, 1000, 1000, 1000, 1, 0, 1, '', 0), (8, 0, '1', 100, NULL, NULL, NULL, NULL, NULL, NULL, 9, 0, 'V', 0),"
               + " (5, 1, NULL, 1000, 1000, 1000, 1000, 1000, 1000, 1, 9, 0, 'A', 0)");
         RiskTables.insert(c, "CommodityRisk", columns, "(7, 0, NULL, 5, NULL, 6, NULL, 4, 4, NULL, 7, 0, 'C', 0)");
         Map<PortfolioTotalValueType, Double> full = totals(c, new FullPnlQuery(Set.of(REALIZED_PNL_MTD, REALIZED_PNL_YTD,
               MTM_PNL_MTD, MTM_PNL_YTD, UNREALIZED_PNL_MTD, UNREALIZED_PNL_YTD), Set.of(), null, null));
         // MTM MTD 42 is the equity row's 30 plus pnlDay 2 times conversion 3, plus the commodity
         // row's 6, whose null conversion adds nothing. Realized MTD 18 is 10 plus 1 times 3, plus
         // 5. Unrealized MTD is their difference, 24; the YTD figures follow the same way, 46 − 23
         // = 23.
         assertEquals(Map.of(REALIZED_PNL_MTD, 18.0, REALIZED_PNL_YTD, 23.0, MTM_PNL_MTD, 42.0, MTM_PNL_YTD, 46.0,
               UNREALIZED_PNL_MTD, 24.0, UNREALIZED_PNL_YTD, 23.0), full);
         // The monthly and yearly queries run separately and putAll merges their maps; equality
         // with the full query's map requires the same six keys and the same values.
         Map<PortfolioTotalValueType, Double> pair = totals(c, new MtdPnlQuery(MONTHLY_PNL_VALUES, Set.of(), null, null));
         pair.putAll(totals(c, new YtdPnlQuery(YEARLY_PNL_VALUES, Set.of(), null, null)));
         assertEquals(full, pair);
      }
   }

   /** Values in the base currency; a future-like position counts its day's P&L. */
   @Test
   public void grossAndNetValue() throws Exception {
      try (Connection c = RiskTables.open("valuetotals", TableNames.Equity, TableNames.Commodity)) {
         String columns = "conId, pfId, value, isLikeFut, pnlDay, conversion";
         RiskTables.insert(c, "EquityRisk", columns, "(5, 0, -100, NULL, 7, 2, 9, 0, 'A', 0), (6, 0, 50, '1', -30, 1, 9, 0, 'F', 0),"
               + " (5, 1, 1000, NULL, 0, 1, 9, 0, 'A', 0)");
         RiskTables.insert(c, "CommodityRisk", columns, "(7, 0, 10, NULL, 0, 1, 7, 0, 'C', 0)");
         // Net −220 is −100 times conversion 2 for the equity row, plus −30 times 1 for the
         // future-like row, whose pnlDay replaces its value 50, plus 10 for commodity. Gross 240
         // adds the absolute terms. The 'Other' row's 1000 is excluded.
         assertEquals(Map.of(GROSS_VALUE, 240.0, NET_VALUE, -220.0), totals(c, new ExposureTotalsQuery(Set.of(GROSS_VALUE, NET_VALUE), Set.of(), null, null)));
      }
   }
}
