/*
 * Swing panel holding the chart legend: one entry per plotted series with its color and line
 * style, Var scenario entries, and in the dual layout a count of positions left out. The
 * constructor picks a layout once: buildItems gives entries carrying both real and what-if colors,
 * while rebuildItems gives single-portfolio entries colored by whether the portfolio is real.
 * Entry visibility follows InstrumentFlags and the PortfolioViewListener's OSA and scenario state,
 * and the update methods reapply it, then revalidate and repaint. Adapters for portfolio and list
 * changes receive this legend, and getLegendIndex maps label text to fixed indexes via
 * labelIndexes.
 */
package com.solvirix.riskNav.view.legend;

import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.model.InstrumentFlags;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.ResolvModel;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.color.ChartColors;
import com.solvirix.riskNav.view.color.PlotColors.PlotColor;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import riskenv.IaAdapterIf.VarScenarioType;

public class PlotLegend extends FontTypePanel {
    /**
     * Maps translated label text to its legend index, 0 to 9 in the order the static block puts
     * them; it is filled once there and only read afterwards.
     */
    private static final Map<String, Integer> labelIndexes;
    public static final String REAL_LABEL;
    public static final String WHAT_IF_LABEL;
    public static final String MOST_RECENT_LABEL;
    public static final String DATE_SCENARIO_LABEL;
    public static final String VOL_COORD_SCENARIO_LABEL;
    public static final String CLS_VOL_COORD_SCENARIO_LABEL;
    private static final String CONFIDENCE_INTERVAL_LABEL;
    /**
     * First entry in both layouts; in the single layout it shows the real label only when the
     * portfolio is real and isLegacy() is true, and otherwise it shows the what-if label.
     */
    private LegendEntryPanel realLegend = null;
    private LegendEntryPanel mostRecentItem = null;
    private LegendEntryPanel volCoordItem = null;
    private LegendEntryPanel clsVolCoordItem = null;
    private LegendEntryPanel regularItem = null;
    private LegendEntryPanel customDateItem = null;
    /**
     * Created only by buildItems, so it stays null in the single layout.
     */
    private LegendEntryPanel whatIfItem = null;
    /**
     * Created lazily by getConfidenceItem and then reused, so repeated calls add the same
     * instance.
     */
    private LegendEntryPanel confidenceItem = null;
    /**
     * This field and the next two are created only by rebuildItems and stay null in the dual
     * layout; updateStates checks isDual before touching them.
     */
    private LegendEntryPanel volUpItem = null;
    private LegendEntryPanel volDownItem = null;
    private LegendEntryPanel oneDayBeforeItem = null;
    private LegendEntryPanel clsVolCoordLegendItem = null;
    private LegendEntryPanel clsVolCoord2LegendItem = null;
    /**
     * Var scenario entries, created only by rebuildItems; updateVarScenarios checks historicalItem
     * for null before use.
     */
    private ScenarioLegendItem historicalItem = null;
    private ScenarioLegendItem monteCarloItem = null;
    public static final String VOL_UP_LABEL = Messages.get("PlotLegend.VolUp15");
    public static final String VOL_DOWN_LABEL = Messages.get("PlotLegend.VolDown15");
    public static final String ONE_DAY_BEFORE_LABEL = Messages.get("PlotLegend.OneDayBefore");
    public static final String CLS_VOL_COORD_LEGEND_LABEL = Messages.get("ClsVolCoordScenarioLabel");
    public static final String CLS_VOL_COORD2_LEGEND_LABEL = Messages.get("ClsVolCoord2ScenarioLabel");
    public static final String TOTAL_LABEL = ji18n.RiskNavLanguage.getInstance().translate("RiskNav.Total");
    public static final String EMPTY_TEXT = "";
    /**
     * These two are the same keys that createDualItem passes to the message lookups for dual
     * entries.
     */
    public static final String WHAT_IF_LEGEND_KEY = "PlotLegend.WhatIfLegend";
    public static final String REAL_OR_WHAT_IF_LEGEND_KEY = "PlotLegend.RealOrWhatIfLegend";
    private static final String POSITIONS_NOT_INCLUDED_TEXT;
    /**
     * The count label and resolvModel are created only by buildItems, so both stay null in the
     * single layout; updateCountLabel's null check on the label also guards the model read.
     */
    private JLabel countLabel = null;
    private ResolvModel resolvModel = null;
    private final PortfolioViewListener viewListener;
    /**
     * True when what-if is enabled, or, under isLegacy(), when a second portfolio was passed; it
     * is fixed for the life of the panel.
     */
    private final boolean dual;
    private final boolean whatIfEnabled;
    private final TabModel tabModel;
    /**
     * Queried on every visibility update rather than copied, so flag changes show on the next
     * updateStates.
     */
    private final InstrumentFlags itemFlags;

