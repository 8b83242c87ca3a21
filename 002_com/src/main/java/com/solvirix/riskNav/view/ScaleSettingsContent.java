/*
 * Builds a modal settings dialog where the user picks, per OLAP risk measure, a display scale and
 * a number of decimal digits, plus one notional value format. The constructor lays out four
 * vertical tabs of rows, each row holding a label and up to two combo boxes that start at the
 * values in the report's MeasureFormatSettings. Combo changes go through shared listeners into
 * pending maps held here. On OK, applySettings copies those pending values into the settings and
 * refreshes the report. Font changes re-measure labels, repack the dialog and then adjust its
 * width on a later event-queue pass.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.ib.jolt.gui.components.NGapBorder;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.SchemaProcessor.DecimalFormats;
import com.solvirix.riskNav.mondrian.NotionalValueFormat;
import com.solvirix.riskNav.mondrian.SchemaProcessor.Scale;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PanelFactory;
import com.solvirix.riskNav.util.PositionInsertPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import riskenv.Directory;
import riskenv.FontChangeListenerIf;

/**
 * Setup dialog for number formatting in OLAP measures.
 */
public class ScaleSettingsContent extends BasicDialogContent<ScaleSettingsContent> implements FontChangeListenerIf {

	/**
	 * Tab and header texts are looked up once, when the class is loaded, so a later change of
	 * message texts does not reach them.
	 */
	private static final String bondMeasuresTitle = Messages.getText("ScaleDialog.BondMeasures");
	private static final String valueMeasuresTitle = Messages.getText("ScaleDialog.ValueMeasures");
	private static final String contractRiskTitle = Messages.getText("ScaleDialog.ContractRisk");
	private static final String positionRiskTitle = Messages.getText("ScaleDialog.PositionRisk");
	private static final String decimalDigitsLabel = Messages.getText("DecimalDigits");
	private static final String scaleTitleLabel = Messages.getText("ScaleDialog.ScaleTitle");

	private final OlapModel olapModel;
	/**
	 * Every label and combo created for the rows, kept so that updateFonts can apply the current
	 * font to them in one call; rows without a scale or digits combo add null here.
	 */
	private final List<Component> components = new ArrayList<>(128);
	/**
	 * One titled border per tab, filled in tab order by createTab; the array has room for exactly
	 * four tabs, so a fifth createTab call would throw ArrayIndexOutOfBoundsException.
	 */
	private final TitledBorder[] borders = new TitledBorder[4];
	private int borderCount = 0;
	
	/**
	 * Widest tab title plus 2 pixels; stays at this default until measureLabelWidths runs during a
	 * font update.
	 */
	private int labelWidth = 100;
	/**
	 * Label height plus 4 pixels, measured along with labelWidth.
	 */
	private int rowHeight = 16;

	/**
	 * Pending digit choices keyed by measure, empty until the user changes a digits combo; EnumMap
	 * iterates in enum declaration order, so applySettings writes them in that order.
	 */
	private final Map<RiskMeasure, DecimalFormats> decimalFormats = new EnumMap<RiskMeasure, DecimalFormats>(RiskMeasure.class);

	/**
	 * Pending scale choices, filled the same way as decimalFormats.
	 */
	private final Map<RiskMeasure, Scale> scales = new EnumMap<RiskMeasure, Scale>(RiskMeasure.class);

	/**
	 * Pending notional value format; null means the user has not touched a notional combo, so
	 * applySettings leaves the stored format as it is.
	 */
	private NotionalValueFormat notionalFormat = null;
	/**
	 * All tabs sit in this panel inside the scroll pane, so a tall font can be scrolled instead of
	 * pushing the dialog off screen.
	 */
	JPanel contentPanel = new JPanel(new BorderLayout());
	JScrollPane scrollPane = new JScrollPane(contentPanel);
	/**
	 * One listener of each kind serves every combo of that kind; createCombo puts the measure's
	 * name in each combo's action command so the event carries which measure changed.
	 */
	private final ActionListener scaleListener = new ScaleChangeListener(this);
	private final ActionListener digitsListener = new DecimalFormatListener(this);
	private final ActionListener notionalListener = new NotionalFormatListener(this);

	/** Titles of the settings tabs, in tab order. */
	private static final String[] tabTitles = new String[] { positionRiskTitle, contractRiskTitle, valueMeasuresTitle,
			bondMeasuresTitle };

