/*
 * Builds the calculation section of the Beta dialog. A header holds a bold method label and an
 * explanation line with a clickable icon, and below it sits a scenario configuration panel that
 * holds the actual settings. Settings enter through setConfig and leave through getConfig, and
 * both delegate to that configuration panel. setMethods hands the method and benchmark list to the
 * method chooser. A click on the icon reaches the chooser through BetaMethodClickListener and the
 * static accessors, and updateFonts re-applies fonts to the whole tree, resizes the icon and makes
 * the method label bold.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.NFontTypePanel;
import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.ib.jolt.gui.fonts.HtmlTools;
import com.ib.risknav.beta.CalculationMethod;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel housing the calculation section of a Beta dialog.
 */


public class BetaCalculationPanel extends NFontTypePanel {
    /** Never null: the panels' font, click and layout handling runs on its non-null branch. */
    private static final String[] guardArray = new String[0];

    /**
     * Shared by the panels of this package; every call returns the same empty array.
     */
    public static String[] getGuardArray() {
        return guardArray;
    }

    private final ImageIconLabel iconLabel = new ImageIconLabel(MenuItemFactory.ICON, ComponentFactory.EXPLANATION_ICON);
    private final JLabel explanationLabel = new JLabel(HtmlTools.htmlize(DialogFactory.getText("BetaCalculationExplanation")));
    private final TitledBorder border = null;
    private final JLabel methodLabel = new JLabel(Messages.getLabel("BetaCalculationMethod"));
    /**
     * Created during field initialization, so the chooser receives this panel before the
     * constructor body and buildLayout have run.
     */
    private final CalculationStatus methodChooser = new CalculationStatus(this);
    /**
     * Assigned in buildLayout, so it is non-null once the constructor returns; setConfig,
     * getConfig and updateFonts all rely on that.
     */
    private BetaScenarioConfigPanel configPanel;

    public BetaCalculationPanel() {
        super(MenuItemFactory.STANDARD);
        this.setOpaque(false);
        this.buildLayout();
    }

    public void setConfig(BetaScenarioSelection config) {
        this.configPanel.setConfig(config);
    }

    @Override
    public void updateFonts() {
        // The deep update runs first, so the bold font below is derived from the panel's refreshed
        // font.
        this.updateFontsDeeply();
        String[] guardArray = BetaCalculationPanel.getGuardArray();
        this.iconLabel.updateIconSize();
        String[] guardArray1 = guardArray;
        // Style 1 is Font.BOLD, so this is the panel's current font in bold at the same size.
        Font boldFont = this.getFont().deriveFont(1);
        BetaCalculationPanel betaCalculationPanel = this;
        if (guardArray1 != null) {
            if (betaCalculationPanel.border != null) {
                this.border.setTitleFont(boldFont);
            }
            betaCalculationPanel = this;
        }
        // The guard array is never null, so this block always runs and the non-null method label
        // always gets the bold font.
        if (guardArray1 != null) {
            if (betaCalculationPanel.methodLabel != null) {
                this.methodLabel.setFont(boldFont);
            }
            betaCalculationPanel = this;
        }
        betaCalculationPanel.configPanel.updateFonts();
    }

    private void buildLayout() {
        this.setLayout(new BorderLayout());
        // Alignment 3 is FlowLayout.LEADING, with no gaps; the empty border leaves 12 pixels below
        // the label.
        JPanel methodLabelPanel = new JPanel(new FlowLayout(3, 0, 0));
        methodLabelPanel.setBorder(new EmptyBorder(0, 0, 12, 0));
        methodLabelPanel.add(this.methodLabel);
        JPanel header = new JPanel(new BorderLayout());
        header.add(methodLabelPanel, BorderLayout.NORTH);
        header.add(this.createIconBox(), BorderLayout.SOUTH);
        header.setBorder(new EmptyBorder(6, 6, 6, 6));
        this.add(header, BorderLayout.NORTH);
        // The header panels are transparent, which matches setOpaque(false) in the constructor, so
        // the panel's background shows through.
        JoltGuiTools.setTransparent(new JComponent[]{methodLabelPanel, header});
        this.configPanel = BetaCalculationPanel.createConfigPanel();
        this.add(this.configPanel, BorderLayout.CENTER);
    }

    private JComponent createIconBox() {
        // Axis 3 is BoxLayout.PAGE_AXIS, so the explanation stacks above the icon.
        Box iconBox = new Box(3);
        iconBox.setOpaque(false);
        // Position 2 is SwingConstants.LEFT.
        this.explanationLabel.setHorizontalTextPosition(2);
        iconBox.add(this.explanationLabel);
        iconBox.add(this.iconLabel);
        // A click on the icon reaches the method chooser through this listener and
        // getMethodChooser.
        this.iconLabel.addMouseListener(new BetaMethodClickListener(this));
        iconBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
        return iconBox;
    }

    private static BetaScenarioConfigPanel createConfigPanel() {
        return new BetaScenarioConfigPanel();
    }

    public BetaScenarioSelection getConfig() {
        return this.configPanel.toConfig();
    }

    public void setMethods(CalculationMethod method, List<String> benchmarks) {
        this.methodChooser.setResult(method, benchmarks);
    }

    private Border createBorder() {
        return BorderFactory.createCompoundBorder(
                        BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(6, 6, 3, 6),
                        this.border), BorderFactory.createEmptyBorder(3, 3, 6, 3));
    }

    private static boolean hasItems(List<?> list) {
        // The guard array is never null, so the result is true only for a non-null, non-empty
        // list: null gives false, an empty list gives false, and a one-element list gives true.
        String[] guardArray = BetaCalculationPanel.getGuardArray();
        List<?> items = list;
        if (guardArray != null) {
            if (items == null) {
                return false;
            }
            items = list;
        }
        boolean isEmpty = items.isEmpty();
        if (guardArray == null) {
            return isEmpty;
        }
        if (!isEmpty) {
            return true;
        }
        isEmpty = false;
        return isEmpty;
    }

    /**
     * These static accessors let package-level helpers such as BetaMethodClickListener reach the
     * private fields.
     */
    static CalculationStatus getMethodChooser(BetaCalculationPanel self) {
        return self.methodChooser;
    }

    /**
     * Accepts a raw List and applies the same rule as hasItems.
     */
    static boolean hasEntries(List list) {
        return BetaCalculationPanel.hasItems(list);
    }

    static ImageIconLabel getIconLabel(BetaCalculationPanel self) {
        return self.iconLabel;
    }

    // Names under which the 001 callers ask for the same members.
    public void setSettings(BetaScenarioSelection settings) {
        setConfig(settings);
    }

    public BetaScenarioSelection getSettings() {
        return getConfig();
    }

    public void setCalculationMethod(CalculationMethod method, List<String> labels) {
        setMethods(method, labels);
    }
}