    // A label with a trailing " (...)" suffix gets the index of its base label.
    public static Integer getLegendIndex(String name) {
        // Under isLegacy(), a suffixed name is cut at its last " (" and looked up again, so nested
        // suffixes peel off one per call; e.g. WHAT_IF_LABEL + " (x) (y)" becomes WHAT_IF_LABEL +
        // " (x)", then WHAT_IF_LABEL, giving 1.
        boolean legacy = PriceScanChart.isLegacy();
        Integer index = -1;
        boolean found = name.contains(" (");
        if (legacy) {
            if (found) {
                index = getLegendIndex(name.substring(0, name.lastIndexOf(" (")));
                if (legacy) {
                    return index;
                }
            }

            if (!legacy) {
                return labelIndexes.get(name);
            }

            // An unsuffixed name that is a known label returns its index; any other text falls
            // through to -1.
            found = labelIndexes.containsKey(name);
        }

        if (!found) {
            return index;
        }

        index = labelIndexes.get(name);
        return index;
    }

    public PlotLegend(PortfolioViewListener viewListener, Portfolio portfolio, Portfolio otherPortfolio, TabModel tabModel, InstrumentFlags itemFlags, Long id) {
        super(MenuItemFactory.PANEL_FONT, null);
        boolean legacy = PriceScanChart.isLegacy();
        this.setBackground(ChartColors.getColor(PlotColor.LEGEND_BG));
        // The fields the builders read, viewListener and itemFlags, are assigned before either
        // builder runs.
        this.viewListener = viewListener;
        this.tabModel = tabModel;
        this.itemFlags = itemFlags;
        this.whatIfEnabled = portfolio.isWhatIfEnabled();
        // Example: with what-if disabled and a second portfolio passed, dual is true only when
        // isLegacy() is true.
        boolean dualMode = this.whatIfEnabled;
        if (legacy) {
            dualMode = dualMode || otherPortfolio != null;
        }

        this.dual = dualMode;
        // buildItems runs only when isLegacy() is true and dual is set; every other case,
        // including a what-if-enabled portfolio with isLegacy() false, gets the single layout from
        // rebuildItems.
        if (legacy) {
            if (!this.dual) {
                this.rebuildItems(portfolio.isReal());
            } else {
                this.buildItems(portfolio, otherPortfolio, id);
                if (!legacy) {
                    this.rebuildItems(portfolio.isReal());
                }
            }
        } else {
            this.rebuildItems(portfolio.isReal());
        }

        // One listener instance is shared by both portfolios, so changes to either reach this same
        // legend.
        PortfolioListenerIf listener = this.createListener();
        portfolio.addListener(listener);
        if (legacy) {
            if (otherPortfolio != null) {
                otherPortfolio.addListener(listener);
            }

            // Applies the date-scenario name once at construction; refreshDateLabel lets other
            // package classes repeat it later.
            this.updateDateLabel(portfolio);
        }

    }

    @Override
    public void updateFonts() {
        // Lists every entry field; entries that the chosen builder did not create are still null
        // here.
        ConfigurableFontsIf.update(new ConfigurableFontsIf[]{this.realLegend, this.mostRecentItem, this.volCoordItem, this.clsVolCoordItem, this.regularItem, this.customDateItem, this.whatIfItem, this.confidenceItem, this.volUpItem, this.volDownItem, this.oneDayBeforeItem, this.clsVolCoordLegendItem, this.clsVolCoord2LegendItem, this.historicalItem, this.monteCarloItem});
    }

