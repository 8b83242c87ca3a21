/*
 * A menu of pie chart options whose labels and enabled states mirror a DualPiePlot: setModel binds
 * the plot, refreshItems rewrites each label from the plot's current state, and actionPerformed
 * flips the matching plot setting and then redraws. Label texts are read from RiskNavLanguage
 * once, when the class loads. The accelerators reuse PieChartPanel's key strokes, so the menu and
 * the keyboard show the same shortcuts. The items are built in the constructor and may be moved
 * into another container, as PieChartDisplay does, while this object keeps relabelling and
 * handling them.
 */
package com.solvirix.riskNav.pie;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ji18n.RiskNavLanguage;

public class PieChartMenu
extends JMenu implements ActionListener
{
    /**
     * Also used as the disabled header returned by createTitleItem and as this menu's own text.
     */
    private static final String titleText = RiskNavLanguage.getInstance().getString("RiskNav.PieChart.Title");

    private static final String showShadowsText = RiskNavLanguage.
        getInstance().getString("RiskNav.PieChart.ShowShadows");
    private static final String hideShadowsText= RiskNavLanguage.
        getInstance().getString("RiskNav.PieChart.HideShadows");
    private static final String enableEllipseText = RiskNavLanguage.
         getInstance().getString("RiskNav.PieChart.EnableEllipse");
    private static final String disableEllipseText = RiskNavLanguage.
         getInstance().getString("RiskNav.PieChart.DisableEllipse");
    private static final String gradientPaintingText = RiskNavLanguage.
         getInstance().getString("RiskNav.PieChart.PieChart.UseGradientPainting");
    private static final String plainPaintingText = RiskNavLanguage.
         getInstance().getString("RiskNav.PieChart.UsePlainPainting");
    private static final String increaseGapText = RiskNavLanguage.
         getInstance().getString("RiskNav.PieChart.IncreaseGap");
    private static final String decreaseGapText = RiskNavLanguage.
         getInstance().getString("RiskNav.PieChart.DecreaseGap");
    private static final String showLegendText = RiskNavLanguage.
         getInstance().getString("RiskNav.PieChart.ShowLegend");
    private static final String hideLegendText = RiskNavLanguage.
         getInstance().getString("RiskNav.PieChart.HideLegend");
    private static final String saveAsText = RiskNavLanguage.
         getInstance().getString("RiskNav.PieChart.SaveAs");
    private static final String enableRandomColorsText = RiskNavLanguage.
         getInstance().getString("RiskNav.PieChart.EnableRandomColors");
    private static final String disableRandomColorsText = RiskNavLanguage.
         getInstance().getString("RiskNav.PieChart.DisableRandomColors");

    private JMenuItem shadowItem = new JMenuItem();
    private JMenuItem ellipseItem = new JMenuItem();
    private JMenuItem paintingItem = new JMenuItem();
    private JMenuItem increaseGapItem = new JMenuItem();
    private JMenuItem decreaseGapItem = new JMenuItem();
    private JMenuItem legendItem = new JMenuItem();
    private JMenuItem randomColorItem = new JMenuItem();
    private JMenuItem saveAsItem = new JMenuItem();

    /**
     * Null until setModel gets a plot; while it is null and the shared flags are unset,
     * refreshItems shows every option as off.
     */
    private DualPiePlot model = null;

    /**
     * Returns a new disabled item so callers can place a heading that cannot be clicked above the
     * options.
     */
    public static JMenuItem createTitleItem()
    {
      JMenuItem item = new JMenuItem(titleText);
      item.setEnabled(false);
      return item;
    }

    public PieChartMenu()
    {
        // Runs before any model is set, so the first labels are the off forms, for example
        // showShadowsText rather than hideShadowsText.
        refreshItems();
        shadowItem.addActionListener(this);
        // The shadow item takes saveKey, which PieChartPanel binds to its SHADOW action, so the
        // shortcut shown on the item matches the key that toggles shadows.
        shadowItem.setAccelerator(PieChartPanel.saveKey);
        ellipseItem.addActionListener(this);
        ellipseItem.setAccelerator(PieChartPanel.ellipseKey);
        paintingItem.addActionListener(this);
        paintingItem.setAccelerator(PieChartPanel.paintingKey);
        increaseGapItem.addActionListener(this);
        increaseGapItem.setAccelerator(PieChartPanel.gapUpKey);
        decreaseGapItem.addActionListener(this);
        decreaseGapItem.setAccelerator(PieChartPanel.gapDownKey);
        legendItem.addActionListener(this);
        legendItem.setAccelerator(PieChartPanel.legendKey);
        randomColorItem.addActionListener(this);
        randomColorItem.setAccelerator(PieChartPanel.randomColorKey);
        saveAsItem.addActionListener(this);
        saveAsItem.setAccelerator(PieChartPanel.saveAsKey);
        saveAsItem.setText(saveAsText);

        int[] arr = PieChartPanel.getFlags();

        increaseGapItem.setText(increaseGapText);
        decreaseGapItem.setText(decreaseGapText);

        this.add(shadowItem);
        this.add(ellipseItem);
        this.add(paintingItem);
        this.add(randomColorItem);
        this.addSeparator();
        this.add(increaseGapItem);
        this.add(decreaseGapItem);
        this.addSeparator();
        this.add(legendItem);
        this.addSeparator();
        this.add(saveAsItem);

        this.setText(titleText);
        this.addMenuListener(new PieChartMenuListener(this));

        // Set up the shared flags when the constants provide a value
        if(RiskNavConstants.getSharedIntArray() != null)
        {
          // flags is static in PieChartPanel, so setting it here changes the branches taken by
          // every pie class that reads it, not only this menu.
          PieChartPanel.setFlags(new int[4]);
        }
    }

    /**
     * A null plot clears the model and disables the whole menu; a non-null plot is stored and the
     * labels are refreshed before the menu is enabled.
     */
    public void setModel(DualPiePlot plot)
    {
int[] arr = PieChartPanel.getFlags();
      if(arr == null)
      {
        if(plot == null)
        {
          model = null;
          setEnabled(false);
          return;
        }
        model = plot;
        refreshItems();
      }
      setEnabled(true);
    }

    public void refreshItems()
    {
      int[] arr = PieChartPanel.getFlags();
      // Each label names what a click would do: with shadows on it offers hiding them, and with
      // shadows off it offers showing them.
      boolean isShadow = (arr == null && model == null) ? false : model.hasShadow();

      shadowItem.setText((isShadow) ? hideShadowsText : showShadowsText);
      boolean isCircular = (arr == null && model == null) ? false : model.isCircular();

      ellipseItem.setText((isCircular) ? enableEllipseText : disableEllipseText);
      boolean isOn = (arr == null && model == null) ? false : model.isEnabled();

      paintingItem.setText((isOn) ? plainPaintingText : gradientPaintingText);
      // The legend label follows the state object's isShadowsEnabled, the same flag that
      // actionPerformed flips for legendItem.
      boolean isVis = (arr == null && model == null) ? false : model.getState().isShadowsEnabled();

      legendItem.setText((isVis) ? hideLegendText : showLegendText);
      boolean exp = (arr == null && model == null) ? false : model.isExploded();

      randomColorItem.setText((exp) ? disableRandomColorsText : enableRandomColorsText);
      // The gap items are enabled or disabled rather than relabelled: increase only while the plot
      // reports canGrow, decrease only while it reports canShrink.
      boolean test = (arr == null && model == null) ? false : model.canGrow();
      this.increaseGapItem.setEnabled(test);
      test = (arr == null && model == null) ? false : model.canShrink();
      decreaseGapItem.setEnabled(test);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      int[] arr = PieChartPanel.getFlags();
      boolean isOn;
      boolean isVis;
      boolean isExp;
      // The source is compared with each item in turn, and the matching item's plot setting is
      // flipped from its current value.
      isOn = (arr == null ? e.getSource().equals(shadowItem) : false);
      if(isOn)
        model.setShadowVisible((arr == null ? !model.hasShadow() : false));
      isVis = (arr == null ? e.getSource().equals(ellipseItem) : false);
      if(isVis)
        model.setCircular((arr == null ? !model.isCircular() : false));
      isExp = (arr == null ? e.getSource().equals(paintingItem) : false);
      if(isExp)
        this.model.setEnabled((arr == null ? !model.isEnabled() : false));
      isExp = (arr == null ? e.getSource().equals(increaseGapItem) : false);
      // Gap changes go through the plot's grow and shrink animations instead of setting a value
      // directly.
      if(isExp)
        model.growAnimation();
      isExp = (arr == null ? e.getSource().equals(decreaseGapItem) : false);
      if(isExp)
        model.shrinkAnimation();
      isExp = (arr == null ? e.getSource().equals(legendItem) : false);
      if(isExp)
        this.model.getState().setShadows((arr == null ? !model.getState().isShadowsEnabled() : false));
      isExp = (arr == null ? e.getSource().equals(randomColorItem) : false);
      if(isExp)
        model.setExploded((arr == null ? !model.isExploded() : false));
      isExp = e.getSource().equals(arr == null ? saveAsItem : shadowItem);
      if(isExp)
      {
        try
        {
          // Save As opens the chart panel's file dialog; an IOException from writing is printed
          // and not rethrown, so the redraw below still runs.
          model.getState().getChartPanel().doSaveAs();
        }
        catch(java.io.IOException exc)
        {
          exc.printStackTrace();
        }
      }
      // Every click ends with a revalidate and repaint, so an added or removed legend, or any
      // toggled setting, shows at once.
      model.getState().revalidate();
      model.getState().repaint();
    }

	
}
