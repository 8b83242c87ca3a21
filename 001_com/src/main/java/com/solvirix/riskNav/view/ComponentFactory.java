package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.icons.ImageIconButton;
import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.solvirix.riskNav.model.ExpirySelector;
import com.solvirix.riskNav.model.IssuerSelector;
import com.solvirix.riskNav.model.UnderlyingComboController;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.legend.PlotTypeSelector;
import com.solvirix.riskNav.view.osa.OsaPanel;

import java.awt.Component;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The GUI components of an {@link OlapModel}'s window, each built once on first use: the OSA panel,
 * the filter bar's report selector and its popup combos (Enter closes a popup), the selectors and
 * the pane of the positions the report leaves out; and the icon labels and buttons of the panels.
 */
public class ComponentFactory {

	/** the information icon of explanations and hints */
	public static final ImageIcon infoIcon = IconRegistry.loadIcon(IconRegistry.INFO_ICON);
	public static final ImageIcon EXPLANATION_ICON = infoIcon;
	/** the icon marking a summary value */
	public static final ImageIcon SUMMARY_ICON_STYLE = infoIcon;

	private final OlapModel model;

	private OsaPanel osaPanel;
	private JComboBox<ReportId> reportSelector;
	/** the filter bar's popup combos, in the bar's order; the report selector is the first */
	private final JComboBox<?>[] combos = new JComboBox<?>[5];
	private IndustrySelector industrySelector;
	private PositionSelector positionSelector;
	private NotIncludedPane notIncludedPane;
	private FilterPanel filterPanel;
	private final Map<TabCategory, UnderlyingComboController> underlyingLists = new EnumMap<>(TabCategory.class);
	private ExpirySelector expirySelector;
	private IssuerSelector issuerSelector;
	private PlotTypeSelector plotTypeSelector;
	private JButton refreshButton;
	private JButton resetButton;

	public ComponentFactory(OlapModel model) {
		this.model = model;
	}

	// *** icon labels and buttons ***

	public static JLabel createIconLabel(ImageIcon icon) {
		return createIconLabel(false, icon);
	}

	public static ImageIconLabel createIconLabel(boolean focusable, ImageIcon icon) {
		ImageIconLabel label = new ImageIconLabel(MenuItemFactory.ICON, icon);
		label.setFocusable(focusable);
		return label;
	}

	public static JButton createIconButton(ImageIcon icon) {
		return createIconButton(false, icon);
	}

	public static ImageIconButton createIconButton(boolean focusable, ImageIcon icon) {
		ImageIconButton button = new ImageIconButton(MenuItemFactory.ICON, icon);
		button.setFocusable(focusable);
		return button;
	}

	public static ImageIconButton createButton(boolean focusable, ImageIcon icon) {
		return createIconButton(focusable, icon);
	}

	/** an information icon showing the hint as its tooltip */
	public static ImageIconLabel createHintIcon(boolean focusable, String hint) {
		ImageIconLabel label = createIconLabel(focusable, infoIcon);
		label.setToolTipText(hint);
		return label;
	}

	public static ImageIconLabel createLabel(boolean focusable, String hint) {
		return createHintIcon(focusable, hint);
	}

	// *** components of the window ***

	public OsaPanel getOsaPanel() {
		if (osaPanel == null)
			osaPanel = new OsaPanel(model.getPortfolio(), model.getWindowId());
		return osaPanel;
	}

	public OsaPanel getOsaView() {
		return getOsaPanel();
	}

	/** whether the OSA panel was built (listeners are taken off it only then) */
	public boolean isPresent() {
		return osaPanel != null;
	}

	/** the report selector of the filter bar: choosing a report shows it */
	public JComboBox<ReportId> getReportSelector() {
		if (reportSelector == null) {
			reportSelector = new JComboBox<>(ReportId.values());
			reportSelector.setRenderer(new ReportIdCellRenderer(this, new DefaultListCellRenderer()));
			reportSelector.addKeyListener(new FirstPopupEnterAdapter(this));
			combos[0] = reportSelector;
		}
		return reportSelector;
	}

	public JComboBox<ReportId> getReportCombo() {
		return getReportSelector();
	}

	public IndustrySelector getIndustrySelector() {
		if (industrySelector == null)
			industrySelector = new IndustrySelector(model.getContext());
		return industrySelector;
	}

	public PositionSelector getPositionSelector() {
		if (positionSelector == null)
			positionSelector = new PositionSelector(model.getContext());
		return positionSelector;
	}

