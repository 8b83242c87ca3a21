/*
 * Lets the user pick a beta calculation scenario (default, horizon or date interval) and a
 * frequency, and converts between those choices and a BetaScenarioSelection. Scenario radio
 * buttons switch a CardLayout whose cards are keyed by each button's name, which is its message
 * key. A frequency change pushes a day count into both the horizon and the interval panels.
 * toConfig reads the current choices out; setConfig loads a selection back in.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.manualbeta.BetaScenarioGuiConfig.Frequency;
import com.solvirix.riskNav.view.manualbeta.BetaScenarioGuiConfig.ScenarioType;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import riskenv.Directory;
import riskenv.ia.GuiToolsIf;

/**
 * 계산 매개 변수 편집 구성 요소
 */
public class BetaScenarioConfigPanel extends FontTypePanel
{
	private final JPanel scenarioButtonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
	private final JPanel frequencyPanel = new JPanel();
	private static final String HORIZON_TITLE = Messages.getMessage("BetaCalculation.Horizon");
	private static final String FREQUENCY_TITLE = Messages.getMessage("BetaCalculation.Frequency");
	private final JLabel defaultExplanation = new JLabel(DialogFactory.translate("BetaCalculation.DefaultScenarioExplanation"));
	private JComponent cardPanel;
	private CardLayout cardLayout;
	private BetaDateRangePanel intervalPanel;
	private HorizonPanel horizonPanel;
	private ScenarioType scenarioType = ScenarioType.DEFAULT;
	/**
	 * setFrequency compares against this value to skip repeat updates.
	 */
	private Frequency frequency = BetaScenarioSelection.DEFAULT_FREQUENCY;
	private Map<Frequency, JRadioButton> frequencyButtons = new EnumMap<>(Frequency.class);
	private Map<ScenarioType, JRadioButton> scenarioButtons = new EnumMap<>(ScenarioType.class);
	/**
	 * Multiplier applied to Frequency.getDays() in getPeriodDays.
	 */
	private static final int DAYS_PER_UNIT = 30;


	/**
	 * Beta Calculation 대화 패널 생성
	 */
	public BetaScenarioConfigPanel()
	{
		super(MenuItemFactory.FONT_TYPE, null);
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		GuiToolsIf guiTools = Directory.getInstance().getIaAdapter().getGuiTools();
		// Scenario Panel 설정
		scenarioButtonsPanel.setBorder(guiTools.createSmartLineBorder(HORIZON_TITLE));
		ButtonGroup group = new ButtonGroup();
		// The buttons must exist before the cards are added below, because each card's key is read
		// from the stored button's name.
		scenarioButtonsPanel.add(createScenarioButton("BetaCalculation.DefaultScenario", ScenarioType.DEFAULT, group));
		scenarioButtonsPanel.add(createScenarioButton("BetaCalculation.HorizonScenario", ScenarioType.HORIZON, group));
		scenarioButtonsPanel.add(createScenarioButton("BetaCalculation.DateIntervalScenario", ScenarioType.DATE_INTERVAL, group));
		this.add(scenarioButtonsPanel);
		// `Default Scenario'의 설명을 원시 패널에 배치합니다.
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setName("RN-ManualBeta-DefaultScenario");
		panel.add(defaultExplanation);
		// 다른 패널 설정해야 함
		intervalPanel = new BetaDateRangePanel();
		horizonPanel = new HorizonPanel(MenuItemFactory.FONT_TYPE);
		cardPanel.add(panel, scenarioButtons.get(ScenarioType.DEFAULT).getName());
		cardPanel.add(intervalPanel, scenarioButtons.get(ScenarioType.DATE_INTERVAL).getName());
		cardPanel.add(horizonPanel, scenarioButtons.get(ScenarioType.HORIZON).getName());
		this.add(cardPanel);
		// scenarioType starts as DEFAULT, so the default card is shown and its button selected.
		JRadioButton selectedButton = scenarioButtons.get(scenarioType);
		cardLayout.show(cardPanel, selectedButton.getName());
		selectedButton.setSelected(true);
		// Frequency Panel 설정
		frequencyPanel.setBorder(guiTools.createSmartLineBorder(FREQUENCY_TITLE));
		ButtonGroup buttonGroup = new ButtonGroup();
		frequencyPanel.add(createFrequencyButton("BetaCalculation.Frequency.Daily", Frequency.DAILY, buttonGroup));
		frequencyPanel.add(createFrequencyButton("BetaCalculation.Frequency.Weekly", Frequency.WEEKLY, buttonGroup));
		frequencyPanel.add(createFrequencyButton("BetaCalculation.Frequency.Monthly", Frequency.MONTHLY, buttonGroup));
		this.add(frequencyPanel);
		// 불투명하지 않습니다.
		JoltGuiTools.setTransparent(this, scenarioButtonsPanel, cardPanel, panel, frequencyPanel);
	}