    private boolean isDual() {
        return this.dual;
    }

    private void buildItems(Portfolio portfolio, Portfolio otherPortfolio, Long id) {
        // Axis 1 is BoxLayout.Y_AXIS, so the wrapping entry panel sits above the count label.
        this.setLayout(new BoxLayout(this, 1));
        JPanel panel = new JPanel(createLayout());
        // Non-opaque so that the legend background color set in the constructor shows through.
        panel.setOpaque(false);
        this.realLegend = new LegendEntryPanel("<html><b>" + REAL_LABEL + "</b></html>", ChartColors.getColor(PlotColor.REAL), true, LegendItem.Style.SOLID);
        this.whatIfItem = new LegendEntryPanel("<html><b>" + WHAT_IF_LABEL + "</b></html>", ChartColors.getColor(PlotColor.WHATIF), true, LegendItem.Style.SOLID);
        String clsVolCoordText = "<html><b>" + CLS_VOL_COORD_LEGEND_LABEL + "</b></html>";
        this.clsVolCoordLegendItem = new LegendEntryPanel(clsVolCoordText, ChartColors.getColor(PlotColor.REAL), ChartColors.getColor(PlotColor.WHATIF), true, LegendItem.Style.DOTTED);
        this.clsVolCoord2LegendItem = new LegendEntryPanel("<html><b>" + CLS_VOL_COORD2_LEGEND_LABEL + "</b></html>", ChartColors.getColor(PlotColor.VOLCOORD2), ChartColors.getColor(PlotColor.VOLCOORD2), true, LegendItem.Style.DOTTED);
        // Each dual entry gets a real color, a what-if color and the two texts built by
        // createDualItem.
        this.mostRecentItem = createDualItem(OsaType.MostRecent, ChartColors.getColor(PlotColor.REAL_OSA), ChartColors.getColor(PlotColor.WHATIF_OSA), false, LegendItem.Style.SOLID);
        this.volCoordItem = createDualItem(OsaType.VolCoordinated, ChartColors.getColor(PlotColor.REAL_OSA), ChartColors.getColor(PlotColor.WHATIF_OSA), false, LegendItem.Style.DOTTED);
        this.clsVolCoordItem = createDualItem(OsaType.ClsVolCoordinated, ChartColors.getColor(PlotColor.REAL), ChartColors.getColor(PlotColor.WHATIF), false, LegendItem.Style.DOTTED);
        this.regularItem = createDualItem(OsaType.Regular, ChartColors.getColor(PlotColor.REAL_OSA), ChartColors.getColor(PlotColor.WHATIF_OSA), false, LegendItem.Style.DASHED);
        this.customDateItem = createDualItem(OsaType.CustomDate, ChartColors.getColor(PlotColor.REAL_OSA2), ChartColors.getColor(PlotColor.WHATIF_OSA2), false, LegendItem.Style.DASHED);
        panel.add(this.realLegend);
        panel.add(this.whatIfItem);
        panel.add(this.clsVolCoordLegendItem);
        panel.add(this.clsVolCoord2LegendItem);
        panel.add(this.clsVolCoordItem);
        panel.add(this.mostRecentItem);
        panel.add(this.volCoordItem);
        panel.add(this.regularItem);
        panel.add(this.customDateItem);
        panel.add(this.getConfidenceItem());
        // Visibility is set after all entries exist: flag-tied entries read itemFlags, and OSA
        // entries read the view listener's active state.
        this.realLegend.updateVisibility(this.itemFlags.isCombo());
        this.clsVolCoordLegendItem.updateVisibility(this.itemFlags.isExercisable());
        this.clsVolCoord2LegendItem.updateVisibility(this.itemFlags.isExpired());
        this.mostRecentItem.updateVisibility(this.viewListener.isOsaActive(OsaType.MostRecent, true));
        this.volCoordItem.updateVisibility(this.viewListener.isOsaActive(OsaType.VolCoordinated, true));
        this.clsVolCoordItem.updateVisibility(this.viewListener.isOsaActive(OsaType.ClsVolCoordinated, true));
        this.whatIfItem.updateVisibility(this.itemFlags.isMarginable());
        this.add(panel);
        this.countLabel = new JLabel(POSITIONS_NOT_INCLUDED_TEXT);
        // Alignment 0.5 centers the label within the vertical box.
        this.countLabel.setAlignmentX(0.5F);
        this.countLabel.setAlignmentY(0.5F);
        this.add(this.countLabel);
        // The model's list changes go to a ListChangeAdapter that is handed this legend;
        // countLabel is already set, so the updateCountLabel call below fills in the first count.
        this.resolvModel = new ResolvModel(portfolio, otherPortfolio, id);
        this.resolvModel.addListDataListener(new ListChangeAdapter(this));
        this.resolvModel.setEnabled(false);
        this.updateCountLabel();
    }

