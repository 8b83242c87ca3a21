/*
 * Keeps one Portfolio per name in a static registry guarded by synchronized static methods, and
 * per instance caches reports by tab category and report id, building them lazily through
 * ReportFactory. The constructor snapshots the session's real, what-if, multi-account and
 * multi-clearing state into a fixed flag set and copies the shared-column choices from the
 * settings, which updateSharedColumns writes back on change. resolveCategory and resolveReportId
 * redirect a request onto a shared report when those columns are on, and resolveReport then
 * fetches it through getReport. Most methods read RiskMeasure.getControlFlag() and take their
 * usual path when it returns null.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavView;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Portfolio {
   /**
    * Every read and write goes through the static synchronized methods below, so the registry is
    * only touched under the class lock.
    */
   private static final Map<String, Portfolio> portfolios = new HashMap();
   private final RiskNavView session;
   /**
    * Each category's TreeMap is created on first use by reportsFor and keeps reports ordered by
    * ReportId.
    */
   private final Map<TabCategory, SortedMap<ReportId, Report>> reportsByCategory = new EnumMap(TabCategory.class);
   private final Set<ReportHolder.SharedColumns> sharedColumns = EnumSet.noneOf(ReportHolder.SharedColumns.class);
   /**
    * Assigned once in the constructor as an unmodifiable set; newReport copies it before adding
    * anything per report.
    */
   private Set<ReportColumnOption> miscFlags;
   private String name = null;

   /**
    * The session is used only when the name is new; a later call with the same name returns the
    * existing instance whatever session it passes.
    */
   public static synchronized Portfolio forName(String name, RiskNavView session) {
      String flag = RiskMeasure.getControlFlag();
      Object found = name;
      if (flag == null) {
         if (name == null) {
            throw new NullPointerException("Portfolio name can't be null!");
         }

         found = portfolios.get(name);
      }

      Portfolio portfolio = (Portfolio)found;
      if (flag == null && portfolio == null) {
         portfolio = new Portfolio(name, session);
         portfolios.put(name, portfolio);
      }

      return portfolio;
   }

   public static synchronized void removePortfolio(String name) {
      portfolios.remove(name);
   }

   /**
    * Renaming to the same name, or from a name not registered, does nothing. If newName is already
    * registered, put replaces that entry, so the earlier portfolio under newName drops out of the
    * registry.
    */
   public static synchronized void renamePortfolio(String oldName, String newName) {
      String flag = RiskMeasure.getControlFlag();
      Object found = oldName;
      if (flag == null) {
         if (Objects.equals(found, newName)) {
            return;
         }

         found = portfolios.remove(oldName);
      }

      Portfolio portfolio = (Portfolio)found;
      if (flag == null) {
         if (portfolio == null) {
            return;
         }

         portfolios.put(newName, portfolio);
         portfolio.name = newName;
      }

      // newReport stamps each report with this.name, so every cached report must be told the new
      // name as well.
      Iterator categoryIterator = portfolio.reportsByCategory.values().iterator();

      while(categoryIterator.hasNext()) {
         SortedMap reports = (SortedMap)categoryIterator.next();
         Iterator reportIterator = reports.values().iterator();

         while(reportIterator.hasNext()) {
            ((Report)reportIterator.next()).setPortfolioName(newName);
            if (flag != null) {
               return;
            }
         }

         if (flag != null) {
            return;
         }
      }

   }

   public static synchronized void clearAll() {
      portfolios.clear();
   }

   /**
    * miscFlags must be set before any report is built, since newReport reads it. Example: a real,
    * multi-account session yields {REAL_PORTFOLIO, MULTI_ACCOUNT}.
    */
   private Portfolio(String name, RiskNavView session) {
      String flag = RiskMeasure.getControlFlag();
      this.name = name;
      this.session = session;
      Set<MiscFlag> flags = new HashSet(3);
      boolean enabled = session.isRealPortfolio();
      if (flag == null) {
         if (enabled) {
            flags.add(MiscFlag.REAL_PORTFOLIO);
         }

         enabled = session.isWhatIf();
      }

      if (flag == null) {
         if (enabled) {
            flags.add(MiscFlag.WHAT_IF);
         }

         enabled = session.isMultiAccount();
      }

      if (flag == null) {
         if (enabled) {
            flags.add(MiscFlag.MULTI_ACCOUNT);
         }

         enabled = session.isMultiClearing();
      }

      if (flag != null) {
         return;
      }

      if (enabled) {
         flags.add(MiscFlag.MULTI_CLEARING);
      }

      this.miscFlags = Collections.unmodifiableSet(flags);
      this.sharedColumns.addAll(this.getService().getSharedColumns());
   }

   /**
    * The wrapper is a read-only view, so holders see later updates without calling again.
    */
   public Set<ReportHolder.SharedColumns> getSharedColumns() {
      return Collections.unmodifiableSet(this.sharedColumns);
   }

   /**
    * Returns true only if the set changed, and only then writes it to the settings. Example:
    * {RegularTabs} with addUs {RiskByReports} and empty removeUs gives true and stores
    * {RegularTabs, RiskByReports}.
    */
   public boolean updateSharedColumns(Set<ReportHolder.SharedColumns> addUs, Set<ReportHolder.SharedColumns> removeUs) {
      String flag = RiskMeasure.getControlFlag();
      // Removing before adding means a column in both arguments ends up present.
      boolean changed = this.sharedColumns.removeAll(removeUs);
      boolean added = this.sharedColumns.addAll(addUs);
      if (flag != null) {
         return changed;
      }

      changed |= added;
      if (changed) {
         this.getService().setSharedColumns(this.getSharedColumns());
      }

      return changed;
   }

   /**
    * getReport returns null only for a disallowed id, and then the caller's own report is handed
    * back.
    */
   public Report resolveReport(Report report) {
      TabCategory category = this.resolveCategory(report.getTabCategory());
      String flag = RiskMeasure.getControlFlag();
      ReportId reportId = this.resolveReportId(category, report.getReportId());
      Report result = this.getReport(category, reportId);
      return flag == null && result == null ? report : result;
   }

   /**
    * With RegularTabs shared, any regular product tab folds onto Equity, so those tabs share one
    * report.
    */
   public TabCategory resolveCategory(TabCategory category) {
      if (RiskMeasure.getControlFlag() == null && category.isRegularProductCategoryTab() && this.sharedColumns.contains(ReportHolder.SharedColumns.RegularTabs)) {
         category = TabCategory.Equity;
      }

      return category;
   }

   /**
    * The category should already be resolved: with RiskByReports shared, a Bond request maps to
    * RISK_BY_ISSUER and any other category to RISK_BY_UNDERLYING.
    */
   public ReportId resolveReportId(TabCategory category, ReportId reportId) {
      String flag = RiskMeasure.getControlFlag();
      ReportId resolved = reportId;
      if (flag == null) {
         if (reportId.isRiskByReport() && this.sharedColumns.contains(ReportHolder.SharedColumns.RiskByReports)) {
            if (category == TabCategory.Bond) {
               resolved = ReportId.RISK_BY_ISSUER;
            } else {
               resolved = ReportId.RISK_BY_UNDERLYING;
            }
         } else {
            resolved = reportId;
         }
      }

      return resolved;
   }

   /**
    * Only the category and id are taken from the argument; a fresh report replaces any cached one
    * and is returned instead of the argument, without applyReport being called.
    */
   public Report putReport(Report report, TraderPersonality traderPersonality) {
      String flag = RiskMeasure.getControlFlag();
      if (flag == null && report == null) {
         return null;
      }

      TabCategory category = report.getTabCategory();
      ReportId reportId = report.getReportId();
      Report created = this.newReport(category, traderPersonality, reportId);
      this.reportsFor(category).put(reportId, created);
      return created;
   }

   /**
    * A disallowed id returns null and caches nothing. A missing report is built with the session's
    * personality and settings applied; if that throws ScopeException it is logged and the report
    * is still cached.
    */
   public Report getReport(TabCategory category, ReportId reportId) {
      String flag = RiskMeasure.getControlFlag();
      if (!reportId.isAllowed()) {
         return null;
      }

      Map<ReportId, Report> reportMap = this.reportsFor(category);
      Report result = (Report)reportMap.get(reportId);
      if (flag == null && result == null) {
         result = this.newReport(category, this.session.getTraderPersonality(), reportId);

         try {
            this.getService().applyReport(result, this.session.getTraderPersonality());
         } catch (ScopeException e) {
            LogWriter.Warn(this, new Object[]{e});
         }

         reportMap.put(reportId, result);
      }

      return result;
   }

   private RiskNavSettings getService() {
      return this.session.getController().getModel().getSettings();
   }

   /**
    * Reports are rebuilt from the settings on the next getReport.
    */
   public void clearReports() {
      this.reportsByCategory.clear();
   }

   /**
    * Non-configurable reports are skipped. With simple true, the default simple measures are
    * merged into each report; otherwise simple measures are stripped, falling back to non-simple
    * defaults when nothing is left.
    */
   public void refreshFlags(TabCategory category, boolean simple) {
      String flag = RiskMeasure.getControlFlag();
      TraderPersonality traderPersonality = this.session.getTraderPersonality();

      for(Report report : this.reportsFor(category).values()) {
         ReportId rptId = report.getReportId();
         boolean configurable = rptId.isConfigurable();
         if (flag == null) {
            if (!configurable) {
               continue;
            }

            configurable = simple;
         }

         if (configurable) {
            // EnumSet.copyOf needs a non-empty collection unless it is passed an EnumSet.
            Set defaults = EnumSet.copyOf(OlapViewDefaults.getDefaultMeasures(category, rptId, traderPersonality, true));
            defaults.retainAll(MeasureRegistry.getSimpleMeasures());
            if (flag != null || !defaults.isEmpty()) {
               if (flag == null) {
                  defaults.addAll(report.getMeasures());
               }

               report.setMeasures(defaults);
            }

            if (flag == null) {
               continue;
            }
         }

         // Example: {A, S} with S simple becomes {A}; {S} alone empties out and takes the defaults
         // below; {A} is left untouched.
         Set current = EnumSet.copyOf(report.getMeasures());
         boolean removed = current.removeAll(MeasureRegistry.getSimpleMeasures());
         if (flag == null) {
            if (!removed) {
               continue;
            }

            removed = current.isEmpty();
         }

         if (removed) {
            current = OlapViewDefaults.getDefaultMeasures(category, rptId, traderPersonality, false);
         }

         report.setMeasures(current);
         if (flag != null) {
            break;
         }
      }

   }

   /**
    * Returns the live map, so callers' puts land in the cache.
    */
   private SortedMap<ReportId, Report> reportsFor(TabCategory category) {
      String flag = RiskMeasure.getControlFlag();
      SortedMap<ReportId, Report> reports = (SortedMap)this.reportsByCategory.get(category);
      if (flag == null && reports == null) {
         reports = new TreeMap();
         this.reportsByCategory.put(category, reports);
      }

      return reports;
   }

   private Report newReport(TabCategory category, TraderPersonality traderPersonality, ReportId reportId) {
      String flag = RiskMeasure.getControlFlag();
      Set<ReportColumnOption> flags = this.miscFlags;
      // Checked on each creation, so beta weighting only affects reports built while it is on; the
      // copy keeps the shared miscFlags unchanged.
      if (flag == null && this.session.isBetaWeighted()) {
         flags = new HashSet(this.miscFlags);
         flags.add(MiscFlag.BETA_WEIGHTED_PORTFOLIO);
      }

      return ReportFactory.createReport(this.name, category, traderPersonality, reportId, flags);
   }
}