	@Override
	public void updateFonts()
	{
		// Fonts are updated deeply, then the horizon panel explicitly, and the preferred sizes of
		// the two button panels are reset after the change.
		updateFontsDeeply();
		ConfigurableFontsIf.update(horizonPanel);
		JoltGuiTools.resetPreferredSize(scenarioButtonsPanel);
		JoltGuiTools.resetPreferredSize(frequencyPanel);
	}

	public BetaScenarioSelection toConfig()
	{
		BetaScenarioSelection config;
		switch (scenarioType)
		{
			case DEFAULT:
				config = new BetaScenarioSelection();
				break;
			case DATE_INTERVAL:
				config = intervalPanel.buildConfig();
				break;
			case HORIZON:
				config = horizonPanel.getConfig();
				break;
			default:
				config = new BetaScenarioSelection();
		}
		// The frequency param is set on whichever selection the scenario produced; a null
		// frequency gives a null param.
		config.setFrequencyParam(frequency == null ? null : frequency.getParam());
		return config;
	}

	public void setConfig(BetaScenarioSelection config)
	{
		ScenarioType type = config.getScenarioType();
		// showScenario only swaps the card; the matching radio button is selected at the end.
		showScenario(type);
		// frequency first: a change resets the day counts of both panels, and the settings
		// loaded below must stand over that reset
		Frequency fValue = Frequency.parse(config.getFrequencyParam());
		frequencyButtons.get(fValue).setSelected(true);
		setFrequency(fValue);
		switch (type)
		{
			case DATE_INTERVAL:
				intervalPanel.applyConfig(config);
				break;
			case HORIZON:
				horizonPanel.setConfig(config);
				break;
			default:
				break;
		}
		scenarioButtons.get(type).setSelected(true);
	}

	@SuppressWarnings("synthetic-access")
	private void setFrequency(Frequency value)
	{
		// An equal frequency returns early, so the day counts in both panels are reset only on a
		// real change.
		if (frequency == value)
			return;
		// For example, a frequency whose getDays() is 2 yields 60 days for both panels.
		int days = getPeriodDays(value);
		frequency = value;
		horizonPanel.setHorizonDays(days);
		intervalPanel.setTargetDays(days);
	}

	private void showScenario(ScenarioType type)
	{
		// The same type returns early; otherwise the card keyed by that type's button name is
		// shown.
		if (scenarioType == type)
			return;
		scenarioType = type;
		cardLayout.show(cardPanel, scenarioButtons.get(type).getName());
	}

	private JRadioButton createFrequencyButton(String textKey, Frequency value, ButtonGroup buttonGroup)
	{
		JRadioButton b = MenuItemFactory.createRadioButton(new FrequencyAction(this, Messages.getMessage(textKey), value));
		b.setOpaque(false);
		frequencyButtons.put(value, b);
		buttonGroup.add(b);
		return b;
	}

	@SuppressWarnings("synthetic-access")
	private JRadioButton createScenarioButton(String textKey, ScenarioType type, ButtonGroup buttonGroup)
	{
		JRadioButton b = MenuItemFactory.createRadioButton(new ScenarioTypeAction(this, Messages.getMessage(textKey), type));
		b.setOpaque(false);
		scenarioButtons.put(type, b);
		// The message key doubles as the component name, which the constructor and showScenario
		// use as the card key.
		b.setName(textKey);
		buttonGroup.add(b);
		return b;
	}

	private static int getPeriodDays(Frequency f)
	{
		// A null frequency uses the default's day count, though setFrequency still stores null as
		// the current frequency.
		if (null == f)
		{
			f = BetaScenarioSelection.DEFAULT_FREQUENCY;
		}
		return f.getDays() * DAYS_PER_UNIT;
	}

	/**
	 * Static bridges for code in this package that holds an instance.
	 */
	static void setFrequencyOf(BetaScenarioConfigPanel instance, Frequency value) { instance.setFrequency(value); }
	static void showScenarioOf(BetaScenarioConfigPanel instance, ScenarioType type) { instance.showScenario(type); }
}