    private LegendEntryPanel getConfidenceItem() {
        // When isModern() is false, the entry is created on the first call with its visibility
        // taken from isHedgeable, and later calls return the same instance; when isModern() is
        // true the field is returned as it stands.
        boolean modern = PriceScanChart.isModern();
        LegendEntryPanel item = this.confidenceItem;
        if (!modern) {
            if (item == null) {
                this.confidenceItem = new LegendEntryPanel("<html><b>" + CONFIDENCE_INTERVAL_LABEL + "</b></html>", ChartColors.getColor(PlotColor.CONFIDENCE), true, LegendItem.Style.SOLID);
                this.confidenceItem.updateVisibility(this.itemFlags.isHedgeable());
            }

            item = this.confidenceItem;
        }

        return item;
    }

    private void rebuildItems(boolean real) {
        // Builds the single-portfolio layout: most entries pick the real or what-if variant of
        // their color from the real flag, while clsVolCoord2LegendItem, volUp, volDown and
        // oneDayBefore use fixed colors.
        boolean legacy = PriceScanChart.isLegacy();
        // The real label and color need both isLegacy() and a real portfolio; for example, a real
        // portfolio with isLegacy() false still shows the what-if label.
        if (legacy && real) {
            this.realLegend = new LegendEntryPanel("<html><b>" + REAL_LABEL + "</b></html>", ChartColors.getColor(PlotColor.REAL), false, LegendItem.Style.SOLID);
        } else {
            this.realLegend = new LegendEntryPanel("<html><b>" + WHAT_IF_LABEL + "</b></html>", ChartColors.getColor(PlotColor.WHATIF), false, LegendItem.Style.SOLID);
        }

        this.realLegend.updateVisibility(this.itemFlags.isCombo());
        this.clsVolCoordLegendItem = new LegendEntryPanel("<html><b>" + CLS_VOL_COORD_LEGEND_LABEL + "</b></html>", real ? ChartColors.getColor(PlotColor.REAL) : ChartColors.getColor(PlotColor.WHATIF), false, LegendItem.Style.DOTTED);
        this.clsVolCoordLegendItem.updateVisibility(this.itemFlags.isExercisable());
        this.clsVolCoord2LegendItem = new LegendEntryPanel("<html><b>" + CLS_VOL_COORD2_LEGEND_LABEL + "</b></html>", ChartColors.getColor(PlotColor.VOLCOORD2), false, LegendItem.Style.DOTTED);
        this.clsVolCoord2LegendItem.updateVisibility(this.itemFlags.isExpired());
        this.volUpItem = new LegendEntryPanel("<html><b>" + VOL_UP_LABEL + "</b></html>", ChartColors.getColor(PlotColor.VOLUP), false, LegendItem.Style.SOLID);
        this.volDownItem = new LegendEntryPanel("<html><b>" + VOL_DOWN_LABEL + "</b></html>", ChartColors.getColor(PlotColor.VOLDOWN), false, LegendItem.Style.SOLID);
        this.oneDayBeforeItem = new LegendEntryPanel("<html><b>" + ONE_DAY_BEFORE_LABEL + "</b></html>", ChartColors.getColor(PlotColor.TDOWN), false, LegendItem.Style.SOLID);
        this.volUpItem.updateVisibility(this.itemFlags.isShortable());
        this.volDownItem.updateVisibility(this.itemFlags.isSettled());
        this.oneDayBeforeItem.updateVisibility(this.itemFlags.isPriced());
        this.mostRecentItem = createItem(OsaType.MostRecent, real ? ChartColors.getColor(PlotColor.REAL_OSA) : ChartColors.getColor(PlotColor.WHATIF_OSA), false, LegendItem.Style.SOLID);
        this.volCoordItem = createItem(OsaType.VolCoordinated, real ? ChartColors.getColor(PlotColor.REAL_OSA) : ChartColors.getColor(PlotColor.WHATIF_OSA), false, LegendItem.Style.DOTTED);
        this.clsVolCoordItem = createItem(OsaType.ClsVolCoordinated, real ? ChartColors.getColor(PlotColor.REAL) : ChartColors.getColor(PlotColor.WHATIF), false, LegendItem.Style.DOTTED);
        this.regularItem = createItem(OsaType.Regular, real ? ChartColors.getColor(PlotColor.REAL_OSA) : ChartColors.getColor(PlotColor.WHATIF_OSA), false, LegendItem.Style.DASHED);
        this.customDateItem = createItem(OsaType.CustomDate, real ? ChartColors.getColor(PlotColor.REAL_OSA2) : ChartColors.getColor(PlotColor.WHATIF_OSA2), false, LegendItem.Style.DASHED);
        this.mostRecentItem.updateVisibility(this.viewListener.isOsaActive(OsaType.MostRecent, true));
        this.volCoordItem.updateVisibility(this.viewListener.isOsaActive(OsaType.VolCoordinated, true));
        this.clsVolCoordItem.updateVisibility(this.viewListener.isOsaActive(OsaType.ClsVolCoordinated, true));
        this.regularItem.updateVisibility(this.viewListener.isOsaActive(OsaType.Regular, true));
        this.customDateItem.updateVisibility(this.viewListener.isOsaActive(OsaType.CustomDate, true));
        // Var scenario entries exist only in this layout; their visibility comes from the view
        // listener's active scenarios.
        this.historicalItem = new ScenarioLegendItem(VarScenarioType.Historical);
        this.monteCarloItem = new ScenarioLegendItem(VarScenarioType.MonteCarlo);
        this.historicalItem.setItemVisible(this.viewListener.isScenarioActive(VarScenarioType.Historical));
        this.monteCarloItem.setItemVisible(this.viewListener.isScenarioActive(VarScenarioType.MonteCarlo));
        // The layout is set before adding so that entries wrap across rows; the add order below is
        // the left-to-right, top-to-bottom display order.
        this.setLayout(createLayout());
        this.add(this.realLegend);
        this.add(this.clsVolCoordItem);
        this.add(this.mostRecentItem);
        this.add(this.volCoordItem);
        this.add(this.regularItem);
        this.add(this.customDateItem);
        this.add(this.clsVolCoordLegendItem);
        this.add(this.clsVolCoord2LegendItem);
        this.add(this.volUpItem);
        this.add(this.volDownItem);
        this.add(this.oneDayBeforeItem);
        this.add(this.getConfidenceItem());
        this.add(this.historicalItem);
        this.add(this.monteCarloItem);
    }

