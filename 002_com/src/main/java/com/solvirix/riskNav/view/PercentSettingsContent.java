/*
 * Builds a small settings grid for how two measures, price change and volatility change, are shown
 * as percentages. Each row has a checkbox for the percent mark and a combo for the decimal
 * pattern. The constructor fills the controls from the static state in PercentMemberFormatter. On
 * OK, saveSettings writes the choices back there, switches the schema captions in SchemaProcessor,
 * refreshes the cube, the OLAP model and the pivot table, and then hides the dialog.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.ib.jolt.gui.components.PanelBuilder;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.mondrian.PercentMemberFormatter;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.mondrian.mdx.VolatilityMdxBuilder;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog content for defining percent formats.
 */
public class PercentSettingsContent extends BasicDialogContent<PercentSettingsContent> {

    private static final Color BORDER_COLOR = Color.GRAY;

    /**
     * Set once in the constructor; saveSettings uses it to reach the cube and the pivot table that
     * are redrawn after a change.
     */
    private OlapModel model = null;

    private final FontAwareComboBox<String> priceChangeCombo = DialogFactory.createComboBox(PercentMemberFormatter.patterns());

    private final FontAwareComboBox<String> volatilityChangeCombo =
            DialogFactory.createComboBox(PercentMemberFormatter.patterns());

    private final JCheckBox priceChangeCheckBox = MenuItemFactory.createCheckBox(Messages.message("WithPercent"));

    private final JCheckBox volatilityChangeCheckBox = MenuItemFactory.createCheckBox(Messages.message("WithPercent"));

    /**
     * Holds exactly the five labels that layoutGrid creates: three headers and one per row.
     * labelIndex is the next free slot, so any further labelled cell would need a larger array.
     */
    private final JLabel[] labels = new JLabel[5];

    private int labelIndex = 0;

    public static BasicDialog<PercentSettingsContent> createDialog(RiskNavContext ctx) {

        PercentSettingsContent content = new PercentSettingsContent(ctx.getOlapModel());

        // OK goes to saveSettings through onOk, while Cancel disposes the dialog without writing
        // anything.
        return DialogFactory
                .createDialogBuilder(content, "Percentages", null, e -> onOk(content, e))
                .cancelButtonWithDispose()
                .build(ctx.getWindow());
    }

    private PercentSettingsContent(OlapModel model) throws HeadlessException {
        super(MenuItemFactory.DEFAULT_FONT_TYPE);

        this.model = model;

        // The controls are filled before layout, so the grid first appears with the stored values.
        loadSettings();

        // create panel content

        JPanel contentPanel = new JPanel();

        layoutGrid(contentPanel);

        add(contentPanel, BorderLayout.CENTER);

        updateFonts();
    }

    @Override
    public void updateFonts() {
        updateFontsDeeply();
        ConfigurableFontsIf.update(priceChangeCombo, volatilityChangeCombo);
        // Both combos get the same preferred size so the decimal column lines up across the two
        // rows.
        JoltGuiTools.harmonizeComponentPrefSizes(false,
                priceChangeCombo, volatilityChangeCombo);
    }

    private void layoutGrid(JPanel contentPanel) {

        // Zero rows with three columns lets the grid grow by rows. Cells fill left to right, so
        // every row must add exactly three cells or later cells shift into the wrong column.
        GridLayout grid = new GridLayout(0, 3);
        grid.setHgap(0);
        grid.setVgap(0);
        contentPanel.setLayout(grid);

        // add headers
        contentPanel.add(createLabelCell("", false).lineBorder(1, 1, 1, 1, BORDER_COLOR).build());
        // Each cell after the first leaves out the edge that its left or upper neighbour already
        // draws, so no gray line is doubled.
        contentPanel.add(createLabelCell(Messages.message("RiskNav.MarkPercent"), false).lineBorder(1, 0, 1, 1, BORDER_COLOR).build());
        contentPanel.add(createLabelCell(Messages.message("DecimalDigits"), false).lineBorder(1, 0, 1, 1, BORDER_COLOR).build());

        // add rows
        addRow(contentPanel, " " + Messages.message("PriceChange") + " ", priceChangeCheckBox, priceChangeCombo);
        addRow(contentPanel, " " + Messages.message("VolatilityChange") + " ", volatilityChangeCheckBox, volatilityChangeCombo);
    }

    private void addRow(JPanel contentPanel, String label, JCheckBox checkBox, JComponent combo) {

        // Row cells leave out the top edge, which the header or the previous row already draws;
        // only the first column draws a left edge.
        contentPanel.add(createLabelCell(label, true).lineBorder(0, 1, 1, 1, BORDER_COLOR).build());
        contentPanel.add(PanelBuilder.boxX().add(checkBox).lineBorder(0, 0, 1, 1, BORDER_COLOR).build());
        contentPanel.add(PanelBuilder.flowLeft(1, 1).add(combo).lineBorder(0, 0, 1, 1, BORDER_COLOR).build());

    }

    private PanelBuilder createLabelCell(String text, boolean left) {
        labels[labelIndex] = new JLabel(text);
        PanelBuilder pb = PanelBuilder.border().add(labels[labelIndex]);
        pb.add(labels[labelIndex]);
        labels[labelIndex].setVerticalAlignment(JLabel.CENTER);
        // Header text is centred, while row names, passed with left true, keep the default
        // alignment.
        if (!left) {
            labels[labelIndex].setHorizontalAlignment(JLabel.CENTER);
        }
        labelIndex++;
        return pb;
    }

    public void loadSettings() {
        // Values are keyed by the measure names "Price Change" and "Volatility Change", the same
        // keys that saveSettings writes.
        priceChangeCheckBox.setSelected(PercentMemberFormatter.flagFor("Price Change"));
        volatilityChangeCheckBox.setSelected(PercentMemberFormatter.flagFor("Volatility Change"));
        priceChangeCombo.setSelectedItem(PercentMemberFormatter.patternFor("Price Change"));
        volatilityChangeCombo.setSelectedItem(PercentMemberFormatter.patternFor("Volatility Change"));
    }

    private void saveSettings() {

        PercentMemberFormatter.registerFormat("Price Change", priceChangeCombo.getSelectedItem().toString());
        PercentMemberFormatter.registerFormat("Volatility Change", volatilityChangeCombo.getSelectedItem().toString());

        PercentMemberFormatter.setFlag("Price Change", priceChangeCheckBox.isSelected());
        PercentMemberFormatter.setFlag("Volatility Change", volatilityChangeCheckBox.isSelected());

        // The caption follows the checkbox: the percent caption when it is checked, the plain one
        // otherwise.
        SchemaProcessor.setCaption("CAPTION_PRICE_CHANGE",
                priceChangeCheckBox.isSelected() ? SchemaProcessor.PRICE_CHANGE_PERCENT_CAPTION
                        : SchemaProcessor.PRICE_CHANGE_CAPTION);
        SchemaProcessor.setCaption("CAPTION_VOLATILITY_CHANGE",
                volatilityChangeCheckBox.isSelected() ? VolatilityMdxBuilder.volatilityChangePercentCaption :

                        VolatilityMdxBuilder.volatilityChangeCaption);

        // The cube is refreshed first so that the model refresh and the repaint that follow work
        // from the updated formats and captions.
        model.getPivot().getMeasures().getHierarchy().getCube().refresh();

        model.refresh();
        model.getPivotTable().revalidate();
        model.getPivotTable().repaint();

        // OK only hides the dialog, whereas Cancel disposes it.
        getDialog().setVisible(false);
    }

    private static void onOk(PercentSettingsContent content, ActionEvent event) {
        content.saveSettings();
    }
}
