/*
 * Drives a status progress bar showing whether a portfolio and an optional side portfolio are
 * still resolving, loading, or waiting on position-query answers. The constructor subscribes to
 * portfolio events, to each category's OSA subscription model, and to the Messages observer. These
 * callbacks funnel into scheduleUpdate, which recomputes the text directly on the Swing event
 * thread or queues a ProgressUpdateTask otherwise. updateProgressText combines the resolving
 * state, the loading state and the pending count into the bar's label and visibility.
 * removeListeners drops the subscriptions once the real portfolio closes.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.BooleanListener;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.model.OsaChangeListener;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import ji18n.RiskNavLanguage;

public class ResolvingProgressBar implements PortfolioListenerIf, BooleanListener, OsaChangeListener {
   /**
    * Labels are looked up once, when the class loads, so a later language change does not reach
    * them.
    */
   private static final String resolvingLabel = RiskNavLanguage.getInstance().getString("RiskNav.ResolvingBar.Resolving");
   private static final String psQueryLabel = RiskNavLanguage.getInstance().getString("RiskNav.ResolvingBar.PSQuery");
   private static final String loadingScenarioLabel = RiskNavLanguage.getInstance().getString("RiskNav.ResolvingBar.LoadingScenario");
   private static final String loadingLabel = RiskNavLanguage.getInstance().getString("RiskNav.ResolvingBar.Loading");
   private static final EnumSet<PoEvent> progressEvents;
   /**
    * Same 30 000 ms window that isStale measures from the last resolve time.
    */
   public static final int RESOLVE_TIMEOUT_MS = 30000;
   private JProgressBar progressBar = null;
   private Portfolio portfolio;
   private Portfolio sidePortfolio;
   private JComponent component;
   /**
    * Cleared while the main portfolio is suspended; it decides whether the resolving state alone
    * may show the bar.
    */
   private boolean ready;

   public ResolvingProgressBar(Portfolio portfolio, Portfolio sidePortfolio, JComponent component) {
      this.portfolio = null;
      this.sidePortfolio = null;
      this.component = null;
      this.ready = true;
      this.portfolio = portfolio;
      this.sidePortfolio = sidePortfolio;
      this.component = component;
      // The portfolio must not be null because it is dereferenced here, while sidePortfolio may be
      // null. Registration runs in groups: main portfolio, OSA models, side portfolio, observer.
      portfolio.addListener(this);
      RiskNavConstants.TabCategory[] categories = RiskNavConstants.TabCategory.values();
      int categoryCount = categories.length;

      for(int index = 0; index < categoryCount; ++index) {
         RiskNavConstants.TabCategory category = categories[index];
         // Only categories that already have a volatility tab at construction are subscribed; tabs
         // created later get no OSA listener here.
         OsaPortfolio osaPortfolio = portfolio.getTabbedRiskData().findVolatilityTab(category);
         if (osaPortfolio != null) {
            osaPortfolio.getOsaSubscriptionModel().addListener(this);
         }
      }

      if (this.sidePortfolio != null) {
         this.sidePortfolio.addListener(this);
      }

      Messages.observer().addListener(this);
   }

   public JProgressBar getProgressBar() {
      // Created lazily. Until then updateProgressText does nothing, and removeListeners leaves the
      // portfolio and OSA listeners in place.
      if (this.progressBar == null) {
         this.progressBar = new JProgressBar();
         // Placeholder text with a zero count until the scheduled update below replaces it.
         this.progressBar.setString(psQueryLabel + "[000] & " + resolvingLabel);
         this.progressBar.setIndeterminate(true);
         this.progressBar.setStringPainted(true);
         this.progressBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3), this.progressBar.getBorder()));
         this.scheduleUpdate();
      }

      return this.progressBar;
   }

   /**
    * Counts the positions the OSA tab of the trade model's current category still waits for, summed over main and side portfolio;
    * 0 when there is no context.
    */
   private int countOsas() {
      int count = 0;
      RiskNavContext rnCtx = this.portfolio.getRiskNavContext();
      if (rnCtx == null) {
         return count;
      } else {
         RiskNavConstants.TabCategory category = rnCtx.getTabModel().getCategory();
         OsaPortfolio pf = this.portfolio.getTabbedRiskData().findVolatilityTab(category);
         if (pf != null) {
            count += pf.getPendingCount();
         }

         // The side portfolio is searched with the main portfolio's category. For example, 2
         // pending in main and 3 in side gives 5.
         if (this.sidePortfolio == null) {
            return count;
         } else {
            pf = this.sidePortfolio.getTabbedRiskData().findVolatilityTab(category);
            if (pf != null) {
               count += pf.getPendingCount();
            }

            return count;
         }
      }
   }

   @Override
   public void onPortfolioEvents(Portfolio pf, Set<PoEvent> events) {
      // Closing the real portfolio detaches this bar; no redraw follows.
      if (PoEvent.isRealPfClosed(pf, events)) {
         this.removeListeners();
      } else {
         // Suspend or resume events skip to the ready update below. Any other event set redraws
         // only if it shares at least one member with progressEvents.
         if (!events.contains(PoEvent.PF_RESUMED)) {
            if (!events.contains(PoEvent.PF_SUSPENDED)) {
               Iterator iterator = progressEvents.iterator();

               PoEvent type;
               // Stops at the first matching progress event, so a set holding several still
               // schedules one update.
               do {
                  if (!iterator.hasNext()) {
                     return;
                  }

                  type = (PoEvent)iterator.next();
               } while(!events.contains(type));

               this.scheduleUpdate();
               return;
            }
         }

         // A suspend or resume event sets ready to whether the main portfolio is not suspended.
         this.ready = !this.portfolio.getSubscriptionManager().isSuspended();
         this.scheduleUpdate();
      }
   }

   public void scheduleUpdate() {
      Portfolio pf = this.portfolio;
      // Without a context nothing is updated, not even on the event thread.
      RiskNavContext ctx = pf == null ? null : pf.getRiskNavContext();
      if (ctx != null) {
         // On the Swing thread the text is recomputed at once. From any other thread a task goes
         // to Messages with the context's timeout value.
         if (SwingUtilities.isEventDispatchThread()) {
            this.updateProgressText();
         } else {
            Messages.schedule(new ProgressUpdateTask(this), ctx.getTimeoutMillis());
         }

      }
   }

   private void updateProgressText() {
      if (this.progressBar != null) {
         // Resolving if the main portfolio is resolving, or if any OSA portfolio under the main or
         // side portfolio is.
         boolean resolving = isResolving(this.portfolio) || hasOpenOsa(this.portfolio) || this.sidePortfolio != null && hasOpenOsa(this.sidePortfolio);
         boolean loading = false;
         // Loading is only considered when the main portfolio is not busy and its navigation
         // context is a refreshing, subscribed OSA portfolio.
         if (!this.portfolio.isBusy()) {
            NavContext source = this.portfolio.getNavContext();
            if (source instanceof OsaPortfolio && source.isRefreshing()) {
               OsaPortfolio osaPortfolio = (OsaPortfolio)source;
               if (osaPortfolio.getOsaSubscriptionModel().isSubscribed()) {
                  // Loading while the regular portfolio is missing or its tab is not ready yet
                  if (this.portfolio.getTabbedRiskData().getPositionCount() > 0 && !osaPortfolio.hasPortfolio(OsaType.Regular)) {
                     loading = true;
                  } else if (osaPortfolio.hasPortfolio(OsaType.Regular)) {
                     Portfolio regular = osaPortfolio.getPortfolio(OsaType.Regular);
                     OsaPortfolio regularTab = regular == null ? null : regular.getTabbedRiskData().findVolatilityTab(osaPortfolio.getCategory());
                     // Also loading while this OSA tab is ready but the regular portfolio's tab
                     // for the same category is not.
                     loading = osaPortfolio.isReady() && regular != null && regularTab != null && !regularTab.isReady();
                  }
               }
            }
         }

         int count = this.countOsas();
         boolean pending = count > 0;
         // The text changes only when the bar will be shown; a hidden bar keeps its last text.
         if (pending || this.ready && resolving || loading) {
            StringBuilder sb;
            // Example: with 4 pending answers, resolving and loading, the text is the query label,
            // "[4]", " & " and the loading label. Without resolving it is just the query label and
            // "[4]".
            if (pending) {
               sb = new StringBuilder();
               sb.append(psQueryLabel).append("[").append(count).append("]");
               if (resolving) {
                  sb.append(" & ").append(loading ? loadingLabel : resolvingLabel);
               }

               this.progressBar.setString(sb.toString());
            } else if (!loading) {
               this.progressBar.setString(resolvingLabel);
            } else if (resolving) {
               this.progressBar.setString(loadingLabel);
            } else {
               this.progressBar.setString(loadingScenarioLabel);
            }
         }

         // Same condition as above, so the bar hides once nothing is pending, nothing resolves
         // while ready, and nothing loads.
         this.progressBar.setVisible(pending || this.ready && resolving || loading);
         this.repaintComponent();
      }
   }

   private void repaintComponent() {
      if (this.component != null) {
         // Revalidate as well as repaint, since showing or hiding the bar can change the
         // surrounding layout.
         this.component.revalidate();
         this.component.repaint();
      }
   }

   @Override
   public void onChange(boolean complete) {
      Portfolio pf = this.portfolio;
      RiskNavContext ctx = pf == null ? null : pf.getRiskNavContext();
      if (ctx != null) {
         // Always queued through Messages, even on the event thread, unlike scheduleUpdate.
         Messages.schedule(new ProgressRefreshTask(this), ctx.getTimeoutMillis());
      }

   }

   public void removeListeners() {
      // Portfolio, OSA and side listeners are removed only if the bar was created; the observer
      // listener is removed either way.
      if (this.progressBar != null) {
         this.portfolio.removeListener(this);
         RiskNavConstants.TabCategory[] categories = RiskNavConstants.TabCategory.values();
         int categoryCount = categories.length;

         for(int index = 0; index < categoryCount; ++index) {
            RiskNavConstants.TabCategory category = categories[index];
            OsaPortfolio osaPortfolio = this.portfolio.getTabbedRiskData().findVolatilityTab(category);
            if (osaPortfolio != null) {
               osaPortfolio.getOsaSubscriptionModel().removeListener(this);
            }
         }

         if (this.sidePortfolio != null) {
            this.sidePortfolio.removeListener(this);
         }

         // Nulling the bar turns later updateProgressText calls into no-ops and makes a repeated
         // call skip this block.
         this.progressBar = null;
         this.component = null;
      }

      RiskNavHost observer = Messages.observer();
      if (observer != null) {
         observer.removeListener(this);
      }

   }

   @Override
   public void onOsaChanged(OsaSubscriptionModel osaModel, OsaChangeEvent changeEvent) {
      // Only these five change kinds trigger a redraw; every other kind falls to the empty
      // default.
      switch(changeEvent) {
      case Subscribed:
      case Reseted:
      case Resubscribed:
      case Unsubscribed:
      case Resolved:
         this.scheduleUpdate();
      default:
      }
   }

   /**
    * True as soon as a portfolio of any OSA type under any volatility tab is resolving. Null tabs
    * are skipped, and null portfolios count as not resolving.
    */
   private static boolean hasOpenOsa(Portfolio portfolio) {
      Iterator iterator = portfolio.getTabbedRiskData().getVolatilityTabs().iterator();

      while(iterator.hasNext()) {
         OsaPortfolio osaPortfolio = (OsaPortfolio)iterator.next();
         if (osaPortfolio != null) {
            for (OsaType type : OsaType.values()) {
               if (isResolving(osaPortfolio.getPortfolio(type))) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   private static boolean isResolving(Portfolio pf) {
      CategoryTabs tabs = pf == null ? null : pf.getTabbedRiskData();
      // Not resolving when there is no portfolio, no tabs, or the portfolio is closed.
      if (tabs == null) {
         return false;
      } else if (pf.isClosed()) {
         return false;
      } else {
         boolean pending = isStale(pf);
         boolean active = true;
         RiskSubscriptionController controller = pf.getSubscriptionManager();
         if (controller == null) {
            // A missing controller only logs a warning and counts as active.
            LogWriter.Warn(ResolvingProgressBar.class, new Object[]{"Missing controller!", pf});
         } else {
            active = !controller.isSuspended();
         }

         if (!active) {
            return false;
         } else if (pending) {
            return !pf.isPending() && !tabs.hasAnyEntry() ? false : true;
         } else {
            return tabs.hasAnyEntry();
         }
      }
   }

   public static boolean isStale(Portfolio portfolio) {
      long elapsed = System.currentTimeMillis() - portfolio.getLastResolveTime();
      // True while under 30 000 ms have passed since the last resolve. For example, 12 000 ms
      // elapsed gives true, and exactly 30 000 gives false.
      return elapsed < 30000L;
   }

   // Accessor for the update tasks.
   static void updateText(ResolvingProgressBar bar) {
      bar.updateProgressText();
   }

   static {
      // Suspend and resume are left out because onPortfolioEvents handles them separately.
      progressEvents = EnumSet.of(PoEvent.OSA_CREATED, PoEvent.OSA_CLOSED, PoEvent.DYNPSCAN_QUERY_NO_CHANGED, PoEvent.RESOLVING, PoEvent.RESOLVED, PoEvent.OSA_RESOLVED, PoEvent.RESOLV_FAILED, PoEvent.RISKNAV_SIDE_RESOLVING);
   }
}