    public void setConfidenceLabel(String text) {
        boolean legacy = PriceScanChart.isLegacy();
        String suffix = text;
        if (legacy) {
            // Under isLegacy(), the text "95%" becomes the suffix " (95%)" and null clears the
            // suffix; the " (" form is the one that getLegendIndex strips.
            suffix = suffix != null ? " (" + text + ")" : "";
        }

        LegendEntryPanel item = this.confidenceItem;
        // Under isLegacy(), nothing is set until getConfidenceItem has created the entry.
        if (legacy) {
            if (item == null) {
                return;
            }

            item = this.confidenceItem;
        }

        item.setValueText(suffix);
    }

    public void updateStates(boolean clear) {
        boolean legacy = PriceScanChart.isLegacy();
        // The three entries that both layouts create are refreshed first, without checks.
        this.realLegend.updateVisibility(this.itemFlags.isCombo());
        this.clsVolCoordLegendItem.updateVisibility(this.itemFlags.isExercisable());
        this.clsVolCoord2LegendItem.updateVisibility(this.itemFlags.isExpired());
        // whatIfItem exists only in the dual layout.
        if (legacy && this.isDual()) {
            this.whatIfItem.updateVisibility(this.itemFlags.isMarginable());
        }

        // Under isLegacy(), bond tabs hide the most-recent, regular and custom-date entries; in
        // the single layout they also force one-day-before and clsVolCoordLegendItem hidden,
        // overriding the flag-based value set above, so this branch must come after those lines.
        if (legacy && this.tabModel.getCategory() == TabCategory.Bond) {
            // volUp, volDown and oneDayBefore exist only in the single layout.
            if (!this.isDual()) {
                this.volUpItem.updateVisibility(this.itemFlags.isShortable());
                this.volDownItem.updateVisibility(this.itemFlags.isSettled());
                this.oneDayBeforeItem.updateVisibility(false);
                this.clsVolCoordLegendItem.updateVisibility(false);
            }

            this.mostRecentItem.updateVisibility(false);
            this.regularItem.updateVisibility(false);
            this.customDateItem.updateVisibility(false);
        } else {
            if (legacy) {
                if (!this.isDual()) {
                    this.volUpItem.updateVisibility(this.itemFlags.isShortable());
                    this.volDownItem.updateVisibility(this.itemFlags.isSettled());
                    this.oneDayBeforeItem.updateVisibility(this.itemFlags.isPriced());
                }

                this.mostRecentItem.updateVisibility(this.viewListener.isOsaActive(OsaType.MostRecent, true));
                this.regularItem.updateVisibility(this.viewListener.isOsaActive(OsaType.Regular, true));
                this.customDateItem.updateVisibility(this.viewListener.isOsaActive(OsaType.CustomDate, true));
                this.volCoordItem.updateVisibility(this.viewListener.isOsaActive(OsaType.VolCoordinated, true));
            }

            // clsVolCoordItem follows its OSA state on non-bond tabs; on bond tabs under
            // isLegacy() it keeps its previous visibility.
            this.clsVolCoordItem.updateVisibility(this.viewListener.isOsaActive(OsaType.ClsVolCoordinated, true));
        }

        LegendEntryPanel item = this.confidenceItem;
        // Under isLegacy(), the confidence entry is refreshed only if getConfidenceItem has
        // created it.
        if (legacy) {
            if (item != null) {
                item = this.confidenceItem;
                item.updateVisibility(this.itemFlags.isHedgeable());
            }
        } else {
            item.updateVisibility(this.itemFlags.isHedgeable());
        }

        // With clear set, every entry is hidden afterwards, overriding the states just computed.
        if (clear) {
            this.clearSelection();
        }

        // Visibility changes alter the preferred size, so the layout is redone before the repaint.
        this.revalidate();
        this.repaint();
    }

