/*
 * Lets the user choose how the chart's X axis is expressed and keeps the chart labels and the
 * owner's domain type in step. updateAxisMode derives an AxisMode from the tab category, the
 * aggregation type and the underlying. That mode decides which one selector or label is visible.
 * updateVisibility then turns the mode and the current selection into a PercentageChange or
 * AbsolutePrice domain and passes it to the owner. Menu listeners are separate classes constructed
 * with this panel and reach its state through the static accessors. refreshLabelFromSelection
 * turns the visible control's text into a label and unit for each of the owner's chart views.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Sets;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Visibility;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.TextLabel;
import com.solvirix.riskNav.view.ComboMenuButton;
import com.solvirix.riskNav.view.MenuButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import ji18n.RiskNavLanguage;

import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/**
 * Panel for user friendly selection of current X axis label.
 *
 */
@SuppressWarnings("serial")
public class XAxisLabelPanel extends JPanel {
    /**
     * Built from translated texts. It is the first entry of the future selector model, and
     * populateUnderlyings falls back to it by equals when no other selection applies.
     */
    private static final String refPricePercentLabel = RiskNavLanguage.getInstance().translate( "RiskNav.XAxisLabel.RefPricePercent") + " (" + RiskNavLanguage.getInstance().translate( "RiskNav.XAxisLabel.RefInPercentage") + ")";

	/**
	 * The owner supplies the underlying, the domain type and the chart views, and it receives
	 * every domain change from updateVisibility.
	 */
	private final GuardFlags owner;
	private final TextLabel titleLabel = new TextLabel("");
	private final ComboMenuButton futureSelector;
	private final JButton foldButton;
	private final MenuButton betaSelector;
	private final JMenuItem betaMenuItem;
	private final MenuButton refPriceSelector;
	private final JMenuItem refPriceMenuItem;
	private final JMenuItem refPriceAbsoluteMenuItem;
	private final JButton refPriceButton;
	private final TextLabel betaTitleLabel = new TextLabel("");
	private final CenteredTextPane betaComment = new CenteredTextPane(betaCommentText);
	private final CenteredTextPane percentComment = new CenteredTextPane(defaultCommentText);
	private final Set<Visibility> selectableComponents;
	private final Map<AxisMode, Visibility> axisModeComponents;
	/**
	 * The starting mode. Its mapped component is titleLabel and its domain is PercentageChange.
	 */
	private AxisMode axisMode = AxisMode.EQUAL_PERCENT_ALL_LEVEL;
	private static final String refPricePercentText = Messages.getMessage("XAxisLabel.RefPricePercent");
	private static final String refPriceChangePercentText = Messages.getMessage("XAxisLabel.ReferencePriceChangePercent");
	private static final String refPriceText = Messages.getMessage("XAxisLabel.ReferencePrice");
	private static final String refInPercentageText = Messages.getMessage("XAxisLabel.RefInPercentage");
	private static final String refPriceAbsoluteLabel = Messages.getMessage("XAxisLabel.RefPriceAbsolute");
	private static final String defaultCommentText = Messages.getMessage("XAxisLabel.DefaultCommentLabel");
    private static final String betaCommentText = Messages.getMessage("XAxisLabel.BetaAggregationComment");
    private static final Color textColor = Color.BLACK;

