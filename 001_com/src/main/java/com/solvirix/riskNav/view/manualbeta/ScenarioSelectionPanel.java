/*
 * Lays out three stacked sections: a titled row of scenario-type radio buttons, a CardLayout that
 * shows the matching sub-panel, and a titled row of frequency radio buttons. Each button carries
 * an action built with this panel. The chosen scenario type and frequency are kept in fields.
 * getScenarioSettings builds a BetaScenarioSelection from the visible sub-panel and stamps the
 * frequency on it. setScenarioSettings works the other way: it flips the card, loads the
 * sub-panel, selects the buttons and, when the frequency changes, passes a default horizon length
 * to both sub-panels.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.manualbeta.BetaScenarioGuiConfig.Frequency;
import com.solvirix.riskNav.view.manualbeta.BetaScenarioGuiConfig.ScenarioType;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import riskenv.Directory;
import riskenv.ia.GuiToolsIf;

/**
 * Lets the user choose the scenario type (default, horizon or
 * date interval) and the sampling frequency.
 */
public class ScenarioSelectionPanel extends JPanel {

    /**
     * These hold resolved message text, looked up once when the class loads, and are used as the
     * titles of the section borders.
     */
    private static final String horizonLabelKey = Messages.getString("BetaCalculation.Horizon");
    private static final String frequencyLabelKey = Messages.getString("BetaCalculation.Frequency");
    private final JLabel defaultExplanation = new JLabel(Messages.getString("BetaCalculation.DefaultScenarioExplanation"));  //$NON-NLS-1$  //$NON-NLS-1$


    private static final int daysPerMonth = 30;

    // Cross-fades the scenario types

    private JComponent cardPanel;
    private CardLayout cardLayout;
    // Sub panels
    private DateIntervalScenarioPanel dateIntervalPanel;
    private HorizonScenarioPanel horizonPanel;
    // Buttons panels (populated programmatically)
    private final JPanel scenarioButtonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    private final JPanel frequencyPanel = new JPanel();
    // State configs
    private ScenarioType scenarioType = ScenarioType.DEFAULT;
    private Frequency frequency = BetaScenarioSelection.DEFAULT_FREQUENCY;
    // Buttons created during construction
    private Map<Frequency, JRadioButton> frequencyButtons = new EnumMap<Frequency, JRadioButton>(Frequency.class);
    private Map<ScenarioType, JRadioButton> scenarioButtons = new EnumMap<ScenarioType, JRadioButton>(ScenarioType.class);
    /**
     * The layout to contain the various scenario selection
     * UIs within the {@link BetaCalculationPanel BetaCalculationPanel}
     *
     */
    public ScenarioSelectionPanel() {
        // The BoxLayout needs the panel as its target, which is not available while super runs, so
        // it is set right after.
        super(null);
    // Construct the layout
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        /** Calculation Horizon scenario panel */
        final GuiToolsIf guiTools = Directory.getInstance().getIaAdapter().getGuiTools();
        scenarioButtonsPanel.setBorder(guiTools.createSmartLineBorder(horizonLabelKey));
    // Construct the top button panel
        final ButtonGroup scenarioGroup = new ButtonGroup();
        // Programmatically create and insert each radio button
        scenarioButtonsPanel.add(createScenarioButton("BetaCalculation.DefaultScenario", ScenarioType.DEFAULT, scenarioGroup));  //$NON-NLS-1$
        scenarioButtonsPanel.add(createScenarioButton("BetaCalculation.HorizonScenario", ScenarioType.HORIZON, scenarioGroup));  //$NON-NLS-1$
        scenarioButtonsPanel.add(createScenarioButton("BetaCalculation.DateIntervalScenario", ScenarioType.DATE_INTERVAL, scenarioGroup));  //$NON-NLS-1$
        final JComponent horizonBox = scenarioButtonsPanel;
        add(horizonBox);
    // Construct the card panel
        cardLayout = new CardLayout(0, 0);
        cardPanel = new JPanel(cardLayout);
        JPanel defaultPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        defaultPanel.setName("RN-ManualBeta-DefaultScenario");
        defaultPanel.add(defaultExplanation);

        final DateIntervalScenarioPanel from0To = dateIntervalPanel = new DateIntervalScenarioPanel();
        final HorizonScenarioPanel sinceHorizon = horizonPanel = new HorizonScenarioPanel();
        /** Add the card panels */
        this.cardPanel.add(defaultPanel, scenarioButtons.get(ScenarioType.DEFAULT).getName());
        this.cardPanel.add(from0To, scenarioButtons.get(ScenarioType.DATE_INTERVAL).getName());
        this.cardPanel.add(sinceHorizon, scenarioButtons.get(ScenarioType.HORIZON).getName());
        add(this.cardPanel);
        /** Select the initial scenario panel AFTER creating */
        JRadioButton defaultButton = scenarioButtons.get(scenarioType);
        this.cardLayout.show(this.cardPanel, defaultButton.getName());
        // setSelected changes the button state without firing its action, so scenarioType keeps
        // its DEFAULT value.
        defaultButton.setSelected(true);
        /** Choose the calculation frequency */
        frequencyPanel.setBorder(guiTools.createSmartLineBorder(frequencyLabelKey));
        // Register the buttons

        final ButtonGroup frequencyGroup = new ButtonGroup();
        // Insert each button
        frequencyPanel.add(createFrequencyButton("BetaCalculation.Frequency.Daily", Frequency.DAILY, frequencyGroup));
        frequencyPanel.add(createFrequencyButton("BetaCalculation.Frequency.Weekly", Frequency.WEEKLY, frequencyGroup));
        frequencyPanel.add(createFrequencyButton("BetaCalculation.Frequency.Monthly", Frequency.MONTHLY, frequencyGroup));
        add(frequencyPanel);
    }


