/*
 * Runnable that rebuilds the portfolio views on one Statement: it drops View_Margin, view_pfrisk,
 * view_pfcontract and View_Margin_Contract, recreates view_pfrisk and view_pfcontract from SQL
 * assembled here, then creates the two margin views from SQL that EquityStore supplies. Each view
 * is a chain of SELECTs joined by UNION ALL, so the SQL only parses if every per-table fragment
 * from RiskDatabase ends in UNION ALL, and the cash SELECT comes last without one. The withBonds
 * flag inserts an extra bond branch into both unions. The Statement is closed in finally whatever
 * happens.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.rdbms.RDBMS.RegularTableNames;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.sql.Statement;

class CreatePortfolioViewsTask implements Runnable {

   final RiskDatabase views;
   final boolean withBonds;

   CreatePortfolioViewsTask(RiskDatabase views, boolean withBonds) {this.views = views; this.withBonds = withBonds; }

   @Override
   public void run() {
      // isChecking only changes what is logged for the first two views; the SQL is the same either
      // way.
      boolean isChecking = RiskDatabase.isChecking();
      Statement create = null;
      try {
         String sql;
         create = views.getConnection().createStatement();
         try {
            // The drops have their own try, so an error here is logged and the creates below are
            // still attempted.
            create.execute("DROP VIEW View_Margin IF EXISTS");
            create.execute("DROP VIEW view_pfrisk IF EXISTS");
            create.execute("DROP VIEW view_pfcontract IF EXISTS");
            create.execute("DROP VIEW View_Margin_Contract IF EXISTS");
         } catch (Exception ex) {
            LogWriter.Error(this, ex);
         }
         // view_pfrisk names 39 columns, and every branch must return 39 values in that order. The
         // bond branch puts issuerId in underId, the trimmed TabCategory.Bond name in type and
         // 'B'+conid in comboConid, and skips rows whose conid is 0. The cash branch uses size for
         // both size and value, LS(size) for longShort and NULL for every P&L column. When
         // withBonds is false the bond branch becomes an empty string, so the Equity fragment runs
         // straight into the Forex one.
         sql = new StringBuilder()
               .append("create view view_pfrisk (comboConid, longShort, conid,underId, futunderid, islikefut, realUnderId, size, isComboLeg, price, frozenPrice, closePrice, underPrice, currency, conversion, conversionIsNaN, value, valueIsNaN, avgCost, avgCostIsNaN, investmentValue, investmentValueIsNaN, pNl, pNlIsNaN, pNlDay, pNlDayIsNaN, pnlRealized, pnlRealizedIsNaN, pnlMtd, pnlMtdBase, pnlYtd, pnlYtdBase, mtmMtd, mtmMtdBase, mtmYtd, mtmYtdBase, type, pfid, selected) as ")
               .append(RiskDatabase.positionSelectFor(RegularTableNames.Equity, TabCategory.Equity.name(), EquityRiskStatements.EQUITY_RISK_TABLE))
               .append(withBonds ? new StringBuilder()
                                                 .append(" select 'B'+conid, longShort, CONVERT(conid,VARCHAR(45)),issuerId, NULL, NULL, NULL, size, NULL, price,'R', closePrice, NULL, currency,  conversion, conversionIsNaN, value, valueIsNaN, avgCost, avgCostIsNaN, investmentValue, investmentValueIsNaN, pNl,pNlIsNaN,pnlDay,pnlDayIsNaN,pnlRealized,pnlRealizedIsNaN, pnlMtd, pnlMtdBase, pnlYtd, pnlYtdBase, mtmMtd, mtmMtdBase, mtmYtd, mtmYtdBase, TRIM('")
                                                 .append(TabCategory.Bond.name()).append("'),pfid,selected from ").append("BondRisk").append(" where (NOT conid = 0) union all ")
                                                 .toString()
                                  : "")
               .append(RiskDatabase.positionSelectFor(RegularTableNames.Forex, TabCategory.Forex.name(), RiskTableStatements.forexRiskTable))
               .append(RiskDatabase.positionSelectFor(RegularTableNames.Commodity, TabCategory.Commodity.name(), RiskTableStatements.commodityRiskTable))
               .append(RiskDatabase.positionSelectFor(RegularTableNames.MoneyMarket, TabCategory.MoneyMarket.name(), RiskTableStatements.moneyMarketRiskTable))
               .append(RiskDatabase.positionSelectFor(RegularTableNames.StructuredProducts, TabCategory.StructuredProducts.name(), RiskTableStatements.structuredProductsRiskTable))
               .append(RiskDatabase.positionSelectFor(RegularTableNames.VolatilityProducts, TabCategory.VolatilityProducts.name(), RiskTableStatements.volatilityProductsRiskTable))
               .append(" select CONVERT(cashId,VARCHAR(45)), LS(size), CONVERT(cashId,VARCHAR(45)),NULL,NULL,NULL,NULL,size,NULL,NULL,'R',  NULL, NULL, currency, conversion, conversionIsNaN ,size,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,")
               .append("NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL")
               .append(", cashType,pfid,NULL from ").append("CashTable")
               .append(" order by currency ").toString();
         // For DDL execute normally returns false, since no result set comes back.
         boolean exec = create.execute(sql);
         // With checking off, both extra log values are null; with it on, the log shows the
         // execute result and either wBonds or -.
         LogWriter.Info(this, "Portfolio Risk view created: ", isChecking ? exec : null, isChecking ? (withBonds ? "wBonds" : "-") : null);
         // view_pfcontract has 16 columns. It starts with a placeholder row of zeros and blanks,
         // selected distinct from the Equity contract table, so that row appears once when the
         // table has rows and not at all when it is empty. The bond branch joins Bond to Issuer on
         // issuerId, with issuer name as symbol and issuer type as bondType. The cash branch uses
         // currency as description, 'cash' as symbol and 'RealCash' as assetType.
         sql = new StringBuilder()
               .append("create view view_pfcontract (comboConid, conid, s_conid, currency, description, expiry, assetOrder, comboOrder, symbol,underId,futUnderId,futExpiry,bondType,assetType, type, combokey) as \n select distinct '0',0,'0','','',NULL,0,0,'','0',NULL,NULL,'','','', NULL FROM ")
               .append(RegularTableNames.Equity.getContractTable())
               .append(" \n\nUNION ALL ")
               .append(RiskDatabase.contractSelectFor(RegularTableNames.Equity))
               .append(withBonds ? new StringBuilder()
                                                  .append(" select 'B'+b.conid,conid,CONVERT(b.conid,VARCHAR(45)),b.currency, b.description, NULL, b.assetOrder, b.assetOrder, i.name,b.issuerId,NULL,NULL,i.type,assetType,TRIM('")
                                                  .append(TabCategory.Bond.name()).append("'), NULL from (")
                                                  .append("Bond")
                                                  .append(" b join ").append("Issuer").append(" i on (b.issuerId = i.issuerId)) \n\nUNION ALL ")
                                                  .toString()
                                 : "")
               .append(RiskDatabase.contractSelectFor(RegularTableNames.Forex))
               .append(RiskDatabase.contractSelectFor(RegularTableNames.Commodity))
               .append(RiskDatabase.contractSelectFor(RegularTableNames.MoneyMarket))
               .append(RiskDatabase.contractSelectFor(RegularTableNames.StructuredProducts))
               .append(RiskDatabase.contractSelectFor(RegularTableNames.VolatilityProducts))
               .append(" select distinct CONVERT(cashId,VARCHAR(45)),cashId,CONVERT(cashId,VARCHAR(45)),currency,currency,NULL,0,0,'cash',NULL,NULL,NULL,NULL,'RealCash', cashType, null from ")
               .append("CashTable").toString();
         exec = create.execute(sql);
         LogWriter.Info(this, "Portfolio Contract view created: ", isChecking ? exec : null, isChecking ? (withBonds ? "wBonds" : "-") : null);

         // Unlike the two views above, the margin views log exec whatever isChecking is; the
         // contract margin SQL also depends on withBonds.
         exec = create.execute(EquityStore.getMarginViewSql());
         LogWriter.Info(this, "Margin Sens Fact view created: ", exec);

         exec = create.execute(EquityStore.getContractViewSql(withBonds));
         LogWriter.Info(this, "Margin Sens Contract view created: ", exec);

      } catch (Exception ex) {
         // Any failure after the drops ends the remaining creates, so views later in the sequence
         // are not attempted; the error is only logged.
         LogWriter.Error(this, "Error during portfolio view creation", ex);
      } finally {
         DbUtils.close(create);
      }
   }
}