    /**
     * The constructor ends with updateVisibility, which calls owner.updateDomain, so the owner
     * must already accept calls when this panel is created.
     */
    public XAxisLabelPanel(GuardFlags owner) {
        this.owner = owner;
        /*
         * // fold button
         */
        foldButton = new JButton(IconRegistry.loadIcon("com/solvirix/riskNav/icons/folding_open_blue.png"));
        foldButton.addActionListener(new RefreshAction(this));

        /*
         * // future selector
         */
        futureSelector = ComboMenuButton.create(foldButton, new DefaultComboBoxModel());
        // The fold button acts as the visible face of the future combo, so clicks on it reach both
        // the refresh and the toggle listeners.
        futureSelector.addActionListener(new ToggleAction(this));

        /*
         * // beta selector
         */
        JMenuItem refPctMenuItem = new JMenuItem(refPriceChangePercentText);
        refPctMenuItem.addActionListener(new HideAction(this));
        this.betaMenuItem = new JMenuItem(refPriceText);
        this.betaMenuItem.addActionListener(new ShowAction(this));
        // The beta toggle button starts with the percent-change text, matching the first of the
        // two beta menu items.
        JButton betaToggleButton = new JButton(refPctMenuItem.getText(), IconRegistry.loadIcon("com/solvirix/riskNav/icons/folding_open_blue.png"));
        betaSelector = MenuButton.create(betaToggleButton, refPctMenuItem, this.betaMenuItem);
        betaSelector.setComponentName("RN-XLabel-BetaSelector");
        /*
         * // ref price selector
         */
        refPriceMenuItem = new JMenuItem(refPricePercentText);
        refPriceMenuItem.addActionListener(new DisableAction(this));
        refPriceAbsoluteMenuItem = new JMenuItem(refPriceAbsoluteLabel);
        refPriceAbsoluteMenuItem.addActionListener(new EnableAction(this));
        this.refPriceButton = new JButton(refPriceAbsoluteMenuItem.getText(), IconRegistry.loadIcon("com/solvirix/riskNav/icons/folding_open_blue.png"));
        // The absolute item is selected at start. While nothing else changes it, the regular
        // selector therefore yields AbsolutePrice in updateVisibility.
        refPriceSelector = MenuButton.create(refPriceButton, refPriceAbsoluteMenuItem, refPriceMenuItem);
        refPriceSelector.select((refPriceAbsoluteMenuItem.getText()));
        refPriceSelector.setComponentName("RN-XLabel-RefPriceSelector");
        // setTextColor below also shrinks fonts to 10pt. The two beta menu items are not among
        // those components, so they are shrunk separately here.
        setSmallFont(refPctMenuItem, betaMenuItem);
        setTextColor(titleLabel, betaTitleLabel, foldButton,
                betaToggleButton, refPriceButton);
        /*
         * labels above
         */
        final JPanel firstLine = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        firstLine.add(titleLabel);
        firstLine.add(refPriceButton);
        firstLine.add(foldButton);
        firstLine.add(betaToggleButton);
        firstLine.add(betaTitleLabel);
        betaTitleLabel.setName("RN-XLabel-BetaSelector");

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        this.add(firstLine);
        // The two explanatory comments stack under the row and are shown only in equal-percent or
        // beta modes.
        this.add(percentComment);
        this.add(betaComment);

        // This set is the full list that updateVisibility switches off and on. A component missing
        // from it would stay visible in every mode.
        selectableComponents = Collections.unmodifiableSet(Sets.asSet(titleLabel, futureSelector, betaSelector,
                betaTitleLabel, refPriceSelector));

        // Every AxisMode has an entry. BOND_TAB and EQUAL_PERCENT_ALL_LEVEL share titleLabel, so
        // both modes show the plain title.
        EnumMap<AxisMode, Visibility> modeComponents = new EnumMap<AxisMode, Visibility>(AxisMode.class);
        modeComponents.put(AxisMode.BETA_LABEL, betaTitleLabel);
        modeComponents.put(AxisMode.BETA_SELECTOR, betaSelector);
        modeComponents.put(AxisMode.EQUAL_PERCENT_ALL_LEVEL, titleLabel);
        modeComponents.put(AxisMode.BOND_TAB, titleLabel);
        modeComponents.put(AxisMode.FUTURE_CONTRACT_SELECTOR, futureSelector);
        modeComponents.put(AxisMode.REGULAR_UNDERLYING_TYPE_SELECTOR, refPriceSelector);
        axisModeComponents = Collections.unmodifiableMap(modeComponents);
        updateVisibility();
    }

