/*
 * Builds and maintains the legend under the theoretical price plot, in one of two layouts chosen
 * once in the constructor. What-if mode stacks a wrapping row of two-color entries above a count
 * of positions not included. The other mode shows a single wrapping row of one-color entries plus
 * the VaR scenario markers. Later calls to refreshLegend, refreshScenarioItems and the label
 * updaters only toggle visibility or text on entries built there. The shared static legendOrder
 * map lets other code sort legend labels into a fixed order.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.view.legend.LegendItem;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.ResolvModel;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import riskenv.IaAdapterIf.VarScenarioType;

public class PlotLegendPanel extends JPanel
{
    /**
     * Queried for which OSA types and VaR scenario types are present, which drives the visibility
     * of the matching entries.
     */
    private final ScanPlotsView scenarioSource;
    private final TabModel tabState;
    /**
     * Supplies the user's show/hide flags for the real, what-if, confidence and volatility
     * entries.
     */
    private final RiskFlags settings;
    /**
     * Which of these entry fields are set depends on the mode: whatIfItem exists only in what-if
     * mode, while volUpItem, volDownItem, oneDayBeforeItem and the two scenario legends exist only
     * in the other mode.
     */
    private LegendEntry realItem, whatIfItem, confidenceItem;
    private LegendEntry mostRecentItem, volCoordItem, clsVolCoordItem, regularItem, customDateItem;
    private LegendEntry clsVolCoordLegendItem, volUpItem, volDownItem, oneDayBeforeItem;
    private VarScenarioLegend historicalItem, monteCarloItem;
    /**
     * Set only in what-if mode, together with resolvedModel; its null state is how other methods
     * detect the other mode.
     */
    private JLabel positionsLabel;
    private ResolvModel resolvedModel;
    /**
     * Fixed at construction, so the set of created entries never changes afterwards.
     */
    private final boolean whatIfEnabled;
    private final boolean realOnly;
    public static final String realLegendKey = Messages.getString("PlotLegend.Real");
    public static final String whatIfLegendKey = Messages.getString("PlotLegend.WhatIf");
    public static final String mostRecentKey = Messages.getString("MostRecent");
    public static final String dateScenarioKey = Messages.getString("DateScenarioLabel");
    public static final String volCoordScenarioKey = Messages.getString("VolCoordScenarioLabel");
    public static final String clsVolCoordScenarioKey = Messages.getString("ClsVolCoordScenarioLabel");
    
    public static final String volUpLegendKey       = Messages.getString("PlotLegend.VolUp15");
    public static final String volDownLegendKey     = Messages.getString("PlotLegend.VolDown15");
    public static final String oneDayBeforeKey      = Messages.getString("PlotLegend.OneDayBefore");
	public static final String clsVolCoordLegendKey = Messages.getString("ClsVolCoordScenarioLabel");
	public static final String whatIfLegendText = "PlotLegend.WhatIfLegend";
	public static final String realOrWhatIfLegendText = "PlotLegend.RealOrWhatIfLegend";
    
    /**
     * Assigned in the static block after the order map is filled, because static finals must be
     * set exactly once during class initialization.
     */
    private static final String confidenceIntervalLabel;
    private static final String positionsNotIncludedLabel;
    /**
     * Maps a legend label to its display position; legendIndex reads it and returns -1 for labels
     * not present.
     */
    private static final Map<String,Integer> legendOrder = new HashMap<String,Integer>();

    static
    {
        // Positions follow the put order, from 0 for the real key to 8 for the closed
        // vol-coordinated key. Because a HashMap put replaces an earlier value, two keys whose
        // message texts are equal end up sharing the later index.
        int index = 0;
        legendOrder.put(realLegendKey, index++);
        legendOrder.put(whatIfLegendKey, index++);
        legendOrder.put(mostRecentKey, index++);
        legendOrder.put(volCoordScenarioKey, index++);
        legendOrder.put(dateScenarioKey, index++);
        legendOrder.put(volUpLegendKey, index++);
        legendOrder.put(volDownLegendKey, index++);
        legendOrder.put(oneDayBeforeKey, index++);
        legendOrder.put(clsVolCoordLegendKey, index++);

        confidenceIntervalLabel = Messages.getString("PlotLegend.ConfidenceInterval");
        positionsNotIncludedLabel = Messages.getString("PlotLegend.PositionsNotIncluded");
    }
   
    public PlotLegendPanel(ScanPlotsView scenarioSource, Portfolio realPtfo,
                    Portfolio whatIfPtfo, TabModel tabState, 
                    RiskFlags settings, Long date)
    {
        // Starts with no layout manager; each build path installs its own, a vertical BoxLayout in
        // what-if mode and a wrapping flow layout otherwise.
        super((LayoutManager) null);
        
        this.scenarioSource = scenarioSource;
        this.tabState = tabState;
        this.settings = settings;
        this.realOnly = realPtfo.isRealOnly();
        // A real-only portfolio also selects what-if mode, even when no what-if portfolio is
        // given.
        this.whatIfEnabled = this.realOnly || null != whatIfPtfo;
        if (isWhatIfEnabled())
        {
            buildItems(realPtfo, whatIfPtfo, date);
        }
        else
        {
            // The flag passed here comes from isReal, not from isRealOnly, and it picks the red
            // real or the blue what-if coloring for the single-portfolio entries.
            rebuildItems(realPtfo.isReal());
        }

        /// install portfolio listener
        PortfolioListenerIf listener = createListener();

        realPtfo.addPortfolioListener(listener);
        if (whatIfPtfo != null)
        {
            whatIfPtfo.addPortfolioListener(listener);
        }
        // Runs last because it reads regularItem, which only exists once one of the build paths
        // has run.
        updateRegularLabel(realPtfo);
    }

    private boolean isWhatIfEnabled()
    {
        return this.whatIfEnabled;
    }

	private void buildItems(Portfolio realPtfo, Portfolio whatIfPtfo, Long date)
    {
        // Vertical stacking puts the wrapping row of entries on top and the positions label
        // beneath it.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel itemsPanel = new JPanel(createLayout());
        // Real, what-if and confidence entries are marked primary, while the OSA scenario entries
        // are created with primary set to false.
        this.realItem = new LegendEntry("<html><b>" + realLegendKey + "</b></html>", RiskNavConstants.brightRedColor, true, LegendItem.Style.SOLID);
        this.whatIfItem = new LegendEntry("<html><b>" + whatIfLegendKey + "</b></html>", RiskNavConstants.blueColor, true, LegendItem.Style.SOLID);
        this.clsVolCoordLegendItem = new LegendEntry("<html><b>" + clsVolCoordLegendKey + "</b></html>", RiskNavConstants.brightRedColor, RiskNavConstants.blueColor, true, LegendItem.Style.DOTTED);
        
        // Each two-color entry carries both a real-or-what-if text and a what-if text, along with
        // one color for each.
        this.mostRecentItem = createTwoColorItem(OsaType.MostRecent, RiskNavConstants.hotPinkColor, RiskNavConstants.cornflowerColor, false, LegendItem.Style.SOLID);
        this.volCoordItem = createTwoColorItem(OsaType.VolCoordinated, RiskNavConstants.hotPinkColor, RiskNavConstants.cornflowerColor, false, LegendItem.Style.DOTTED);
        this.clsVolCoordItem = createTwoColorItem(OsaType.ClsVolCoordinated, RiskNavConstants.brightRedColor, RiskNavConstants.blueColor, false, LegendItem.Style.DOTTED);
        this.regularItem = createTwoColorItem(OsaType.Regular, RiskNavConstants.hotPinkColor, RiskNavConstants.cornflowerColor, false, LegendItem.Style.DASHED);
        this.customDateItem = createTwoColorItem(OsaType.CustomDate, RiskNavConstants.orangeColor, RiskNavConstants.purpleVioletColor, false, LegendItem.Style.DASHED);
        
        itemsPanel.add(this.realItem);
        itemsPanel.add(this.whatIfItem);
        itemsPanel.add(clsVolCoordLegendItem);
        itemsPanel.add(clsVolCoordItem);
        itemsPanel.add(mostRecentItem);
        itemsPanel.add(volCoordItem);
        itemsPanel.add(regularItem);
        itemsPanel.add(customDateItem);
        itemsPanel.add(getConfidenceItem());
        // Only the entries shown here get an initial visibility; regularItem and customDateItem
        // keep their default until refreshLegend runs.
        this.realItem.updateVisibility(settings.isRealVisible());
        this.clsVolCoordLegendItem.updateVisibility(settings.isClsVolCoordVisible());
        mostRecentItem.updateVisibility(scenarioSource.hasOsaType(OsaType.MostRecent, true));
        volCoordItem.updateVisibility(scenarioSource.hasOsaType(OsaType.VolCoordinated, true));
        clsVolCoordItem.updateVisibility(scenarioSource.hasOsaType(OsaType.ClsVolCoordinated, true));
        this.whatIfItem.updateVisibility(settings.isWhatIfVisible());

        this.add(itemsPanel);

        this.positionsLabel = new JLabel(positionsNotIncludedLabel);
        // Centered alignment keeps the label in the middle of the vertical BoxLayout column.
        this.positionsLabel.setAlignmentX(0.5f);
        this.positionsLabel.setAlignmentY(0.5f);
        this.add(this.positionsLabel);
        
        // The model is built from both portfolios and the date, and its size is the count shown in
        // the positions label.
        this.resolvedModel = new ResolvModel(realPtfo, whatIfPtfo, date);
        this.resolvedModel.addListDataListener(new ListChangeForwarder(this));
        // The forwarder is attached before the model is deactivated, and the label is filled
        // straight away with the current size.
        this.resolvedModel.setActive(false);
        updateCountLabel();
    }

	/**
	 * Creates the confidence entry on first use and caches it. Both build paths call this method,
	 * so the entry exists once the constructor returns.
	 */
	private LegendEntry getConfidenceItem()
    {
        if (this.confidenceItem == null)
        {
            this.confidenceItem = new LegendEntry("<html><b>" + confidenceIntervalLabel + "</b></html>", RiskNavConstants.goldColor, true, LegendItem.Style.SOLID);
            
            this.confidenceItem.updateVisibility(settings.isConfidenceVisible());
        }
        
        return this.confidenceItem;
    }

	/**
	 * The parameter shadows the realOnly field. True gives the red real label and the hot-pink or
	 * orange shades, and false gives the blue what-if label and the cornflower or purple-violet
	 * shades. In both cases the result is stored in realItem.
	 */
	private void rebuildItems(boolean realOnly)
    {
        if (realOnly)
        {
            this.realItem = new LegendEntry("<html><b>" + PlotLegendPanel.realLegendKey + "</b></html>", RiskNavConstants.brightRedColor, false, LegendItem.Style.SOLID);
        }
        else
        {
            this.realItem = new LegendEntry("<html><b>" + PlotLegendPanel.whatIfLegendKey + "</b></html>", RiskNavConstants.blueColor, false, LegendItem.Style.SOLID);
        }
        this.realItem.updateVisibility(settings.isRealVisible());
        this.clsVolCoordLegendItem = new LegendEntry("<html><b>" + PlotLegendPanel.clsVolCoordLegendKey + "</b></html>", realOnly ? RiskNavConstants.brightRedColor : RiskNavConstants.blueColor, false, LegendItem.Style.DOTTED);
        this.clsVolCoordLegendItem.updateVisibility(settings.isClsVolCoordVisible());
        
        this.volUpItem = new LegendEntry("<html><b>" + volUpLegendKey + "</b></html>", RiskNavConstants.violetColor, false, LegendItem.Style.SOLID); 
        this.volDownItem = new LegendEntry("<html><b>" + volDownLegendKey + "</b></html>", RiskNavConstants.darkGreenColor, false, LegendItem.Style.SOLID);
        this.oneDayBeforeItem = new LegendEntry("<html><b>" + oneDayBeforeKey + "</b></html>", RiskNavConstants.blackColor, false, LegendItem.Style.SOLID);
        
        this.volUpItem.updateVisibility(settings.isVolUpVisible());
        this.volDownItem.updateVisibility(settings.isVolDownVisible());
        this.oneDayBeforeItem.updateVisibility(settings.isOneDayBeforeVisible());
        
        this.mostRecentItem = createItem(OsaType.MostRecent, realOnly ? RiskNavConstants.hotPinkColor : RiskNavConstants.cornflowerColor, false, LegendItem.Style.SOLID);
        this.volCoordItem = createItem(OsaType.VolCoordinated, realOnly ? RiskNavConstants.hotPinkColor : RiskNavConstants.cornflowerColor, false, LegendItem.Style.DOTTED);
        this.clsVolCoordItem = createItem(OsaType.ClsVolCoordinated, realOnly ? RiskNavConstants.brightRedColor : RiskNavConstants.blueColor, false, LegendItem.Style.DOTTED);

        this.regularItem = createItem(OsaType.Regular, realOnly ? RiskNavConstants.hotPinkColor : RiskNavConstants.cornflowerColor, false, LegendItem.Style.DASHED);
        this.customDateItem = createItem(OsaType.CustomDate, realOnly ? RiskNavConstants.orangeColor : RiskNavConstants.purpleVioletColor, false, LegendItem.Style.DASHED);
        this.mostRecentItem.updateVisibility(scenarioSource.hasOsaType(OsaType.MostRecent, true));
        this.volCoordItem.updateVisibility(scenarioSource.hasOsaType(OsaType.VolCoordinated, true));
        this.clsVolCoordItem.updateVisibility(scenarioSource.hasOsaType(OsaType.ClsVolCoordinated, true));
        this.regularItem.updateVisibility(scenarioSource.hasOsaType(OsaType.Regular, true));
        this.customDateItem.updateVisibility(scenarioSource.hasOsaType(OsaType.CustomDate, true));
        // The VaR scenario markers are created only in this mode, and their visibility follows
        // whether the scenario source accepts each scenario type.
        this.historicalItem = new VarScenarioLegend(VarScenarioType.Historical);
        this.monteCarloItem = new VarScenarioLegend(VarScenarioType.MonteCarlo);
        this.historicalItem.setLegendVisible(scenarioSource.acceptsScenario(VarScenarioType.Historical));
        this.monteCarloItem.setLegendVisible(scenarioSource.acceptsScenario(VarScenarioType.MonteCarlo));

        // A fresh wrapping flow layout replaces the null layout, and the add order below sets the
        // order of the entries within the row.
        this.setLayout(createLayout());
        this.add(this.realItem);
        this.add(this.clsVolCoordItem);
        this.add(this.mostRecentItem);
        this.add(this.volCoordItem);
        this.add(this.regularItem);
        this.add(this.customDateItem);
        this.add(this.clsVolCoordLegendItem);
        this.add(this.volUpItem);
        this.add(this.volDownItem);
        this.add(this.oneDayBeforeItem);
        this.add(getConfidenceItem());
        this.add(this.historicalItem);
        this.add(this.monteCarloItem);
    }

    /**
     * Wraps the text as " (text)" so that legendIndex can still strip it back to the base label,
     * and a null argument clears it to an empty suffix. For example, "95%" becomes " (95%)".
     */
    public void setConfidenceText(String painted)
    {
        if (null != painted)
        {
            painted = " (" + painted + ")";
        }
        else
        {
            painted = "";
        }
        
        // Does nothing if the confidence entry has not been created yet.
        if (null != this.confidenceItem)
        {
            this.confidenceItem.setSecondaryText(painted);
        }
    }
    
    /**
     * Re-reads every visibility flag and scenario presence for the entries of the current mode.
     * Passing true for atDateStartup then hides them all.
     */
    public void refreshLegend(boolean atDateStartup)
    {
        this.realItem.updateVisibility(settings.isRealVisible());
        this.clsVolCoordLegendItem.updateVisibility(settings.isClsVolCoordVisible());
        // Mode checks keep these calls away from entries that were never created in the current
        // mode.
        if (this.isWhatIfEnabled())
        {
            this.whatIfItem.updateVisibility(settings.isWhatIfVisible());
        }
        // For tabs in the Bond category, the date-based scenario entries are forced hidden instead
        // of following the scenario source.
        if (this.tabState.getTabCategory() != TabCategory.Bond)
        {
            if (!this.isWhatIfEnabled())
            {
                this.volUpItem.updateVisibility(settings.isVolUpVisible());
                this.volDownItem.updateVisibility(settings.isVolDownVisible());
                this.oneDayBeforeItem.updateVisibility(settings.isOneDayBeforeVisible());
            }
            mostRecentItem.updateVisibility(scenarioSource.hasOsaType(OsaType.MostRecent, true));
            regularItem.updateVisibility(scenarioSource.hasOsaType(OsaType.Regular, true));
            customDateItem.updateVisibility(scenarioSource.hasOsaType(OsaType.CustomDate, true));
            volCoordItem.updateVisibility(scenarioSource.hasOsaType(OsaType.VolCoordinated, true));
            clsVolCoordItem.updateVisibility(scenarioSource.hasOsaType(OsaType.ClsVolCoordinated, true));
        }
        else
        {
            if (!this.isWhatIfEnabled())
            {
                this.volUpItem.updateVisibility(settings.isVolUpVisible());
                    this.volDownItem.updateVisibility(settings.isVolDownVisible());
                // In Bond tabs outside what-if mode, the one-day-before and closed vol-coordinated
                // entries are hidden no matter what the settings say.
                this.oneDayBeforeItem.updateVisibility(false);
                this.clsVolCoordLegendItem.updateVisibility(false);
            }
            mostRecentItem.updateVisibility(false);
            regularItem.updateVisibility(false);
            customDateItem.updateVisibility(false);
        }
        if (null != this.confidenceItem)
        {
            this.confidenceItem.updateVisibility(settings.isConfidenceVisible());
        }
        // Runs after all visibility updates so that it overrides them. The confidence entry and
        // the VaR scenario markers are not touched by hideAllItems.
        if (atDateStartup)
        {
            this.hideAllItems();
        }
        this.revalidate();
        this.repaint();
    }

    /**
     * Each entry is null-checked because only the entries of the current mode were created.
     */
    private void hideAllItems()
    {
        if (null != this.realItem)
            this.realItem.updateVisibility(false);
        if (null != this.mostRecentItem)
            this.mostRecentItem.updateVisibility(false);
        if (null != this.regularItem)
            this.regularItem.updateVisibility(false);
        if (null != this.customDateItem)
            this.customDateItem.updateVisibility(false);
        if (null != this.volCoordItem)
            this.volCoordItem.updateVisibility(false);
        if (null != this.clsVolCoordItem)
            this.clsVolCoordItem.updateVisibility(false);
        if (null != this.whatIfItem)
            this.whatIfItem.updateVisibility(false);
        if (null != this.volUpItem)
            this.volUpItem.updateVisibility(false);
        if (null != this.volDownItem)
            this.volDownItem.updateVisibility(false);
        if (null != this.oneDayBeforeItem)
            this.oneDayBeforeItem.updateVisibility(false);
        if (null != this.clsVolCoordLegendItem)
        	this.clsVolCoordLegendItem.updateVisibility(false);
        		
    }

    /**
     * Replaces the first literal "$1" in the label with the model size. For example, "$1 positions
     * not included" with 3 entries becomes "3 positions not included". It does nothing when the
     * label is absent, as it is outside what-if mode, but it still relayouts.
     */
    public void updateCountLabel()
    {
        if (null != this.positionsLabel)
        {
            int count = this.resolvedModel.getSize();
            this.positionsLabel.setText(positionsNotIncludedLabel.replaceFirst("\\$1", Integer.toString(count)));
        }
        this.revalidate();
        this.repaint();
    }
    
    /**
     * Only in what-if mode, with a non-null regular entry, does it swap the regular entry's text.
     * It picks the custom-date wording when the OSA subscription has a custom scenario open, and
     * the date wording otherwise. Every branch revalidates and repaints.
     */
    private void updateRegularLabel(Portfolio ptfo)
    {
        if (null == this.regularItem)
        {
            this.revalidate();
        }
        else if (this.realOnly)
        {
            this.revalidate();
        }
        else
        {
            RiskNavConstants.TabCategory category = ptfo.getTabCategory();
            // Both the tab category and its OSA portfolio may be null, and either one leaves the
            // current text unchanged.
            if (null != category)
            {
                OsaPortfolio osaPtfo = ptfo.getOsaManager().getPortfolio(category);
                if (null != osaPtfo)
                {
                    String labelKey = osaPtfo.getSubscription().isCustomScenarioOpen() ?  "PlotLegend.CustomDateScenarioLegend" : "PlotLegend.DateScenarioLegend";
                    this.regularItem.setPrimaryText(Messages.getString(labelKey));
                }
            }
            this.revalidate();
        }
        this.repaint();
    }
    
    /**
     * Returns early when the label already matches the request. Showing it requires a non-empty
     * model, and an empty model always hides it.
     */
    public void setPositionsVisible(boolean visible)
    {
        if (null != this.positionsLabel)
        {
            if (visible == this.positionsLabel.isVisible())
            {
                return;
            }
            if (visible && (this.resolvedModel.getSize() != 0))
            {
                this.positionsLabel.setVisible(true);
            }
            else if (this.resolvedModel.getSize() == 0)
            {
                this.positionsLabel.setVisible(false);
            }
            this.revalidate();
            this.repaint();
        }
    }
    
    public void refreshScenarioItems()
    {
        // Both scenario markers are created together, so checking one of them is enough to know
        // the other exists.
        if (this.historicalItem != null)
        {
            this.historicalItem.setLegendVisible(scenarioSource.acceptsScenario(VarScenarioType.Historical));
            this.monteCarloItem.setLegendVisible(scenarioSource.acceptsScenario(VarScenarioType.MonteCarlo));
            this.revalidate();
            this.repaint();
        }
    }
    
    private PortfolioListenerIf createListener()
    {
        return new PortfolioEventHandler(this);
    }

    /**
     * Returns a new instance on each call, because buildItems and rebuildItems install one on two
     * different containers.
     */
    private static FlowLayout createLayout()
    {
        return new WrapFlowLayout(FlowLayout.CENTER, 5, 0);
    }

    /**
     * The entry text is the OSA type's legend name in bold HTML.
     */
    private static LegendEntry createItem(OsaType type, Color color, boolean primary, LegendItem.Style style)
    {
        return new LegendEntry("<html><b>" + type.getLegendName() + "</b></html>", color, primary, style);
    }

    private static LegendEntry createTwoColorItem(OsaType type, Color primaryColor, Color secondaryColor, boolean primary, LegendItem.Style style)
    {
        // Both texts are message templates formatted with the OSA type's legend name as their only
        // argument.
        return new LegendEntry(Messages.format(realOrWhatIfLegendText, new Object[]{type.getLegendName()}), 
        				Messages.format(whatIfLegendText, new Object[]{type.getLegendName()}), 
        				primaryColor, secondaryColor, primary, style);
    }

    // Looks up the legend position; a trailing " (...)" suffix is ignored.
    public static Integer legendIndex(String label)
    {
        // The recursion strips one trailing " (" suffix per call. For example, mostRecentKey + "
        // (a) (b)" becomes mostRecentKey + " (a)", then mostRecentKey, which gives 2.
        Integer index = -1;
        if (label.contains(" ("))
        {
            return legendIndex(label.substring(0, label.lastIndexOf(" (")));
        }
        
        if (legendOrder.containsKey(label))
        {
            index = legendOrder.get(label);
        }
        return index;
    }

    /**
     * Gives code in the same package access to the private instance method.
     */
    static void updateRegularLabel(PlotLegendPanel panel, Portfolio ptfo)
    {
        panel.updateRegularLabel(ptfo);
    }
}