	public NotIncludedPane getNotIncludedPane() {
		if (notIncludedPane == null)
			notIncludedPane = new NotIncludedPane(model.getPortfolio(), model.getWindowId());
		return notIncludedPane;
	}

	/** the underlying list of a product category's filter row: choosing one sets the window's underlying */
	public UnderlyingComboController getListFor(TabCategory category) {
		return underlyingLists.computeIfAbsent(category, c -> new UnderlyingComboController(model.getContext(), c));
	}

	/** the expiry selector of the filter bar */
	public ExpirySelector getExpiryWrapper() {
		if (expirySelector == null)
			expirySelector = new ExpirySelector(model.getContext());
		return expirySelector;
	}

	/** the issuer list of the bond filter row: choosing an issuer sets it on the window's tabs */
	public IssuerSelector getIssuerWrapper() {
		if (issuerSelector == null)
			issuerSelector = new IssuerSelector(model.getContext().getFilterState(),
				issuer -> model.getContext().getTradeModel().setIssuer(issuer), model.getContext().getTimeoutMillis());
		return issuerSelector;
	}

	/** the plot type combo of the filter bar: choosing a type sets it on the window's tab model */
	public PlotTypeSelector getPlotTypeCombo() {
		if (plotTypeSelector == null)
			plotTypeSelector = PlotTypeSelector.create(model.getContext(), false);
		return plotTypeSelector;
	}

	/** the filter bar's refresh button: the window's tab model reloads its plots */
	public JButton getRefreshButton() {
		if (refreshButton == null) {
			refreshButton = createIconButton(IconRegistry.loadIcon(IconRegistry.REFRESH16_ICON));
			refreshButton.addActionListener(e -> model.getContext().getTradeModel().reload());
		}
		return refreshButton;
	}

	/** the filter bar's reset button: the window's tab model drops its filters */
	public JButton getResetButton() {
		if (resetButton == null) {
			resetButton = createIconButton(IconRegistry.loadIcon(IconRegistry.UNDO_ICON));
			resetButton.addActionListener(e -> model.getContext().getTradeModel().reset());
		}
		return resetButton;
	}

	/** the tab model's names of the filter bar's parts */
	public IssuerSelector getIssuerSelector() {
		return getIssuerWrapper();
	}

	public UnderlyingComboController getUnderlyingSelector(TabCategory category) {
		return getListFor(category);
	}

	public NotIncludedPane getResolvControl() {
		return getNotIncludedPane();
	}

	/** the filter bar beside the plots, with the pane of the positions the report leaves out */
	public FilterPanel getReportModel() {
		if (filterPanel == null)
			filterPanel = new FilterPanel(model);
		return filterPanel;
	}

	/** while the model loads, the filter bar's combos take no input */
	public void setLoading(boolean loading) {
		for (JComboBox<?> combo : combos)
			if (combo != null)
				combo.setEnabled(!loading);
	}

	// *** accessors of the listeners ***

	static JComboBox<?> getFirstCombo(ComponentFactory factory) {
		return factory.combos[0];
	}

	static JComboBox<?> getSecondCombo(ComponentFactory factory) {
		return factory.combos[1];
	}

	static JComboBox<?> getThirdCombo(ComponentFactory factory) {
		return factory.combos[2];
	}

	static JComboBox<?> getFourthCombo(ComponentFactory factory) {
		return factory.combos[3];
	}

	static JComboBox<?> getFifthCombo(ComponentFactory factory) {
		return factory.combos[4];
	}

	static JComboBox<?> getFilterPopup(ComponentFactory factory) {
		return getFirstCombo(factory);
	}

	static JComboBox<?> getListPopup(ComponentFactory factory) {
		return getSecondCombo(factory);
	}

	static JComboBox<?> getSearchPopup(ComponentFactory factory) {
		return getThirdCombo(factory);
	}

	static JComboBox<?> getTextPopup(ComponentFactory factory) {
		return getFourthCombo(factory);
	}

	static JComboBox<?> getPopupComponent(ComponentFactory factory) {
		return getFifthCombo(factory);
	}

	/** a closed popup gives the focus back to the window's table */
	static void onPopupHidden(ComponentFactory factory) {
		Component table = factory.model.getPivotTable();
		if (table != null)
			table.requestFocusInWindow();
	}

	static OlapModel activeModel(ComponentFactory factory) {
		return factory.model;
	}
}