    private void clearSelection() {
        // When isModern() is false, each block hides the current entry if it exists and then moves
        // item on to the next field, so entries missing from the chosen layout are skipped; the
        // final call acts on clsVolCoord2LegendItem.
        boolean modern = PriceScanChart.isModern();
        LegendEntryPanel item = this.realLegend;
        if (!modern) {
            if (item != null) {
                this.realLegend.updateVisibility(false);
            }

            item = this.mostRecentItem;
        }

        if (!modern) {
            if (item != null) {
                this.mostRecentItem.updateVisibility(false);
            }

            item = this.regularItem;
        }

        if (!modern) {
            if (item != null) {
                this.regularItem.updateVisibility(false);
            }

            item = this.customDateItem;
        }

        if (!modern) {
            if (item != null) {
                this.customDateItem.updateVisibility(false);
            }

            item = this.volCoordItem;
        }

        if (!modern) {
            if (item != null) {
                this.volCoordItem.updateVisibility(false);
            }

            item = this.clsVolCoordItem;
        }

        if (!modern) {
            if (item != null) {
                this.clsVolCoordItem.updateVisibility(false);
            }

            item = this.whatIfItem;
        }

        if (!modern) {
            if (item != null) {
                this.whatIfItem.updateVisibility(false);
            }

            item = this.volUpItem;
        }

        if (!modern) {
            if (item != null) {
                this.volUpItem.updateVisibility(false);
            }

            item = this.volDownItem;
        }

        if (!modern) {
            if (item != null) {
                this.volDownItem.updateVisibility(false);
            }

            item = this.oneDayBeforeItem;
        }

        if (!modern) {
            if (item != null) {
                this.oneDayBeforeItem.updateVisibility(false);
            }

            item = this.clsVolCoordLegendItem;
        }

        if (!modern) {
            if (item != null) {
                this.clsVolCoordLegendItem.updateVisibility(false);
            }

            item = this.clsVolCoord2LegendItem;
        }

        // A missing last entry ends the method here instead of reaching the final call.
        if (!modern) {
            if (item == null) {
                return;
            }

            item = this.clsVolCoord2LegendItem;
        }

        item.updateVisibility(false);
    }

