/*
 * Builds the filter header of a risk view as a two-column grid: each label goes into a left
 * vertical box, and its selector goes into a right vertical box at the same position, each wrapped
 * in its own one-row panel. Each wrapper panel is registered in zero or more per-category lists,
 * and onCategoryChanged shows or hides whole lists so only the rows that fit the chosen tab stay
 * visible. As a ReportListener it toggles the measure and position rows and switches the
 * underlying/industry card on each report change. The selectors are shared objects taken from the
 * model's ComponentFactory, which is why refresh and onCategoryChanged put some of them back into
 * this panel. The constructor order matters: initComponents, then buildHeader, then
 * onCategoryChanged and updateLayoutSizes, because each step reads fields the earlier one fills.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.util.Enums;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.ReportListener;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.ProfileSlicer.SlicerMeasure;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean;
import com.solvirix.riskNav.util.AlignedFlowLayout;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.IssuerWrapper;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FilterPanel extends JPanel implements ReportListener
{
	/**
	 * These are read once when the class loads; onReportChanged swaps underlyingIndustryLabel
	 * between these two texts, and every value label starts with the underlying text.
	 */
	private static String underlyingLabelText = Messages.text("Underlying") + ": ";
	private static String industryLabelText = Messages.text("Industry") + ": ";

	private final ComponentFactory context;
	/**
	 * allLabels gathers the fixed labels so fonts and heights can be set in one pass; valueLabels
	 * stays full of nulls until buildHeader creates its five entries.
	 */
	private final JLabel	reportLabel = new JLabel(Messages.text("Report") + ": "),
						plotLabel = new JLabel(Messages.text("PlotLabel") + ": "),
						accountLabel = new JLabel(Messages.text("Account") + ": "),
						issuerLabel = new JLabel(Messages.text("Issuer") + ": "),
						measureLabel = new JLabel(Messages.text("MeasureLabel") + ": "),
						positionLabel = new JLabel(Messages.text("Position") + ": "),
						primaryLabel = new JLabel(Messages.text("PrimaryColon")),
						categoryLabel = new JLabel(Messages.text("CategoryLabel")),
						currencyLabel = new JLabel(Messages.text("CurrencyLabel")),
						expiryLabel = new JLabel(Messages.text("Expiry") + ": "),
						dateLabel = new JLabel(Messages.text("Date") + ": "),
						drillLabel = new JLabel(Messages.text("DrillLabel") + ": "),
						underlyingIndustryLabel = new JLabel(),
						valueLabels[] = new JLabel[5],
						allLabels[] = { reportLabel, plotLabel, accountLabel, issuerLabel, measureLabel,
								positionLabel, primaryLabel, categoryLabel, currencyLabel, expiryLabel,
								dateLabel, drillLabel, underlyingIndustryLabel };
	/**
	 * Only buttonPanel uses this layout, and updateLayoutSizes changes its vertical gap to centre
	 * the buttons in a taller row.
	 */
	private final FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 1, 0);
	private JComboBox<ReportId> reportCombo;
	private JComboBox<FilterBean.ScanPlotType> plotTypeCombo;
	private JComboBox<Account> accountCombo;
	private IndustrySelector industrySelector;
	private JComboBox<Underlying> issuerCombo;
	private JComboBox<String> categoryCombo;
	private JComboBox<String> drillCombo;
	private JComboBox<SlicerMeasure> measureCombo;
	private PositionSelector positionSelector;
	private JComboBox<String> expiryCombo;
	private JComboBox<?> dateCombo;
	private DynamicListComponent<IssuerWrapper> issuerList;
	/**
	 * Filled in initComponents with the factory's shared underlying list for each instrument
	 * category; buildHeader places each one in its category's row.
	 */
	private Map<TabCategory, DynamicListComponent<Underlying>> dynamicListsByCategory = new HashMap<>();
	/**
	 * Holds every selector; updateLayoutSizes applies fonts and row height to exactly this set, so
	 * a selector added after initComponents is not resized.
	 */
	private JComponent[] allComponents;
	/**
	 * Only the measure, expiry and date combos are put here, so setComponentsEnabled affects
	 * nothing else.
	 */
	private ArrayList<JComponent> enabledComponents;

	/**
	 * Each list holds the wrapper panels to show for one category; a panel can sit in several
	 * lists, such as the expiry row, which is in five of them. plotComponents is shown for every
	 * instrument category and hidden only for the PnL-style tabs.
	 */
	private ArrayList<JComponent> underlyingComponents,
	issuerComponents,
			forexComponents, commodityComponents, moneyMarketComponents, structuredComponents,
			volatilityComponents, plotComponents;
	/**
	 * The card panel has two cards, the Equity underlying list and the industry selector, keyed by
	 * Messages texts; show must be called with the same texts.
	 */
	private JPanel cardPanel;
	private CardLayout cardLayout;

	/**
	 * These four rows are not tracked by any category list; they start hidden, and only
	 * onReportChanged shows them.
	 */
	private JPanel measureFieldPanel, // row that has measure label
			measureComboPanel, // row that has measure combo
			positionFieldPanel, // row that has position label
			positionSelectorPanel, // row that has position selector
			buttonPanel, // row with refresh and reset buttons
			toolbarPanel, drillPanel;

	private JPanel reportComboPanel;
	private NotIncludedPane notIncludedPane;

	public FilterPanel(OlapModel model)
	{
		enabledComponents = null;

		underlyingComponents = null;
		issuerComponents = null;

		measureFieldPanel = null;
		measureComboPanel = null;
		positionFieldPanel = null;
		positionSelectorPanel = null;
		buttonPanel = null;
		toolbarPanel = null;

		drillPanel = new JPanel(new BorderLayout());

		enabledComponents = new ArrayList<>();
		underlyingComponents = new ArrayList<>();
		forexComponents = new ArrayList<>();
		issuerComponents = new ArrayList<>();
		commodityComponents = new ArrayList<>();
		moneyMarketComponents = new ArrayList<>();
		structuredComponents = new ArrayList<>();
		volatilityComponents = new ArrayList<>();

		plotComponents = new ArrayList<>();

		// The factory must be set before initComponents, which reads every selector from it.
		context = model.getComponentFactory();

		initComponents();
		setLayout(new BorderLayout());

		notIncludedPane = context.getNotIncludedPane();
		add(notIncludedPane, BorderLayout.CENTER);

		// buildHeader needs the combos from initComponents and the empty category lists above,
		// because wrapping a row adds its panel to those lists.
		add(buildHeader(model), BorderLayout.NORTH);
		// Runs after buildHeader so the category lists are already filled; run earlier, it would
		// have nothing to hide.
		onCategoryChanged(model.getTabCategory());
		model.addListener(this); // the report's selectors show with the report

		// Needs buttonPanel, the value labels and issuerList, which only exist after buildHeader
		// and initComponents.
		updateLayoutSizes();

		if (RiskNavConstants.getSharedIntArray() != null)
			AppState.recordEvent("UsMpAc");
	}

	/**
	 * Applies the base font to labels and selectors, then fixes every preferred height to the
	 * combo/list font height while keeping the width that Messages.preferredSizeOf reports.
	 */
	public void updateLayoutSizes()
	{
		FontApplier.applyFont(FontType.BASE, valueLabels);
		FontApplier.applyFont(FontType.BASE, allLabels);
		FontApplier.applyFont(FontType.BASE, allComponents);
		final int h = FontType.COMBO_OR_LIST.getHeight();
		JComponent[] arr = allComponents;
		for(JComponent component : arr)
		{
			Dimension sz = Messages.preferredSizeOf(component, new int[0]);
			sz.height = h;
			component.setPreferredSize(sz);
		}

		for(DynamicListComponent<Underlying> list : dynamicListsByCategory.values())
			list.applyFonts();

		sizeLabels(valueLabels);
		sizeLabels(allLabels);

		issuerList.applyFonts();

		notIncludedPane.refreshFonts();

		// Despite its name, this is the button's preferred height plus 2, and it is used as both
		// sides of one button cell.
		int width = context.getRefreshButton().getPreferredSize().height + 2;
		// pad the button row vertically when the combos are taller than the buttons
		flowLayout.setVgap(1);
		// For example, a button 20 high gives 22; with combos 28 high the gap becomes (28-22)/2 =
		// 3 and the cell becomes 28, so the button row is 61 by 28. With combos 18 high the gap
		// stays 1 and the row is 49 by 22.
		if(h > width)
		{
			flowLayout.setVgap((h - width) / 2);
			width = h;
		}

		Dimension sz = new Dimension(2 * width + 5, width);
		buttonPanel.setPreferredSize(sz);
		buttonPanel.setSize(sz);
		// drillLabel is the left-column partner of the button row, so it takes the same size; this
		// must follow sizeLabels, which had already set it to the plain label height.
		drillLabel.setPreferredSize(sz);
	}

	private void sizeLabels(JLabel[] arr)
	{
		// Labels get the same treatment as the selectors: width from Messages.preferredSizeOf and
		// height from the combo/list font.
		final int h = FontType.COMBO_OR_LIST.getHeight();
		for(JLabel label : arr)
		{
			Dimension sz = Messages.preferredSizeOf(label, new int[0]);
			sz.height = h;
			label.setPreferredSize(sz);
		}
	}

	private void initComponents()
	{
		List<JComponent> componentList = new ArrayList<>();
		TabCategory[] list = { TabCategory.Equity, TabCategory.Forex, TabCategory.Commodity,
				TabCategory.MoneyMarket, TabCategory.StructuredProducts, TabCategory.VolatilityProducts };
		// Each category's shared list is stored for buildHeader, gets fonts now, and joins
		// allComponents.
		for(TabCategory tabCategory : Enums.asSet(list))
		{
			DynamicListComponent<Underlying> component = context.getListFor(tabCategory).getCombo();
			dynamicListsByCategory.put(tabCategory, component);
			component.applyFonts();
			componentList.add(component);
		}

		this.reportCombo = context.getReportCombo();
		componentList.add(this.reportCombo);

		plotTypeCombo = context.getPlotTypeCombo();
		componentList.add(plotTypeCombo);

		accountCombo = context.getAccountCombo();
		componentList.add(accountCombo);

		industrySelector = context.getIndustrySelector();
		componentList.add(industrySelector);

		issuerCombo = context.getIssuerCombo();
		componentList.add(issuerCombo);

		categoryCombo = context.getCategoryCombo();
		componentList.add(categoryCombo);

		drillCombo = context.getDrillCombo();
		componentList.add(drillCombo);

		measureCombo = context.getMeasureCombo();
		componentList.add(measureCombo);
		
		positionSelector = context.getPositionSelector();
		componentList.add(positionSelector);

		expiryCombo = context.getExpiryWrapper().getExpiryCombo();
		componentList.add(expiryCombo);

		dateCombo = context.getDateWrapper().unwrap();
		componentList.add(dateCombo);

		issuerList = context.getIssuerWrapper().getIssuerCombo();
		componentList.add(issuerList);

		// This snapshot is what updateLayoutSizes iterates over.
		allComponents = componentList.toArray(new JComponent[componentList.size()]);

		// keep the account label in step with the account combo
		accountCombo.addComponentListener(new ComponentListener()
		{
			// The listener mirrors the account combo's visibility onto its label, so hiding the
			// combo elsewhere also hides the label.
			public void componentShown(ComponentEvent arg0)
			{
				accountLabel.setVisible(true);
			}

			public void componentResized(ComponentEvent arg0)
			{
			}

			public void componentMoved(ComponentEvent arg0)
			{
			}

			public void componentHidden(ComponentEvent arg0)
			{
				accountLabel.setVisible(false);
			}
		});
	}

	private JPanel buildHeader(OlapModel model)
	{
		JPanel panel;
		// The header is built only once; later calls return the cached selectorPanel, so the
		// account preference and the row layout are fixed at the first call.
		if(selectorPanel == null)
		{
			panel = selectorPanel = new JPanel();
			selectorPanel.setLayout(new BoxLayout(selectorPanel, BoxLayout.Y_AXIS));
			JPanel centralPanel = new JPanel();
			centralPanel.setLayout(new BoxLayout(centralPanel, BoxLayout.X_AXIS));
			selectorPanel.add(centralPanel);

			JPanel leftSide = new JPanel();

			JPanel rightSidePanel = new JPanel();
			rightSidePanel.setLayout(new BorderLayout());
			JPanel rightSide = new JPanel();
			rightSidePanel.add(rightSide, BorderLayout.CENTER);

			leftSide.setLayout(new BoxLayout(leftSide, BoxLayout.Y_AXIS));
			rightSide.setLayout(new BoxLayout(rightSide, BoxLayout.Y_AXIS));
			centralPanel.add(leftSide);
			centralPanel.add(rightSidePanel);

			// Left and right entries are always added in matching pairs; adding one side without
			// the other would shift every later row out of line.
			leftSide.add(wrapPanel(reportLabel));
			this.reportComboPanel = wrapPanel(this.reportCombo);
			rightSide.add(reportComboPanel);

			leftSide.add(wrapInListPanel(plotComponents, plotLabel));
			rightSide.add(wrapInListPanel(plotComponents, plotTypeCombo));

			// The account row exists only if the preference was set when the header was built; it
			// is tracked by no category, so it is never hidden by category.
			boolean hasAccount = model.getPreferences().isAccountVisible();
			if(hasAccount)
			{
				leftSide.add(wrapPanel(accountLabel));
				rightSide.add(wrapPanel(accountCombo));
			}

			// One label per non-equity list category: forex, commodity, money market, structured
			// and volatility, in that order.
			for(int i = 0; i < valueLabels.length; ++i)
				valueLabels[i] = new JLabel(underlyingLabelText);

			leftSide.add(wrapInListPanel(underlyingComponents, underlyingIndustryLabel));
			cardLayout = new CardLayout();
			cardPanel = new JPanel();
			cardPanel.setLayout(cardLayout);

			// The cards are wrapped untracked; visibility is driven by the whole cardPanel, which
			// is added to underlyingComponents below.
			cardPanel.add(wrapInListPanel(null, dynamicListsByCategory.get(TabCategory.Equity)),
					Messages.text("UnderlyingCard"));
			cardPanel.add(wrapInListPanel(null, industrySelector), Messages.text("IndustryCard"));

			underlyingComponents.add(cardPanel);
			rightSide.add(cardPanel);

			// forex

			leftSide.add(wrapInListPanel(forexComponents, valueLabels[0]));
			rightSide.add(wrapInListPanel(forexComponents, dynamicListsByCategory.get(TabCategory.Forex)));

			// Forex gets a second row pairing primaryLabel with the issuer combo.
			leftSide.add(wrapInListPanel(forexComponents, primaryLabel));
			rightSide.add(wrapInListPanel(forexComponents, issuerCombo));

			// commodity

			leftSide.add(wrapInListPanel(commodityComponents, valueLabels[1]));
			rightSide.add(wrapInListPanel(commodityComponents,
					dynamicListsByCategory.get(TabCategory.Commodity)));
			// end commodity

			// money market
			leftSide.add(wrapInListPanel(moneyMarketComponents, valueLabels[2]));
			rightSide.add(wrapInListPanel(moneyMarketComponents,
					dynamicListsByCategory.get(TabCategory.MoneyMarket)));

			// structured products

			leftSide.add(wrapInListPanel(structuredComponents, valueLabels[3]));
			rightSide.add(wrapInListPanel(structuredComponents,
					dynamicListsByCategory.get(TabCategory.StructuredProducts)));
			// end structured products

			// volatility products

			leftSide.add(wrapInListPanel(volatilityComponents, valueLabels[4]));
			rightSide.add(wrapInListPanel(volatilityComponents,
					dynamicListsByCategory.get(TabCategory.VolatilityProducts)));
			// end volatility products

			leftSide.add(wrapPanelTracked(categoryLabel, commodityComponents, volatilityComponents));
			rightSide.add(wrapPanelTracked(categoryCombo, commodityComponents, volatilityComponents));

			// The currency label is opposite the drill row; neither is tracked, so both stay
			// visible for every category.
			leftSide.add(wrapPanel(currencyLabel));
			drillPanel.add(drillCombo, BorderLayout.CENTER);
			rightSide.add(wrapPanel(drillPanel));
			enabledComponents.add(measureCombo);

			measureFieldPanel = wrapPanel(measureLabel);
			measureComboPanel = wrapPanel(measureCombo);
			positionFieldPanel = wrapPanel(positionLabel);
			positionSelectorPanel = wrapPanel(positionSelector);

			// These start hidden so a view with no Equity profile never shows measure or position
			// rows.
			measureFieldPanel.setVisible(false);
			measureComboPanel.setVisible(false);
			positionFieldPanel.setVisible(false);
			positionSelectorPanel.setVisible(false);

			leftSide.add(measureFieldPanel);
			rightSide.add(measureComboPanel);

			leftSide.add(positionFieldPanel);
			rightSide.add(positionSelectorPanel);

			// Expiry is tracked by every list except issuer and structured, so it is hidden for
			// Bond, StructuredProducts and the PnL-style tabs.
			leftSide.add(wrapPanelTracked(expiryLabel, underlyingComponents, forexComponents,
					moneyMarketComponents, commodityComponents, volatilityComponents));
			rightSide.add(wrapPanelTracked(expiryCombo, underlyingComponents, forexComponents,
					moneyMarketComponents, commodityComponents, volatilityComponents));
			enabledComponents.add(expiryCombo);

			// Date is tracked like expiry but without volatility, so the volatility tab hides it.
			leftSide.add(wrapPanelTracked(dateLabel, underlyingComponents, forexComponents,
					moneyMarketComponents, commodityComponents));
			rightSide.add(wrapPanelTracked(dateCombo, underlyingComponents, forexComponents,
					moneyMarketComponents, commodityComponents));
			enabledComponents.add(dateCombo);

			leftSide.add(wrapInListPanel(issuerComponents, issuerLabel));
			rightSide.add(wrapInListPanel(issuerComponents, this.issuerList));

			// buttons
			leftSide.add(wrapInListPanel(null, drillLabel));
			buttonPanel = new JPanel(flowLayout);

			buttonPanel.add(context.getRefreshButton());
			buttonPanel.add(context.getResetButton());

			toolbarPanel = new JPanel();
			toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));
			toolbarPanel.add(buttonPanel);
			toolbarPanel.add(model.getToolbar().getCurrencyField());
			// Fixed at 50 by 20 here; refresh later resets the height to the base font height.
			model.getToolbar().getCurrencyField().setPreferredSize(new Dimension(50, 20));
			rightSide.add(toolbarPanel);

			selectorPanel.add(model.getToolbar().getStatusBar());
		} else
		{
			panel = selectorPanel;
		}
		return panel;
	}

	/**
	 * Puts the shared buttons, currency field and status bar back here; in Swing, adding a
	 * component to a container removes it from its previous parent.
	 */
	public void refresh()
	{
		buttonPanel.add(context.getRefreshButton());
		buttonPanel.add(context.getResetButton());

		JPanel currencyField = context.getDelegate().getCurrencyField();
		currencyField.setPreferredSize(new Dimension(50, FontType.BASE.getHeight()));
		Container c = currencyField.getParent();
		// The check avoids removing and re-adding the field, which would move it to the end of the
		// toolbar.
		if(c != toolbarPanel)
			toolbarPanel.add(currencyField);
		selectorPanel.add(context.getDelegate().getStatusBar());

		drillPanel.add(drillCombo, BorderLayout.CENTER);
	}

	/**
	 * With the tracked lists: for Commodity, forex is hidden before commodity is shown, so the
	 * expiry row, which is in both lists, ends up visible.
	 */
	public void onCategoryChanged(TabCategory selectedTab)
	{
		// a panel tracked for several categories is hidden first and shown after, so the shown category keeps it

		switch(selectedTab)
		{
			// These tabs hide every tracked row; only untracked rows such as report, account,
			// currency/drill, measure, position and the buttons remain.
			case PnL:
			case VAR:
			case MarginSensitivity:
			case MarginNotes:
			case ExposureFee:
				setListVisible(underlyingComponents, false);
				setListVisible(issuerComponents, false);
				setListVisible(commodityComponents, false);
				setListVisible(forexComponents, false);
				setListVisible(moneyMarketComponents, false);
				setListVisible(plotComponents, false);
				setListVisible(structuredComponents, false);
				setListVisible(volatilityComponents, false);
				break;

			case Equity:
				setListVisible(issuerComponents, false);
				setListVisible(forexComponents, false);
				setListVisible(commodityComponents, false);
				setListVisible(moneyMarketComponents, false);
				setListVisible(structuredComponents, false);
				setListVisible(volatilityComponents, false);
				setListVisible(underlyingComponents, true);
				setListVisible(plotComponents, true);
				break;

			case Bond:
				setListVisible(underlyingComponents, false);
				setListVisible(forexComponents, false);
				setListVisible(commodityComponents, false);
				setListVisible(moneyMarketComponents, false);
				setListVisible(structuredComponents, false);
				setListVisible(volatilityComponents, false);
				setListVisible(issuerComponents, true);
				setListVisible(plotComponents, true);
				break;

			case Forex:
				setListVisible(underlyingComponents, false);
				setListVisible(issuerComponents, false);
				setListVisible(commodityComponents, false);
				setListVisible(moneyMarketComponents, false);
				setListVisible(structuredComponents, false);
				setListVisible(volatilityComponents, false);
				setListVisible(forexComponents, true);
				setListVisible(plotComponents, true);
				break;

			case Commodity:
				setListVisible(underlyingComponents, false);
				setListVisible(issuerComponents, false);
				setListVisible(forexComponents, false);
				setListVisible(moneyMarketComponents, false);
				setListVisible(structuredComponents, false);
				setListVisible(volatilityComponents, false);
				setListVisible(plotComponents, true);
				setListVisible(commodityComponents, true);
				break;

			case MoneyMarket:
				setListVisible(underlyingComponents, false);
				setListVisible(issuerComponents, false);
				setListVisible(forexComponents, false);
				setListVisible(commodityComponents, false);
				setListVisible(structuredComponents, false);
				setListVisible(volatilityComponents, false);
				setListVisible(plotComponents, true);
				setListVisible(moneyMarketComponents, true);
				break;

			case StructuredProducts:
				setListVisible(underlyingComponents, false);
				setListVisible(issuerComponents, false);
				setListVisible(forexComponents, false);
				setListVisible(commodityComponents, false);
				setListVisible(moneyMarketComponents, false);
				setListVisible(volatilityComponents, false);
				setListVisible(plotComponents, true);
				setListVisible(structuredComponents, true);
				break;
			case VolatilityProducts:
				setListVisible(underlyingComponents, false);
				setListVisible(issuerComponents, false);
				setListVisible(forexComponents, false);
				setListVisible(commodityComponents, false);
				setListVisible(moneyMarketComponents, false);
				setListVisible(structuredComponents, false);
				setListVisible(plotComponents, true);
				setListVisible(volatilityComponents, true);
				break;
			// An unknown category only logs a warning and leaves all visibility as it was.
			default:
				LogWriter.Warn(this, "Not supported category!", selectedTab);
		}
		// For every tab except MarginSensitivity, the shared report combo is moved back into its
		// row if another view has taken it.
		if(selectedTab != TabCategory.MarginSensitivity)
		{

			if(context.getReportCombo().getParent() != reportComboPanel)
			{
				reportComboPanel.add(context.getReportCombo());
			}
			this.revalidate();
		} else
		{
			this.revalidate();
		}
		this.repaint();

	}

	private void setListVisible(List<JComponent> list, boolean visible)
	{
		for(JComponent c : list)
			c.setVisible(visible);
	}

	/**
	 * A null list means the row is not tracked, because wrapPanelTracked skips null entries.
	 */
	private JPanel wrapInListPanel(List<JComponent> list, JComponent component)
	{
		return wrapPanelTracked(component, list);
	}

	private JPanel wrapPanel(JComponent component)
	{
		// Passes a null array rather than an array holding one null, so the early return applies.
		return wrapPanelTracked(component, (List<JComponent>[]) null);
	}

	private JPanel wrapPanelTracked(JComponent component, List<JComponent>... tracking)
	{
		JPanel panel = new JPanel();
		AlignedFlowLayout layout = new AlignedFlowLayout();
		layout.setAlignment(FlowLayout.LEFT);
		panel.setLayout(layout);
		layout.setHgap(1);
		layout.setVgap(1);

		if(component != null)
		{
			// Combos get a 10-pixel preferred width and zero minimum so their content width does
			// not set the column width; updateLayoutSizes later sets the preferred size again for
			// every selector in allComponents.
			if(component instanceof JComboBox)
			{
				component.setPreferredSize(new Dimension(10, FontType.COMBO_OR_LIST.getHeight()));
				component.setMinimumSize(new Dimension(0, 0));
			}
			panel.add(component);
		}
		// A null component still produces an empty row panel, and that panel is still tracked.
		if(tracking == null)
			return panel;

		for(List<JComponent> list : tracking)
			if(list != null)
				list.add(panel);

		return panel;
	}

	/**
	 * Only affects the measure, expiry and date combos collected in buildHeader.
	 */
	public void setComponentsEnabled(boolean enabled)
	{
		Iterator<JComponent> it = enabledComponents.iterator();
		while(it.hasNext())
		{
			JComponent c = it.next();
			c.setEnabled(enabled);
		}
	}

	/**
	 * Null until the first buildHeader call; refresh depends on it being built.
	 */
	private JPanel selectorPanel;

	@Override
	public void onReportChanged(ReportView reportView, Report newReport)
	{
		// A report that is not a Profile leaves model null, which hides both optional rows and
		// selects the underlying card.
		Profile model = newReport instanceof Profile ? (Profile) newReport : null;

		// The measure rows show only for an Equity profile with a selection.
		boolean hasMeasures = model != null
				&& model.getTabCategory() == TabCategory.Equity
				&& model.getSelection().hasSelection();
		measureFieldPanel.setVisible(hasMeasures);
		measureComboPanel.setVisible(hasMeasures);

		boolean isStock = model != null && model.getTabCategory() == TabCategory.Equity;

		// isStock is checked first, so getExpiryStrikeFilter is never called on a null model; the
		// position rows need a non-empty expiry/strike filter and a profile that supports position
		// filtering.
		boolean noOpt = isStock && !model.getExpiryStrikeFilter().isEmptyFilter()
				&& Profile.supportsPositionFilter(model);

		positionFieldPanel.setVisible(noOpt);
		positionSelectorPanel.setVisible(noOpt);

		// A strike filter switches the card to the industry selector and relabels the row to
		// match; otherwise it shows the underlying list.
		if(model != null && model.getExpiryStrikeFilter().hasStrikeFilter())
		{
			cardLayout.show(cardPanel, Messages.text("IndustryCard"));
			underlyingIndustryLabel.setText(industryLabelText);
		} else
		{
			cardLayout.show(cardPanel, Messages.text("UnderlyingCard"));
			underlyingIndustryLabel.setText(underlyingLabelText);
		}

		revalidate();
		repaint();
	}

	/**
	 * A static package-level accessor returning the same label that the account combo listener
	 * shows and hides.
	 */
	static JLabel accountLabelOf(FilterPanel panel)
	{
		return panel.accountLabel;
	}

}