    /**
     * FontApplier covers the plain components, while the selectors get the font type through their
     * own setter. The comment tooltips are rebuilt last because they embed the font prefix.
     */
    public void updateFonts() {
        FontMgr.FontType fontType = FontMgr.FontType.SCAN_PLOT;

        FontApplier.applyFont(fontType, new Component[] {
                titleLabel, foldButton, betaMenuItem, refPriceMenuItem, refPriceAbsoluteMenuItem, refPriceButton, betaTitleLabel,
                betaComment, percentComment });

        futureSelector.setFontType(fontType);
        betaSelector.setFontType(fontType);
        refPriceSelector.setFontType(fontType);

        betaComment.updateToolTip();
        percentComment.updateToolTip();
    }

    /**
     * Components are compared by identity with the mode's mapped component, so exactly one member
     * of selectableComponents is left visible.
     */
    private void updateVisibility() {
        Visibility activeComponent = axisModeComponents.get(axisMode);

        for (Visibility component : selectableComponents) {
			component.setVisible(component == activeComponent);
		}

        // The domain is PercentageChange unless the mode's selector points at an absolute choice.
        // EQUAL_PERCENT_ALL_LEVEL, BETA_LABEL and BOND_TAB therefore always yield
        // PercentageChange.
        UnderDomainType domainType = UnderDomainType.PercentageChange;
        switch (axisMode) {
        case BETA_SELECTOR:
        	if (betaMenuItem.equals(betaSelector.getSelectedItem()))
        		domainType = UnderDomainType.AbsolutePrice;
        	break;
		case FUTURE_CONTRACT_SELECTOR:
			// A future entry counts as absolute only when it is an Underlying with a positive
			// conid. The percentage label string, or an underlying without a contract id, keeps
			// PercentageChange.
			Object item = futureSelector.getSelectedValue();
			if (item instanceof Underlying && ((Underlying) item).getContract().getConid() > 0)
				domainType = UnderDomainType.AbsolutePrice;
			break;
		case REGULAR_UNDERLYING_TYPE_SELECTOR:
			// The menu texts are refreshed first so that both items and the button reflect the
			// owner's current underlying before the selection is read.
			refreshTexts();
			if (refPriceAbsoluteMenuItem.equals(refPriceSelector.getSelectedItem()))
				domainType = UnderDomainType.AbsolutePrice;
			break;
        default:
        	break;
        }

        betaComment.setVisible(axisMode.isBeta());
        percentComment.setVisible(axisMode == AxisMode.EQUAL_PERCENT_ALL_LEVEL);
        // The owner is notified on every call, even when the domain type has not changed.
        owner.updateDomain(domainType);
    }

    /**
     * Builds, for example, "<html>" + percent text + " - " + plain underlying label + " (" +
     * in-percentage text + ") </html>". HTML tags are stripped from the label so that only the
     * outer pair remains.
     */
    public void refreshPercentMenuText() {
        final Underlying currentUnderlying = owner.getUnderlying();
        StringBuilder label = new StringBuilder(40);

        label.append("<html>").append(refPricePercentText).append(" - ").append(
                currentUnderlying.getLabel().replace("<html>", "").replace("</html>", "")).append(" (")
                .append(refInPercentageText).append(") ").append("</html>");

        String item = label.toString();

        refPriceMenuItem.setText(item);
    }

    public void refreshAbsoluteMenuText() {
        final Underlying currentUnderlying = owner.getUnderlying();
        StringBuilder label = new StringBuilder(40);

        // The underlying label is stripped of its html tags before it is embedded, because the
        // item already opens its own html block.
        label.append("<html>").append(refPriceAbsoluteLabel).append(" - ").append(
                currentUnderlying.getLabel().replace("<html>", "").replace("</html>", ""));
        ContractPosition cp =
        	com.solvirix.riskNav.model.tps.ContractLookup.getPosition(currentUnderlying.getContract());
        // The currency suffix is added only when a position is found for the underlying's
        // contract. Otherwise the text ends after the label.
        if (cp != null) {
            String currencyLabel = cp.getTopUnderlying().getCurrency().toString();
            label.append(" (" + currencyLabel + ")");
        }
        label.append("</html>");
        String item = label.toString();

        refPriceAbsoluteMenuItem.setText(item);
    }