    public void updateCountLabel() {
        boolean legacy = PriceScanChart.isLegacy();
        if (legacy) {
            // countLabel exists only in the dual layout, where resolvModel is also set, so this
            // check guards the model read too.
            if (this.countLabel != null) {
                int size = this.resolvModel.getSize();
                // "$1" in the text is the number of positions left out
                this.countLabel.setText(POSITIONS_NOT_INCLUDED_TEXT.replaceFirst("\\$1", Integer.toString(size)));
            }

            this.revalidate();
        }

        this.repaint();
    }

    private void updateDateLabel(Portfolio portfolio) {
        boolean legacy = PriceScanChart.isLegacy();
        if (legacy) {
            if (this.regularItem != null) {
                // Only a non-what-if legend whose portfolio has a category, and a contract set for
                // that category, gets a new name: the custom-date text while the subscription's
                // custom scenario is open, and the date-scenario text otherwise.
                if (!this.whatIfEnabled) {
                    TabCategory category = portfolio.getCategory();
                    if (!legacy) {
                        return;
                    }

                    if (category != null) {
                        OsaPortfolio contractSet = portfolio.getContractSets().get(category);
                        if (!legacy) {
                            return;
                        }

                        if (contractSet != null) {
                            this.regularItem.setNameText(contractSet.getSubscription().isCustomScenarioOpen() ? Messages.get("PlotLegend.CustomDateScenarioLegend") : Messages.get("PlotLegend.DateScenarioLegend"));
                        }
                    }
                }

                // Revalidation runs whether or not the name changed, and the repaint below runs in
                // every mode.
                this.revalidate();
            } else {
                this.revalidate();
            }
        }

        this.repaint();
    }

    public void setCountVisible(boolean visible) {
        boolean modern = PriceScanChart.isModern();
        if (this.countLabel != null) {
            if (!modern) {
                // Under isModern() false, a request that matches the label's current visibility
                // does nothing.
                if (visible == this.countLabel.isVisible()) {
                    return;
                }
            }

            // When isModern() is true, size is simply 1 for show and 0 for hide, so only a hide
            // request changes the label.
            int size = visible ? 1 : 0;
            if (!modern) {
                // A show request takes effect only when resolvModel holds entries; with none, it
                // falls through to the hide below.
                if (visible) {
                    size = this.resolvModel.getSize();
                    if (size != 0) {
                        this.countLabel.setVisible(true);
                        this.revalidate();
                        this.repaint();
                        return;
                    }
                }

                // A hide request is honored only when the model is empty; e.g. with 2 entries the
                // label stays shown.
                size = this.resolvModel.getSize();
            }

            if (size == 0) {
                this.countLabel.setVisible(false);
            }

            this.revalidate();
            this.repaint();
        }
    }