    public void refreshFonts() {
        Messages.applyFonts(this, FontType.BASE.getFont(),
                FontType.BASE_BOLD.getFont());
        FontApplier.apply(horizonPanel);
        Messages.applyLayoutSpec(scenarioButtonsPanel);
        Messages.applyLayoutSpec(frequencyPanel);
    }

    /**
     * Converts the subpanel (panels for each calculation horizon type)
     * to a {@link BetaScenarioSelection scenario selection object}.
     *
     * @return the selection made in the user interface
     */

    public BetaScenarioSelection getScenarioSettings() {
       // Derive the scenario type
        BetaScenarioSelection scenarioConfig;
        // DEFAULT, and any type not handled here, gets a fresh BetaScenarioSelection. No sub-panel
        // is read for it.
        switch (scenarioType) {
            case DATE_INTERVAL:
                scenarioConfig = dateIntervalPanel.buildConfig();
                break;
            case HORIZON:
                scenarioConfig = horizonPanel.getConfig();
                break;
            case DEFAULT:
            default:
                scenarioConfig = new BetaScenarioSelection();
                break;
        }
        // A null frequency gives a null frequency parameter.
        scenarioConfig.setFrequencyParam(frequency == null ? null : frequency.getParam());

        return scenarioConfig;
    }

    /**
     * Adjusts the view to the given scenario selection
     * configuration.
     *
     */
    public void setScenarioSettings(BetaScenarioSelection newSelection) {
        // newSelection must not be null, and its type must have a button, otherwise setSelected
        // below fails.
        ScenarioType newScenarioType = newSelection.getScenarioType();
        // Flip to the corresponding panel
        selectScenarioType(newScenarioType);
        JRadioButton scenarioButton = scenarioButtons.get(newScenarioType);
        // DEFAULT has no sub-panel, so only the interval and horizon types load values from the
        // selection.
        switch (newScenarioType) {
            case DATE_INTERVAL:
                dateIntervalPanel.applyConfig(newSelection);
                break;
            case HORIZON:
                horizonPanel.applyConfig(newSelection);
                break;
        }
        scenarioButton.setSelected(true);

        Frequency newFrequency = Frequency.parse(newSelection.getFrequencyParam());

        // The parsed frequency must have a button in the map, or setSelected fails.
        JRadioButton frequencyButton = frequencyButtons.get(newFrequency);
        frequencyButton.setSelected(true);
        // This runs after applyConfig. When the frequency changes, both sub-panels receive the
        // default day count after the selection's values have been loaded.
        selectFrequency(newFrequency);
    }
    /**
     * Nothing happens when the frequency is unchanged, so re-applying the same frequency leaves
     * the sub-panels' horizons as they are.
     */
    private void selectFrequency(Frequency newFrequency) {
        if (this.frequency != newFrequency) {
            int approxDays = getApproxDays(newFrequency);
            this.frequency = newFrequency;
            // For example, a frequency whose getDays() is 7 gives 30 × 7 = 210 days, which is
            // passed to both sub-panels.
            this.horizonPanel.setHorizonDays(approxDays);
            this.dateIntervalPanel.setHorizonDays(approxDays);
        }
    }
    private void selectScenarioType(ScenarioType newType) {
        // The card is flipped only on an actual change of type.
        if (scenarioType != newType) {
            scenarioType = newType;
            cardLayout.show(cardPanel, scenarioButtons.get(newType).getName());
        }
    }

    /**
     * Unlike the scenario buttons, frequency buttons get no component name. They are found through
     * frequencyButtons.
     */
    private JRadioButton createFrequencyButton(String key, Frequency targetFrequency, ButtonGroup buttonGroup) {
        final Action skeleton = new FrequencyAction(this, Messages.getString(key), targetFrequency);
        JRadioButton boundButton = new JRadioButton(skeleton);
        frequencyButtons.put(targetFrequency, boundButton);
        buttonGroup.add(boundButton);
        return boundButton;
    }

    /** Creates a radio button with a title based on a lookup message file key */
    private JRadioButton createScenarioButton(String key, ScenarioType targetTab, ButtonGroup buttonGroup) {
        final Action skeleton = new ScenarioTypeAction(this, Messages.getString(key),
                targetTab);
        JRadioButton radioButton = new JRadioButton(skeleton);
        this.scenarioButtons.put(targetTab, radioButton);
        // The key doubles as the button's name, which is also its card's name in cardPanel.
        radioButton.setName(key);
        buttonGroup.add(radioButton);
        return radioButton;
    }

    /**
     * The default horizon in days: 30 samples times the
     * number of days per sample.
     *
     */
    private static int getApproxDays(Frequency frequency) {
        int defaultSamples = 30;
        // A null frequency falls back to the default frequency, so the result is always 30 times
        // some frequency's day count.
        if (frequency == null) {
            frequency = BetaScenarioSelection.DEFAULT_FREQUENCY;
        }
        return defaultSamples * frequency.getDays();
    }

}