    public void refreshTexts() {
        refreshAbsoluteMenuText();
        refreshPercentMenuText();
        // The menu items are updated before the button so that the button can copy the new text of
        // the selected item.
        refPriceSelector.refreshButtonText();
    }

    Object getFutureSelection() {
        return futureSelector.getSelectedValue();
    }

    private DefaultComboBoxModel getFutureModel() {
        return (DefaultComboBoxModel)futureSelector.getModel();
    }

    /**
     * Rebuilds the future choices only for Commodity and MoneyMarket tabs. Other tabs leave the
     * model untouched.
     */
    void populateUnderlyings(RiskNavConstants.TabCategory tabCategory, Underlying underlying,
            boolean mustBePercent, Portfolio... portfolios) {
        if (tabCategory != RiskNavConstants.TabCategory.Commodity
                && tabCategory != RiskNavConstants.TabCategory.MoneyMarket)
            return;
    	DefaultComboBoxModel futureModel = getFutureModel();
        // The previous selection is kept before clearing so that it can be restored when it
        // appears again in the rebuilt list.
        Object selObj = futureModel.getSelectedItem();

        futureModel.removeAllElements();
        // For the all-level underlying the list holds only that underlying. The early return skips
        // the percentage entry and the selection restore below.
        if (underlying.isAll()) {
            futureModel.addElement(underlying);
            futureModel.setSelectedItem(underlying);
            return;
        }

        // The percentage entry always comes first for a single underlying, including the warning
        // and tab-mismatch returns below, where it is the only entry.
        futureModel.addElement(refPricePercentLabel);

        ContractPosition contractPosition = Messages.getContractLookup().getContractPosition(underlying.getContract());
        if (contractPosition == null) {
            LogWriter.Warn(this, new Object[] { "Missing contract for the selected underlying", underlying });
            return;
        }

        // A position from another tab category contributes nothing beyond the percentage entry.
        if (contractPosition.getTabCategory() != tabCategory)
        	return;

        if (!contractPosition.isInvalidPriceCategory()) {
            futureModel.addElement(underlying);
            futureModel.setSelectedItem(underlying);
        }
        else {
            // The set is ordered by an ExpiryComparator. Positions that the comparator ranks equal
            // are kept only once, so the list can have fewer entries than the collected contracts.
            SortedSet<ContractPosition> list = new TreeSet<ContractPosition>(new ExpiryComparator(this));
            for (Portfolio portfolio : portfolios) {
            	if (portfolio != null)
                    com.solvirix.riskNav.model.theoreticalprice.PriceScanUtil.collectContracts(portfolio, tabCategory, underlying, list);
            }

            // When no portfolio supplies a contract, the underlying itself is offered so that the
            // list still has an absolute entry.
            if (list.size() <= 0) {
                futureModel.addElement(underlying);
                futureModel.setSelectedItem(underlying);
            } else {
                for (ContractPosition futurePosition : list) {
	                Underlying futureUnderlying;

	                // Each collected position contributes its model key, so the list holds
	                // underlyings, as updateVisibility expects when it checks for Underlying.
	                futureUnderlying = futurePosition.getModelKey();
	                futureModel.addElement(futureUnderlying);
                }
            }
        }

        // The earlier choice wins unless percent is forced; if it is no longer in the list,
        // the percentage entry is selected instead.
        if (mustBePercent)
        	futureModel.setSelectedItem(refPricePercentLabel);
        else if (selObj != null && futureModel.getIndexOf(selObj) >= 0)
            futureModel.setSelectedItem(selObj);
        else
            futureModel.setSelectedItem(refPricePercentLabel);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * Recalculate the labels on menu items listing possible value domains for beta aggregation.
     */
    private void updateLabels(String beta, String currencyLabel) {
        // Keys are the plain menu texts; values add the shown underlying. For example, the
        // absolute entry becomes "<html>" + refPriceText + " - " + beta + " (" + currency +
        // ")</html>".
        Map<String, String> items = new HashMap<String, String>();
        items.put(refPriceChangePercentText,
                "<html>" + refPriceChangePercentText + " - " + beta + "</html>");
        items.put(refPriceText,
                "<html>" + refPriceText + " - " + beta + " (" + currencyLabel + ")</html>");
        betaSelector.setItemTexts(items);
        // The title label mirrors the selector's text, so it shows the same enriched wording as
        // the menu.
        betaTitleLabel.setText(betaSelector.getSelectedText());
    }

    private void updateAxisLabel() {
    	String refPrice;
        // The beta selector is driven from the owner's domain type, not the other way round, so it
        // matches the domain set by the last updateVisibility.
        boolean isAbsolutPrice = owner.getDomainType() == UnderDomainType.AbsolutePrice;

        if (isAbsolutPrice)
        	refPrice = refPriceText;
        else
        	refPrice = refPriceChangePercentText;
        betaSelector.select(refPrice);
        betaTitleLabel.setText(betaSelector.getSelectedText());
    }

    /**
     * Update the labels on menus listing possible value domains for a shown beta aggregation.
     */
    public void updateForUnderlying(Underlying underlying, PlotAggregationType aggregationMode,
            ContractID shownUnderlyingId, RiskNavConstants.TabCategory tabCategory) {
        // The visibility is redone only when updateAxisMode asks for it. That happens on a mode
        // change, and always in the regular selector mode.
        boolean visibilityChanged = updateAxisMode(aggregationMode, underlying, tabCategory, shownUnderlyingId);
        if (visibilityChanged)
        	updateVisibility();
        // Non-beta modes stop here, because the remaining steps touch only the beta selector and
        // its title.
        if (!axisMode.isBeta())
        	return;

        ContractLookup contractLookup = Messages.getContractLookup();

        // Without a lookup or a valid shown id, the enriched texts are skipped, and only the
        // selection is aligned with the domain.
        if (contractLookup != null && !ContractID.INVALID_CONID.equals(shownUnderlyingId)) {
            String shownUnderlying = Messages.getLabelOf(contractLookup.getLookupKey(shownUnderlyingId));

            String currencyLabel = contractLookup.getCurrencyLabel(shownUnderlyingId);
            updateLabels(shownUnderlying, currencyLabel);
        }
        updateAxisLabel();
    }

    /**
     * Applies the text of the selector shown for the current axis mode to the chart labels.
     */
    public void refreshLabelFromSelection() {
        String title;

        // titleLabel is the default source. The two selector modes use their button text instead,
        // because that text holds the chosen entry.
        title = titleLabel.getText();
        switch (axisMode) {
        case FUTURE_CONTRACT_SELECTOR:
            title = foldButton.getText();
            break;
        case REGULAR_UNDERLYING_TYPE_SELECTOR:
            title = refPriceButton.getText();
            break;
        default:
            break;
        }
        if (title == null)
        	return;

        // An empty title changes nothing, so the charts keep their previous label and unit.
        if (title.length() > 0)
            applyLabelText(title);

    }

    private void applyLabelText(String labelBase) {
    	// Tags are removed first. For example, "<html>Price - ABC (USD)</html>" becomes the label
    	// "Price - ABC" with the unit "USD".
    	String label = labelBase.replaceAll("<[^>]*>", "");
    	String percentage = "";
    	if (label.contains(" (")) {
            percentage = label.substring(label.lastIndexOf("(") + 1, label.lastIndexOf(")"));
            label = label.substring(0, label.lastIndexOf(" ("));
       		// A translated percent word or the in-percentage text becomes the unit "%". Any other
       		// parenthesised text, such as a currency, is passed through unchanged.
       		if (percentage.equals(RiskNavLanguage.getInstance().translate( "RiskNav.Percent")))
       			percentage = "%";
       		else if (percentage.equals(refInPercentageText))
       			percentage = "%";
        }
    	applyLabels(label, percentage);
    }

    private void applyLabels(String label, String percentage) {
        String previousValue = "";

    	if (label == null)
    		return;

        if (!previousValue.equals(label))
            for (ChartView chartView : owner.getChartViews()) {
                chartView.setLabel(label);
                chartView.setUnit(percentage);
            }
    }

    /**
     * Unlike updateVisibility, this sets the comments from the aggregation type directly. They
     * show only in regular mode, with beta-weighted or equal-percentage aggregation.
     */
    void setCommentVisibility(boolean regularMode, PlotAggregationType selectedItem) {
        betaComment.setVisible(regularMode && selectedItem == PlotAggregationType.BETA_WEIGHTED);
        percentComment.setVisible(regularMode && selectedItem == PlotAggregationType.EQUAL_PERCENTAGE);
    }

    /**
     * Besides colouring, this shrinks each component's font to 10pt through setSmallFont.
     */
    private static void setTextColor(JComponent... labels) {
    	for (JComponent jComponent : labels)
        	jComponent.setForeground(textColor);
    	setSmallFont(labels);
    }

    private static void setSmallFont(JComponent... items) {
    	for (JComponent jComponent : items) {
        	Font font = jComponent.getFont();
        	// deriveFont(float) keeps the family and style and changes only the size.
        	jComponent.setFont(font.deriveFont(10f));
        }
    }

    /**
     * Updates the mode and returns whether the panel has to be refreshed: the mode changed or it is
     * REGULAR_UNDERLYING_TYPE_SELECTOR.
     *//* package */boolean updateAxisMode(PlotAggregationType aggregationMode, Underlying underlying,
            RiskNavConstants.TabCategory tabCategory, ContractID theoreticalId) {
    	// The checks run in priority order: Bond overrides the aggregation type, beta aggregation
    	// overrides the tab, and all-level underlyings fall back to equal percent. For example,
    	// Commodity with a single underlying and non-beta aggregation gives
    	// FUTURE_CONTRACT_SELECTOR.
    	AxisMode oldMode = this.axisMode;
    	if (tabCategory == RiskNavConstants.TabCategory.Bond)
    		this.axisMode = AxisMode.BOND_TAB;
    	else if (aggregationMode == PlotAggregationType.BETA_WEIGHTED)
            this.axisMode = Messages.isBetaSelectable(theoreticalId) ? AxisMode.BETA_SELECTOR : AxisMode.BETA_LABEL;
    	else if (tabCategory == RiskNavConstants.TabCategory.Commodity
    			|| tabCategory == RiskNavConstants.TabCategory.MoneyMarket)
	        this.axisMode = underlying.isAll() ? AxisMode.EQUAL_PERCENT_ALL_LEVEL : AxisMode.FUTURE_CONTRACT_SELECTOR;
    	else
    		this.axisMode = underlying.isAll() ? AxisMode.EQUAL_PERCENT_ALL_LEVEL : AxisMode.REGULAR_UNDERLYING_TYPE_SELECTOR;

        // The regular selector mode always reports a change so that its menu texts are rebuilt
        // from the current underlying on every update.
        return this.axisMode != oldMode || this.axisMode == AxisMode.REGULAR_UNDERLYING_TYPE_SELECTOR;
    }

    /** Access to the owner for the listeners of this panel. */
    static GuardFlags getOwner(XAxisLabelPanel panel) {
        return panel.owner;
    }

    /** Access to the future selector for the listeners of this panel. */
    static ComboMenuButton getFutureSelector(XAxisLabelPanel panel) {
        return panel.futureSelector;
    }

    /** Access to the percentage entry of the future selector for the listeners of this panel. */
    static String getRefPricePercentLabel() {
        return refPricePercentLabel;
    }

	/**
	 * Each mode maps to one visible component in the constructor's map. The flag marks the two
	 * beta modes, which show the beta comment and receive beta label updates.
	 */
	enum AxisMode {
		EQUAL_PERCENT_ALL_LEVEL(false),
		REGULAR_UNDERLYING_TYPE_SELECTOR(false),
		FUTURE_CONTRACT_SELECTOR(false),
		BETA_SELECTOR(true),
		BETA_LABEL(true),
		BOND_TAB(false);
	
		private final boolean beta_;
		AxisMode(Boolean beta) {
			beta_ = beta;
		}
	
		public boolean isBeta() {
			return beta_;
		}
	}
}