    public void updateVarScenarios() {
        boolean modern = PriceScanChart.isModern();
        ScenarioLegendItem item = this.historicalItem;
        if (!modern) {
            // Scenario entries exist only in the single layout, so the dual layout returns here.
            if (item == null) {
                return;
            }

            this.historicalItem.setItemVisible(this.viewListener.isScenarioActive(VarScenarioType.Historical));
            item = this.monteCarloItem;
        }

        item.setItemVisible(this.viewListener.isScenarioActive(VarScenarioType.MonteCarlo));
        this.revalidate();
        this.repaint();
    }

    private PortfolioListenerIf createListener() {
        // Each call makes a new adapter bound to this legend; the constructor calls it once and
        // registers the result on both portfolios.
        return new PortfolioChangeAdapter(this);
    }

    private static FlowLayout createLayout() {
        // Alignment 1 is FlowLayout.CENTER, with 5 pixels between entries and no vertical gap;
        // WrapFlowLayout adds the wrapped rows to the preferred height.
        return new WrapFlowLayout(1, 5, 0);
    }

    private static LegendEntryPanel createItem(OsaType type, Color color, boolean selected, LegendItem.Style style) {
        // The entry text is the OSA type's legend name in bold HTML.
        return new LegendEntryPanel("<html><b>" + type.getLegendName() + "</b></html>", color, selected, style);
    }

    private static LegendEntryPanel createDualItem(OsaType type, Color realColor, Color whatIfColor, boolean selected, LegendItem.Style style) {
        // The real-or-what-if text comes from DialogFactory and the what-if text from
        // Messages.format, each filled with the type's legend name as its single argument.
        String realOrWhatIfText = DialogFactory.get("PlotLegend.RealOrWhatIfLegend", new String[]{type.getLegendName()});
        String whatIfText = Messages.format("PlotLegend.WhatIfLegend", new Object[]{type.getLegendName()});
        return new LegendEntryPanel(realOrWhatIfText, whatIfText, realColor, whatIfColor, selected, style);
    }

    static void refreshDateLabel(PlotLegend legend, Portfolio portfolio) {
        // Lets other classes in the package call the private updateDateLabel.
        legend.updateDateLabel(portfolio);
    }

    static {
        // Runs after the static field initializers that appear above it in the source, so
        // VOL_UP_LABEL and the other initialized labels already hold their texts when they are
        // indexed here.
        int index = 0;
        labelIndexes = new HashMap<>();
        REAL_LABEL = Messages.get("PlotLegend.Real");
        WHAT_IF_LABEL = Messages.get("PlotLegend.WhatIf");
        MOST_RECENT_LABEL = Messages.get("MostRecent");
        DATE_SCENARIO_LABEL = Messages.get("DateScenarioLabel");
        VOL_COORD_SCENARIO_LABEL = Messages.get("VolCoordScenarioLabel");
        CLS_VOL_COORD_SCENARIO_LABEL = Messages.get("ClsVolCoordScenarioLabel");
        // Indexes run from 0 to 9 in put order, e.g. REAL_LABEL 0, VOL_UP_LABEL 5,
        // CLS_VOL_COORD2_LEGEND_LABEL 9; if two messages resolve to the same text, the later put
        // overwrites the earlier index.
        labelIndexes.put(REAL_LABEL, index++);
        labelIndexes.put(WHAT_IF_LABEL, index++);
        labelIndexes.put(MOST_RECENT_LABEL, index++);
        labelIndexes.put(VOL_COORD_SCENARIO_LABEL, index++);
        labelIndexes.put(DATE_SCENARIO_LABEL, index++);
        labelIndexes.put(VOL_UP_LABEL, index++);
        labelIndexes.put(VOL_DOWN_LABEL, index++);
        labelIndexes.put(ONE_DAY_BEFORE_LABEL, index++);
        labelIndexes.put(CLS_VOL_COORD_LEGEND_LABEL, index++);
        labelIndexes.put(CLS_VOL_COORD2_LEGEND_LABEL, index++);
        CONFIDENCE_INTERVAL_LABEL = Messages.get("PlotLegend.ConfidenceInterval");
        POSITIONS_NOT_INCLUDED_TEXT = DialogFactory.get("PlotLegend.PositionsNotIncluded");
    }

}