	/**
	 * @param olapModel
	 * @return the scaling dialog
	 */
	public static BasicDialog<ScaleSettingsContent> createDialog(OlapModel olapModel) {
		// OK runs onConfirm, which applies the pending settings and then disposes the dialog;
		// Cancel only disposes, so pending choices are dropped.
		ScaleSettingsContent cont = new ScaleSettingsContent(olapModel);
		BasicDialog<ScaleSettingsContent> dlg = DialogFactory
				.createDialogBuilder(cont, "ScaleDialog.ScalingSettings", null, e -> onConfirm(cont, e))
				.cancelButtonWithDispose().onPackDoNothig().setModal()
				.build(Directory.getInstance().getIaAdapter().getTopmostWindow());
		// Resizable at first; adjustDialogWidth may later turn this off once the layout is known.
		dlg.setResizable(true);
		dlg.setAlwaysOnTop(true);

		// Fixed component names let the dialog, its buttons and its combos be found by name.
		dlg.setName("RN-ScaleDialog");
		dlg.getOKButton().setName("RN-ScaleOK");
		dlg.getCancelButton().setName("RN-ScaleCancel");
		// Focus starts on OK, so pressing Enter with no changes closes the dialog without writing
		// anything.
		dlg.setFirstFocusableComponent(dlg.getOKButton());
		return dlg;
	}

