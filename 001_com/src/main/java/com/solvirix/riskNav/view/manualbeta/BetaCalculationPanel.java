/*
 * Builds the beta calculation prompt: an explanation label and info icon on top, and a scenario
 * selection panel in the centre, all framed by a titled border. The constructor builds the whole
 * layout, so the scenario panel exists before any other method runs. getSettings and setSettings
 * only delegate to that scenario panel. refreshFonts updates the labels, the border title and the
 * scenario panel together.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.risknav.beta.CalculationMethod;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.pivot.view.FontRefreshable;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.ComponentFactory;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The prompt for each beta calculation.
 */
public class BetaCalculationPanel extends JPanel implements FontRefreshable {

    private final JLabel iconLabel = new JLabel(ComponentFactory.infoIcon);
    private final JLabel explanationLabel = new JLabel(Messages
            .toHtml(Messages.getString("BetaCalculationExplanation")));//$NON-NLS-1$
    /**
     * Kept as a field so refreshFonts can change its title font after createBorder has wrapped it
     * inside the compound border.
     */
    private final TitledBorder methodBorder = BorderFactory
            .createTitledBorder(Messages.getString("BetaCalculationMethod"));//$NON-NLS-1$
    private final CalculationStatus methodChooser = this.new CalculationStatus();
    private ScenarioSelectionPanel scenarioPanel;

    /**
     * buildLayout must run here because setSettings, getSettings and refreshFonts all use
     * scenarioPanel without a null check.
     */
    public BetaCalculationPanel() {
        super();
        buildLayout();
    }
    public void setSettings(BetaScenarioSelection newSelection) {
        scenarioPanel.setScenarioSettings(newSelection);
    }

    @Override
    public void refreshFonts() {
        FontApplier.apply(FontType.BASE, this.iconLabel, this.explanationLabel);
        methodBorder.setTitleFont(FontType.BASE_BOLD.getFont());
        scenarioPanel.refreshFonts();
    }

    /**
     * Zero gaps in the BorderLayout leave all spacing to the borders: the header goes north and
     * the scenario panel fills the centre.
     */
    private void buildLayout() {
        this.setLayout(new BorderLayout(0, 0));
        this.setBorder(createBorder());
        this.add(createHeader(), BorderLayout.NORTH);
        this.scenarioPanel = createScenarioPanel();
        this.add(scenarioPanel, BorderLayout.CENTER);
    }
    private JComponent createHeader() {
        final Box holder = new Box(BoxLayout.PAGE_AXIS);
        this.explanationLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        holder.add(explanationLabel);
        holder.add(iconLabel);
        // Clicks on the info icon go to a DelegatingClickListener that is given this panel.
        iconLabel.addMouseListener(new DelegatingClickListener(this));
        // Put some whitespace below
        holder.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
        return holder;
    }
    private ScenarioSelectionPanel createScenarioPanel() {
        return new ScenarioSelectionPanel();
    }

    public BetaScenarioSelection getSettings() {
       return this.scenarioPanel.getScenarioSettings();
    }

    private class CalculationStatus extends JPanel {

        CalculationStatus() {

        }

        void setResult(CalculationMethod calculationMethod, List<String> labels) {

        }
    }
    public void setCalculationMethod(CalculationMethod method, List<String> labels) {
        this.methodChooser.setResult(method, labels);
    }
    /**
     * The outside border around the whole panel.
     *
     */
    private Border createBorder() {
        Border empty1 = BorderFactory.createEmptyBorder(6, 6, 3,
                6);
        Border empty2 = BorderFactory.createEmptyBorder(3, 3, 6,
                3);
        // From the outside in, the layers are: empty1 (6 top, 6 left, 3 bottom, 6 right), then the
        // titled frame, then empty2 (3, 3, 6, 3). Content therefore sits 3 pixels inside the frame
        // on the left and 6 pixels inside it at the bottom.
        return BorderFactory.createCompoundBorder(
              BorderFactory.createCompoundBorder(empty1, methodBorder),  empty2);
    }

    /**
     * A null list counts as empty, so both null and a list of size zero give false.
     */
    private static boolean isNonEmpty(List<?> list) {
      if (list == null) return false;
      return !list.isEmpty();
    }
}
