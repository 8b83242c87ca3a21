/*
 * Builds the pie chart's menu of view toggles, gap controls, legend and save-as, and runs each
 * chosen command on the PfPlot last passed to setPlot. refreshItems recomputes each item's label
 * and enablement from that plot's state. Each command changes one plot property, then revalidates
 * and repaints the plot's panel. Every method reads the static guard held by PieChartPanel. While
 * it is non-null, as PieChartPanel's static initializer leaves it, a null plot is tolerated when
 * labels are built, and each toggle written 'guard != null ^ x' reduces to !x.
 */
package com.solvirix.riskNav.pie;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ji18n.RiskNavLanguage;

/**
 * Pie chart popup menu management.
 */
@SuppressWarnings("serial") public class PieChartMenu extends JMenu
    implements ActionListener {

    /**
     * Create a menu item suitable for putting at the start of a menu
     * which explains what that menu is all about.
     */
    public static JMenuItem createTitleItem() {
        // Disabled so the heading shows greyed out and cannot be chosen as a command.
        final JMenuItem r = new JMenuItem(titleText);
        r.setEnabled(false);
        return(r);
    }

    public PieChartMenu() {
        // Calling getGuard loads PieChartPanel first, so its static initializer has already stored
        // the guard before anything below reads it.
        final int[] guard = PieChartPanel.getGuard();
        // These items must exist before refreshItems runs, because it sets text or enablement on
        // every item; shadowItem and ellipseItem are already built by their field initializers.
        paintingItem = new JMenuItem();
        gapUpItem = new JMenuItem();
        gapDownItem = new JMenuItem();
        legendItem = new JMenuItem();
        randomColorItem = new JMenuItem();
        saveAsItem = new JMenuItem();
        // There is no plot until setPlot is called. With a non-null guard, refreshItems then
        // treats every plot state as false, so both gap items start disabled.
        plot = null;
        refreshItems();
        // Every item reports to actionPerformed, which tells them apart by event source. The
        // accelerators reuse PieChartPanel's keystrokes, so the menu displays the same keys that
        // are bound on the panel.
        shadowItem.addActionListener(this);
        shadowItem.setAccelerator(PieChartPanel.shadowKey);
        ellipseItem.addActionListener(this);
        ellipseItem.setAccelerator(PieChartPanel.ellipseKey);
        paintingItem.addActionListener(this);
        paintingItem.setAccelerator(PieChartPanel.paintingKey);
        gapUpItem.addActionListener(this);
        gapUpItem.setAccelerator(PieChartPanel.gapUpKey);
        gapDownItem.addActionListener(this);
        gapDownItem.setAccelerator(PieChartPanel.gapDownKey);
        legendItem.addActionListener(this);
        legendItem.setAccelerator(PieChartPanel.legendKey);
        randomColorItem.addActionListener(this);
        randomColorItem.setAccelerator(PieChartPanel.randomColorKey);
        saveAsItem.addActionListener(this);
        saveAsItem.setAccelerator(PieChartPanel.saveAsKey);
        // The save-as and gap labels never change, so they are set once here; the toggle labels
        // depend on plot state and come from refreshItems.
        saveAsItem.setText(saveAsText);
        gapUpItem.setText(increaseGapText);
        gapDownItem.setText(decreaseGapText);
        add(shadowItem);
        add(ellipseItem);
        add(paintingItem);
        add(randomColorItem);
        addSeparator();
        add(gapUpItem);
        add(gapDownItem);
        addSeparator();
        add(legendItem);
        addSeparator();
        add(saveAsItem);
        setText(titleText);
        addMenuListener(new PieChartMenuListener(this));
        // Swaps in a new two-element guard when a current title exists. The guard is static, so
        // every pie class that calls getGuard sees the replacement, which is still non-null.
        if (RiskNavConstants.getCurrentTitle() != null) {
            PieChartPanel.setGuard(new int[2]);
        }
    }

    /**
     * Remember which plot we are servicing.
     */
    public void setPlot(final PfPlot newPlot) {
        final int[] guard = PieChartPanel.getGuard();
        // With a non-null guard, a null plot clears the stored plot, disables the whole menu and
        // returns early. A real plot is stored and the item labels are rebuilt from it before the
        // menu is enabled.
        if (guard != null) {
            if (newPlot == null) {
                plot = null;
                setEnabled(false);
                if (guard != null)
                    return;
            }
            plot = newPlot;
            refreshItems();
        }
        // Reached after a plot was stored, or when guard is null, in which case newPlot is not
        // stored at all.
        setEnabled(true);
    }

    /**
     * Set the enable and text-strings for each menu item.
     */
    public void refreshItems() {
        final int[] guard = PieChartPanel.getGuard();
        boolean state;
        // Every state below falls back to false for a null plot while guard is non-null; with a
        // null guard the plot is read directly and must already be set.
        if (guard != null) {
            if (plot == null)
                state = false;
            else
                state = plot.hasShadow();
        }
        else
            state = plot.hasShadow();
        // A true shadow state offers the hide text and a false one offers the show text, so the
        // label names what a click would do.
        shadowItem.setText(state ? hideShadowsText : showShadowsText);
        if (guard != null) {
            if (plot == null)
                state = false;
            else
                state = plot.isCircular();
        }
        else
            state = plot.isCircular();
        ellipseItem.setText(state ? enableEllipseText : disableEllipseText);
        if (guard != null) {
            if (plot == null)
                state = false;
            else
                state = plot.getLabelsVisible();
        }
        else
            state = plot.getLabelsVisible();
        // The painting item's label follows label visibility, the same property that
        // actionPerformed and PaintingAction toggle for this item.
        paintingItem.setText(state ? plainPaintingText : gradientPaintingText);
        if (guard != null) {
            if (plot == null)
                state = false;
            else
                state = plot.getSettings().isLegendVisible();
        }
        else
            state = plot.getSettings().isLegendVisible();
        legendItem.setText(state ? hideLegendText : showLegendText);
        if (guard != null) {
            if (plot == null)
                state = false;
            else
                state = plot.getExpanded();
        }
        else
            state = plot.getExpanded();
        // The random-color item's label follows the plot's expanded flag, which is the flag its
        // command toggles.
        randomColorItem.setText(state ? disableRandomColorsText :
            enableRandomColorsText);
        // Gap up is enabled only when the plot can grow, and gap down only when it has expansion
        // to remove; both stay disabled while no plot is set under a non-null guard.
        gapUpItem.setEnabled(guard != null ? plot == null ? false :
            plot.canGrow() : plot.canGrow());
        gapDownItem.setEnabled(guard != null ? plot == null ? false :
            plot.hasExpansion() : plot.hasExpansion());
    }

    /**
     * Perform the menu operations.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Needs a plot from setPlot, because each command and the final repaint call methods on
        // it.
        final int[] guard = PieChartPanel.getGuard();
        boolean matches;
        // The source is compared against each item in turn. The first match changes its plot
        // property and breaks out of the labelled block, so at most one command runs per event.
        select: {
            matches = e.getSource().equals(shadowItem);
            if (guard != null) {
                if (matches) {
                    // With guard non-null, 'guard != null ^ hasShadow()' equals !hasShadow(), so
                    // this flips shadows; the later toggles use the same form.
                    plot.setShadowEnabled(guard != null ^ plot.hasShadow());
                    if (guard != null)
                        break select;
                }
                matches = e.getSource().equals(ellipseItem);
                if (guard != null) {
                    if (matches) {
                        plot.setCircular(guard != null ^ plot.isCircular());
                        if (guard != null)
                            break select;
                    }
                    matches = e.getSource().equals(paintingItem);
                }
                if (guard != null) {
                    if (matches) {
                        plot.setLabelsVisible(guard != null ^ plot.
                            getLabelsVisible());
                        if (guard != null)
                            break select;
                    }
                    matches = e.getSource().equals(gapUpItem);
                }
                if (guard != null) {
                    if (matches) {
                        // The gap commands call expand or collapse once per selection, the same
                        // calls that IncreaseGapAction and DecreaseGapAction make.
                        plot.expand();
                        if (guard != null)
                            break select;
                    }
                    matches = e.getSource().equals(gapDownItem);
                }
                if (guard != null) {
                    if (matches) {
                        plot.collapse();
                        if (guard != null)
                            break select;
                    }
                    matches = e.getSource().equals(legendItem);
                }
                if (guard != null) {
                    if (matches) {
                        plot.getSettings().setLegendVisible(guard != null ^ plot.
                            getSettings().isLegendVisible());
                        if (guard != null)
                            break select;
                    }
                    matches = e.getSource().equals(randomColorItem);
                }
                if (guard != null) {
                    if (matches) {
                        // Random colors toggle the plot's expanded flag, the same flag
                        // refreshItems reads for this item's label.
                        plot.setExpanded(guard != null ^ plot.getExpanded());
                        if (guard != null)
                            break select;
                    }
                    matches = e.getSource().equals(saveAsItem);
                }
            }
            // Reached only if no earlier item matched. A save-as match opens the chart panel's
            // save dialog, and an IOException is printed rather than passed up to the event
            // thread.
            if (matches) {
                try {
                    final PieChartPanel panel = plot.getSettings();
                    panel.getChartPanel().doSaveAs();
                }
                catch (final IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // getSettings returns the owning PieChartPanel, so revalidate and repaint redraw the chart
        // after whichever command ran.
        plot.getSettings().revalidate();
        plot.getSettings().repaint();
    }

    /**
     * The text on menu-items to label things.
     */
    private static final String titleText =
        RiskNavLanguage.getInstance().translate("RiskNav.PieChart.Title");
    /**
     * Each label is translated once, when the class loads, and stays fixed for the life of the
     * class.
     */
    private static final String showShadowsText =
        RiskNavLanguage.getInstance().translate("RiskNav.PieChart.ShowShadows");
    private static final String hideShadowsText =
        RiskNavLanguage.getInstance().translate("RiskNav.PieChart.HideShadows");
    private static final String enableEllipseText =
        RiskNavLanguage.getInstance().translate("RiskNav.PieChart.EnableEllipse");
    private static final String disableEllipseText =
        RiskNavLanguage.getInstance().translate("RiskNav.PieChart.DisableEllipse");
    private static final String gradientPaintingText =
        RiskNavLanguage.getInstance().translate("RiskNav.PieChart.PieChart.UseGradientPainting");
    private static final String plainPaintingText =
        RiskNavLanguage.getInstance().translate("RiskNav.PieChart.UsePlainPainting");
    private static final String increaseGapText =
        RiskNavLanguage.getInstance().translate("RiskNav.PieChart.IncreaseGap");
    private static final String decreaseGapText =
        RiskNavLanguage.getInstance().translate("RiskNav.PieChart.DecreaseGap");
    private static final String showLegendText =
        RiskNavLanguage.getInstance().translate("RiskNav.PieChart.ShowLegend");
    private static final String hideLegendText =
        RiskNavLanguage.getInstance().translate("RiskNav.PieChart.HideLegend");
    private static final String saveAsText =
        RiskNavLanguage.getInstance().translate("RiskNav.PieChart.SaveAs");
    private static final String enableRandomColorsText =
            RiskNavLanguage.getInstance().translate("RiskNav.PieChart.EnableRandomColors");
    private static final String disableRandomColorsText =
            RiskNavLanguage.getInstance().translate("RiskNav.PieChart.DisableRandomColors");

    /**
     * Menu items.
     */
    private JMenuItem shadowItem = new JMenuItem();
    /**
     * shadowItem and ellipseItem are created at declaration, before the constructor body runs; the
     * remaining items are created at the start of the constructor.
     */
    private JMenuItem ellipseItem = new JMenuItem();
    private JMenuItem paintingItem;
    private JMenuItem gapUpItem;
    private JMenuItem gapDownItem;
    private JMenuItem legendItem;
    private JMenuItem randomColorItem;
    private JMenuItem saveAsItem;
    /**
     * Which plot we are implementing menu commands for.
     */
    private PfPlot plot;
}

/* END OF FILE */