	/**
	 * @param olapModel
	 * @throws HeadlessException
	 */
	public ScaleSettingsContent(OlapModel olapModel) throws HeadlessException {
		super(MenuItemFactory.DIALOG, new BorderLayout());

		this.olapModel = olapModel;

		// Tabs sit on the left edge, stacked vertically, in the order of tabTitles.
		JTabbedPane tabs = new JTabbedPane(SwingConstants.LEFT);
		tabs.setName("RN-Scale-Tabs");
		tabs.setUI(new CustomTabbedPaneUI(this));

		// Captions that depend on the portfolio; only some rows take their text from this map, the
		// others use the measure's own caption.
		Map<RiskMeasure, String> values = MeasureRegistry.getMeasureTexts(olapModel.getPortfolio(),
				RiskMeasure.RiskMeasureTextAccessor.CAPTION);
		// All four boxes read their starting values from the same settings object that
		// applySettings later writes to.
		Box positionRiskBox = createPositionRiskBox(olapModel.getReportModel().getScaleRegistry(), values);
		Box contractRiskBox = createContractRiskBox(olapModel.getReportModel().getScaleRegistry());
		Box valueBox = createValueBox(olapModel.getReportModel().getScaleRegistry(), values);
		Box bondBox = createBondBox(olapModel.getReportModel().getScaleRegistry());
		// Each createTab call stores one border into borders, so these four calls fill that array
		// completely before updateFonts loops over it.
		tabs.addTab(positionRiskTitle, createTab(positionRiskTitle, positionRiskBox));
		tabs.addTab(contractRiskTitle, createTab(contractRiskTitle, contractRiskBox));
		tabs.addTab(valueMeasuresTitle, createTab(valueMeasuresTitle, valueBox));
		tabs.addTab(bondMeasuresTitle, createTab(bondMeasuresTitle, bondBox));

		contentPanel.add(tabs, BorderLayout.CENTER);

		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Settings are written before the dispose, so the refresh they trigger runs while the dialog
	 * still exists.
	 */
	private void applyAndClose() {
		applySettings();
		getDialog().dispose();
	}

	@Override
	public void updateFonts() {
		// Steps run in order: fonts are set first, then labels are measured with the new font,
		// then sizes are reset and the dialog is packed from them.
		updateFontsDeeply();
		// A throwaway label carries the new font only to measure text in measureLabelWidths.
		JLabel label = new JLabel();
		label.setFont(getFont());

		getFontType().applyFont(components);
		// Loops over all four slots, which assumes the constructor has already created all four
		// tabs.
		for (TitledBorder titledBorder : borders) {
			titledBorder.setTitleFont(getFont());
		}
		measureLabelWidths(label);
		ConfigurableFontsIf.updateIfApplicable(JoltGuiTools.findAllComponentsByType(contentPanel, FontAwareComboBox.class));
		Dimension preferredSize = JoltGuiTools.resetPreferredSize(contentPanel);
		scrollPane.setPreferredSize(preferredSize);
		JoltGuiTools.packAndLocateDialog(getDialog(), false, 0);
		// Width is fixed on a later event-queue pass, after the pack has settled whether the
		// vertical scroll bar shows.
		SwingUtilities.invokeLater(this::adjustDialogWidth);
	}

	@Override
	public void onFontChanged(Font font) {
		updateFonts();
	}

	/** Closes the dialog holding this content. */
	public void dispose() {
		getDialog().dispose();
	}

	/**
	 * Finds the widest tab title in the label's current font. Example: titles measuring 80, 95,
	 * 110 and 90 pixels give labelWidth 112; rowHeight comes from the last title set, plus 4.
	 */
	private void measureLabelWidths(JLabel label) {
		int result = 0;
		for (String item : tabTitles) {
			label.setText(item);
			int width = label.getPreferredSize().width;
			result = width > result ? width : result;
		}
		labelWidth = result + 2;
		rowHeight = label.getPreferredSize().height + 4;
	}

	/**
	 * Applies user's settings for all number formats
	 */
	private void applySettings() {
		// Nothing is written, refreshed or recalculated when the user changed no combo.
		if (notionalFormat != null || !this.decimalFormats.isEmpty() || !this.scales.isEmpty()) {
			MeasureFormatSettings settings = olapModel.getReportModel().getScaleRegistry();
			if (notionalFormat != null) {
				settings.setNotionalValueFormat(notionalFormat);
			}

			if (decimalFormats.size() > 0) {
				for (Map.Entry<RiskMeasure, DecimalFormats> entry : decimalFormats.entrySet()) {
					settings.setDecimalFormats(entry.getKey(), entry.getValue());
					// Only the Up margin rows and ValueInBase appear in the dialog, so their
					// choice is copied to the paired measures, keeping each pair and the Short and
					// Long variants formatted alike.
					if (entry.getKey() == RiskMeasure.MarginSensInitialUp) {
						settings.setDecimalFormats(RiskMeasure.MarginSensInitialDown, entry.getValue());
					} else if (entry.getKey() == RiskMeasure.MarginSensMaintenanceUp) {
						settings.setDecimalFormats(RiskMeasure.MarginSensMaintenanceDown, entry.getValue());
					} else if (entry.getKey() == RiskMeasure.ValueInBase) {
						settings.setDecimalFormats(RiskMeasure.ValueInBaseShort, entry.getValue());
						settings.setDecimalFormats(RiskMeasure.ValueInBaseLong, entry.getValue());
					}
				}
			}

			// Scales follow the same pairing rule as decimal formats.
			if (this.scales.size() > 0) {
				for (Map.Entry<RiskMeasure, Scale> entry : scales.entrySet()) {
					settings.setScale(entry.getKey(), entry.getValue());
					// Set the same value for every row in the series
					if (entry.getKey() == RiskMeasure.MarginSensInitialUp) {
						settings.setScale(RiskMeasure.MarginSensInitialDown, entry.getValue());
					} else if (entry.getKey() == RiskMeasure.MarginSensMaintenanceUp) {
						settings.setScale(RiskMeasure.MarginSensMaintenanceDown, entry.getValue());
					} else if (entry.getKey() == RiskMeasure.ValueInBase) {
						settings.setScale(RiskMeasure.ValueInBaseShort, entry.getValue());
						settings.setScale(RiskMeasure.ValueInBaseLong, entry.getValue());
					}
				}
			}
			olapModel.getReportModel().refreshMeasureRows(); // the headers' scale suffixes
			// The pivot table refresh runs after the measure rows are rebuilt, so it shows the new
			// suffixes and formats.
			olapModel.getPivotTable().refresh();

			final RiskNavContext session = olapModel.getContext();
			// A context that is not a RiskNavFrame only gets the measure refresh above;
			// recalculation and the delayed position panel refresh need the connected risk engine.
			if (!(session instanceof RiskNavFrame)) {
				return;
			}
			((RiskNavFrame) session).getOlapModel().recalculate();
			PositionInsertPanel positionPanel = this.olapModel.getContext().getPositionInsertPanel();
			// Position panel refresh is queued to run after the context's refresh delay, not at
			// once.
			Messages.runLater(new RefreshRunnable(this, positionPanel), session.getRefreshDelay().longValue());
		}
	}

	/**
	 * @param settings
	 * @param values
	 * @return
	 */
	private Box createPositionRiskBox(MeasureFormatSettings settings, Map<RiskMeasure, String> values) {
		// Two side-by-side grids: a one-column label grid and a two-column combo grid; rows line
		// up only because each row adds one label cell and exactly two combo cells.
		Box labelsAndValuesBox = Box.createHorizontalBox();
		JPanel labels = new JPanel(new GridLayout(0, 1, 0, 0));
		JPanel valuesPanel = new JPanel(new GridLayout(0, 2, 0, 0));
		labelsAndValuesBox.add(labels);
		labelsAndValuesBox.add(valuesPanel);
		addHeaders(labels, valuesPanel);
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.WeightedBeta, RiskMeasure.WeightedBeta.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.AverageBeta, RiskMeasure.AverageBeta.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.BetaWeightedDelta,
				values.get(RiskMeasure.BetaWeightedDelta));
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.BetaDelta, RiskMeasure.BetaDelta.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.BetaWeightedDeltaDollars,
				values.get(RiskMeasure.BetaWeightedDeltaDollars));
		// Percentage rows pass true, false: they get a digits combo but no scale combo, and an
		// empty cell takes the scale slot.
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.BetaWeightedDeltaDollarsPerc,
				values.get(RiskMeasure.BetaWeightedDeltaDollarsPerc), true, false);
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.BetaDeltaDollars,
				RiskMeasure.BetaDeltaDollars.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.BetaDeltaDollarsPerc,
				values.get(RiskMeasure.BetaDeltaDollarsPerc), true, false);
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.Delta, RiskMeasure.Delta.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.DeltaDollars, RiskMeasure.DeltaDollars.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.DeltaDollarsPerc,
				values.get(RiskMeasure.DeltaDollarsPerc), true, false);
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.FuturesDelta,
				RiskMeasure.FuturesDelta.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.Gamma, RiskMeasure.Gamma.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.GammaDollars, RiskMeasure.GammaDollars.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.Vega, RiskMeasure.Vega.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.VegaAdj1, RiskMeasure.VegaAdj1.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.VegaAdj2, RiskMeasure.VegaAdj2.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.Theta, RiskMeasure.Theta.getCaption());		
		
		return labelsAndValuesBox;
	}

	/**
	 * @param settings
	 * @return
	 */
	private Box createContractRiskBox(MeasureFormatSettings settings) {
		Box labelsAndValuesBox = Box.createHorizontalBox();
		// Named box, unlike the other tabs' boxes.
		labelsAndValuesBox.setName("RN-PerContractRiskBox");
		JPanel labels = new JPanel(new GridLayout(0, 1, 0, 0));
		JPanel valuesPanel = new JPanel(new GridLayout(0, 2, 0, 0));
		labelsAndValuesBox.add(labels);
		labelsAndValuesBox.add(valuesPanel);
		addHeaders(labels, valuesPanel);
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.PerContractBeta, RiskMeasure.PerContractBeta.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.Correlation, RiskMeasure.Correlation.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.PerContractDelta, RiskMeasure.PerContractDelta.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.PerContractGamma, RiskMeasure.PerContractGamma.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.PerContractVega, RiskMeasure.PerContractVega.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.PerContractTheta, RiskMeasure.PerContractTheta.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.ImpliedVolatility,
				RiskMeasure.ImpliedVolatility.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.ImpliedVolatilityChangePerc,
				RiskMeasure.ImpliedVolatilityChangePerc.getCaption(), true, false);
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.HistoricalVolatility,
				RiskMeasure.HistoricalVolatility.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.HistoricalVolatilityChangePerc,
				RiskMeasure.HistoricalVolatilityChangePerc.getCaption(), true, false);
		// This row is added only when the measure is allowed, a check addMeasureRow repeats on its
		// own.
		if (RiskMeasure.AvgWeeklyVolumeWithoutIB.isAllowed()) {
			addMeasureRow(settings, labels, valuesPanel, RiskMeasure.AvgWeeklyVolumeWithoutIB,
					RiskMeasure.AvgWeeklyVolumeWithoutIB.getCaption(), true, true);
		}
		return labelsAndValuesBox;
	}

	/**
	 * @param settings
	 * @param values
	 * @return the created group box
	 */
	private Box createValueBox(MeasureFormatSettings settings, Map<RiskMeasure, String> values) {
		Box labelsAndValuesBox = Box.createHorizontalBox();
		JPanel labels = new JPanel(new GridLayout(0, 1, 0, 0));
		JPanel valuesPanel = new JPanel(new GridLayout(0, 2, 0, 0));
		labelsAndValuesBox.add(labels);
		labelsAndValuesBox.add(valuesPanel);
		addHeaders(labels, valuesPanel);
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.Value, RiskMeasure.Value.getCaption());
		// ValueInBase also drives ValueInBaseShort and ValueInBaseLong when settings are applied.
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.ValueInBase, values.get(RiskMeasure.ValueInBase));
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.ValuePerc, values.get(RiskMeasure.ValuePerc), true,
				false);
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.MarginSensValueChangeBuy,
				RiskMeasure.MarginSensValueChangeBuy.getCaption());
		// The Up row stands for its Down pair too; applySettings copies its values across.
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.MarginSensMaintenanceUp,
				RiskMeasure.MarginSensMaintenanceUp.getCaption(), true, true);
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.MarginSensInitialUp,
				RiskMeasure.MarginSensInitialUp.getCaption(), true, true);

		// These rows use message texts instead of the measure caption; Var's row covers both VaR
		// and ES.
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.PnL, Messages.getText("PnL"));

		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.PnLPerc, Messages.getText("PnLPerc"), true, false);

		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.Var, Messages.getText("ScaleDialog.VaRAndES"));

		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.VarPriceChangePerc,
				RiskMeasure.VarPriceChangePerc.getCaption(), true, false);
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.VarExchRateChangePerc,
				RiskMeasure.VarExchRateChangePerc.getCaption(), true, false);

		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.VarValueChangePerc,
				RiskMeasure.VarValueChangePerc.getCaption(), true, false);

		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.AvgCost, RiskMeasure.AvgCost.getCaption());

		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.MarginRate, RiskMeasure.MarginRate.getCaption(), true,
				false);
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.DaysToLiquidate,
				RiskMeasure.DaysToLiquidate.getCaption(), true, true);
		if (RiskMeasure.AdjustedDaysToLiquidate.isAllowed()) {
			addMeasureRow(settings, labels, valuesPanel, RiskMeasure.AdjustedDaysToLiquidate,
					RiskMeasure.AdjustedDaysToLiquidate.getCaption(), true, true);
		}
		// Price is the only measure whose digits combo keeps the DEFAULT entry.
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.Price, RiskMeasure.Price.getCaption(), true, false);
		
		return labelsAndValuesBox;
	}

	/**
	 * @param settings
	 * @return the created group box
	 */
	private Box createBondBox(MeasureFormatSettings settings) {
		Box labelsAndValuesBox = Box.createHorizontalBox();
		JPanel labels = new JPanel(new GridLayout(0, 1, 0, 0));
		JPanel valuesPanel = new JPanel(new GridLayout(0, 2, 0, 0));
		labelsAndValuesBox.add(labels);
		labelsAndValuesBox.add(valuesPanel);
		addHeaders(labels, valuesPanel);
		// Hedge10yr's digits column shows the notional value format instead of decimal digits.
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.Duration, RiskMeasure.Duration.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.Convexity, RiskMeasure.Convexity.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.Dv01, RiskMeasure.Dv01.getCaption());
		addMeasureRow(settings, labels, valuesPanel, RiskMeasure.Hedge10yr, RiskMeasure.Hedge10yr.getCaption());

		return labelsAndValuesBox;
	}

	/**
	 * @param settings    measure settings that correspond to a gruop box we
	 *                    create
	 * @param labels      panel which should contain labels
	 * @param valuesPanel panel to contain value fields
	 * @param measure     measure to add
	 * @param title       measure title
	 */
	private void addMeasureRow(MeasureFormatSettings settings, JPanel labels, JPanel valuesPanel, RiskMeasure measure,
			String title) {
		// Shows both the scale and the digits combo.
		addMeasureRow(settings, labels, valuesPanel, measure, title, true, true);
	}

	/**
	 * @param settings             measure settings that correspond to a gruop box
	 *                             we create
	 * @param labels               panel which should contain labels
	 * @param valuesPanel          panel to contain value fields
	 * @param measure              measure to add
	 * @param title                measure title
	 * @param enableDecimalFormats whether a digits combo is shown
	 * @param enableScale          whether a scale combo is shown
	 */
	private void addMeasureRow(MeasureFormatSettings settings, JPanel labels, JPanel valuesPanel, RiskMeasure measure,
			String title, boolean enableDecimalFormats, boolean enableScale) {
		// A measure that is not allowed adds no label and no cells, so the two grids stay aligned.
		if (!measure.isAllowed()) {
			return;
		}
		// Label text may come from the caption map, so the label reads whatever that map holds for
		// the measure.
		addLabel(labels, title, true);
		FontAwareComboBox<Scale> scaleCombo = null;
		if (enableScale) {
			scaleCombo = createCombo("Scale", measure, Scale.values());
			Scale currentScale = settings.getScale(measure);
			// Selection is set before the listener is attached, so the starting value is not
			// recorded as a pending change.
			scaleCombo.setSelectedItem(currentScale);
			scaleCombo.addActionListener(scaleListener);
		}

		FontAwareComboBox<?> valueCombo = null;
		if (enableDecimalFormats) {
			// Hedge10yr's digits combo edits the single notional format shared by the report, not
			// a per-measure decimal format.
			if (measure != RiskMeasure.Hedge10yr) {
				DecimalFormats[] items = DecimalFormats.values();
				// DEFAULT is dropped from a copy of the enum values for every measure except
				// Price; the enum array itself is left unchanged.
				if (measure != RiskMeasure.Price) {
					List<DecimalFormats> list = new ArrayList<DecimalFormats>(Arrays.asList(items));
					list.remove(DecimalFormats.DEFAULT);
					items = list.toArray(new DecimalFormats[0]);
				}
				FontAwareComboBox<DecimalFormats> combo = createCombo("Digits", measure, items);
				DecimalFormats currentItem = settings.getDecimalFormats(measure);
				combo.setSelectedItem(currentItem);
				combo.addActionListener(digitsListener);
				valueCombo = combo;
			} else {
				FontAwareComboBox<NotionalValueFormat> combo = createCombo("Digits", measure,
						NotionalValueFormat.values());
				NotionalValueFormat currentItem = settings.getNotionalValueFormat();
				combo.setSelectedItem(currentItem);
				combo.addActionListener(notionalListener);
				valueCombo = combo;

			}
		}

		// Both cells are always added, with an empty panel standing in for a missing combo, so the
		// two-column grid keeps exactly two cells per row in scale-then-digits order, matching the
		// headers.
		valuesPanel.add(wrapComponent(scaleCombo));
		valuesPanel.add(wrapComponent(valueCombo));
		// Null combos are added too, keeping the list one entry per cell.
		components.add(scaleCombo);
		components.add(valueCombo);
	}

	/**
	 * @param <E>
	 * @param suffix
	 * @param measure
	 * @param values
	 * @return
	 */
	private static <E> FontAwareComboBox<E> createCombo(String suffix, RiskMeasure measure, E[] values) {
		// Generic over the item type, so one method builds scale, digits and notional combos
		// alike.
		FontAwareComboBox<E> combo = DialogFactory.createComboBox(values);
		// The popup row count equals the item count, so all items show without scrolling the
		// popup.
		combo.putClientProperty("ComboboxMaxPopupRowCount", values.length);
		// Shared listeners read the measure from the action command; a combo for Delta carries
		// "Delta" and is named "RN-Scale-Delta-Combo" or "RN-Digits-Delta-Combo".
		combo.setActionCommand(measure.name());
		combo.setPreferredSize(new Dimension(100, 24));
		combo.setName("RN-" + suffix + "-" + measure.name() + "-Combo");
		return combo;
	}

	/**
	 * 
	 * @param labels
	 * @param title
	 * @param firstLabel
	 */
	private void addLabel(JPanel labels, String title, boolean firstLabel) {
		// Header and row labels go into components so that font updates reach them as well.
		JLabel label = new JLabel(title);
		components.add(label);
		JPanel innerPanel = wrapComponent(label);
		if (firstLabel) {
			// Re-adding the label under the new BorderLayout registers the CENTER constraint;
			// Swing removes a component from its current parent before adding it, so the label is
			// not doubled.
			innerPanel.setLayout(new BorderLayout());
			innerPanel.add(label, BorderLayout.CENTER);
			label.setVerticalAlignment(SwingConstants.CENTER);
		} else {
			innerPanel.setLayout(new BorderLayout());
			innerPanel.add(label, BorderLayout.CENTER);
			label.setVerticalAlignment(SwingConstants.CENTER);
			label.setHorizontalAlignment(SwingConstants.CENTER);
		}
		labels.add(innerPanel);
	}

	/**
	 * Adds the header labels above the label and combo columns
	 * 
	 * @param labels
	 * @param valuesPanel
	 */
	private void addHeaders(JPanel labels, JPanel valuesPanel) {
		// A blank cell in the label column sits above the measure labels, level with the two
		// header cells of the combo column.
		addLabel(labels, "", false);
		addLabel(valuesPanel, scaleTitleLabel, false);
		addLabel(valuesPanel, decimalDigitsLabel, false);
	}

	/**
	 * @param title
	 * @param box
	 * @return
	 */
	private JPanel createTab(String title, Box box) {
		JPanel tabContent = new JPanel(new BorderLayout());
		// NORTH keeps the rows at their preferred height instead of stretching them to fill a tall
		// tab.
		tabContent.add(box, BorderLayout.NORTH);
		final TitledBorder titledBorder = BorderFactory.createTitledBorder(title);
		// Border is stored at the current count before the counter moves on, so slot order matches
		// tab order.
		borders[borderCount] = titledBorder;
		tabContent.setBorder(new CompoundBorder(new NGapBorder(getFont(), 0, .75, 0, 0),
				new CompoundBorder(titledBorder, new EmptyBorder(5, 5, 5, 5))));
		borderCount++;
		return tabContent;
	}

	/**
	 * A null component yields an empty panel, used as a placeholder cell in the grid.
	 */
	private static JPanel wrapComponent(final JComponent scaleCombo) {
		final JPanel innerPanel = PanelFactory.createPanel(1, 1);
		if (scaleCombo != null) {
			innerPanel.add(scaleCombo);
		}
		return innerPanel;
	}

	private void adjustDialogWidth() {
		// When the vertical scroll bar shows, the dialog is widened by its width so it does not
		// cover the combo column.
		if (scrollPane.getVerticalScrollBar().isVisible()) {
			Dimension dims = getDialog().getSize();
			dims.width += scrollPane.getVerticalScrollBar().getPreferredSize().width;
			getDialog().setSize(dims);
		} else {
			// Otherwise the packed size already fits all rows and resizing is switched off;
			// nothing here turns it back on.
			getDialog().setResizable(false);
		}
	}

	/**
	 * @param content
	 * @param e
	 */
	private static void onConfirm(ScaleSettingsContent content, ActionEvent e) {
		content.applyAndClose();
	}

	/**
	 * For listeners
	 */
	static Map getScales(ScaleSettingsContent scaleSettingsContent) {
		// Lets the listener classes record pending scale choices straight into this map.
		return scaleSettingsContent.scales;
	}

	/**
	 * For listeners
	 */
	static Map getDecimalFormats(ScaleSettingsContent scaleSettingsContent) {
		// Returns the same map as getDecimalFormatMap.
		return scaleSettingsContent.decimalFormats;
	}

	static Map getDecimalFormatMap(ScaleSettingsContent scaleSettingsContent) {
		return scaleSettingsContent.decimalFormats;
	}

	/**
	 * Runs applySettings from outside the class; the pending maps are not cleared, so each call
	 * writes all pending values again.
	 */
	static void applyScaleSettingsTo(ScaleSettingsContent scaleSettingsContent) {
		scaleSettingsContent.applySettings();
	}

	/**
	 * Stores the pending notional format and returns the same value.
	 */
	static NotionalValueFormat setNotionalFormat(ScaleSettingsContent scaleSettingsContent,
			NotionalValueFormat selectedItem) {
		scaleSettingsContent.notionalFormat = selectedItem;
		return selectedItem;
	}

	/**
	 * Widest tab title plus 2, or 100 before the first font update; getRowHeight below likewise
	 * returns 16 until then.
	 */
	static int getLabelWidth(ScaleSettingsContent scaleSettingsContent) {
		return scaleSettingsContent.labelWidth;
	}

	static int getRowHeight(ScaleSettingsContent scaleSettingsContent) {
		return scaleSettingsContent.rowHeight;
	}
}
