/*
 * Hosts a pie chart of a DualPiePlot built over a RiskPieDataset and the given OlapModel. The
 * chart is shown in a lazily created PieChartDisplay with wheel, click and keyboard handlers
 * attached. setShadows controls whether a PieLegendTitle is attached to the chart, and the first
 * call to getChartPanel turns it on. The static flags array is shared by all the pie classes;
 * while it is null they take their normal path.
 */
package com.solvirix.riskNav.pie;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.TextResolver;
import com.solvirix.riskNav.model.olap.OlapModel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.VerticalAlignment;

public class PieChartPanel extends JPanel
{
    /**
     * These key strokes serve both as menu accelerators in PieChartMenu and as keys in
     * registerKeyBindings, so each shortcut appears on its item and fires the same option.
     */
    public static final KeyStroke saveKey = KeyStroke.getKeyStroke(83, 0);

    public static final KeyStroke ellipseKey = KeyStroke.getKeyStroke(69, 0);

    public static final KeyStroke paintingKey = KeyStroke.getKeyStroke(71, 0);

    public static final KeyStroke gapUpKey = KeyStroke.getKeyStroke(38, 128);

    public static final KeyStroke gapDownKey = KeyStroke.getKeyStroke(40, 128);

    public static final KeyStroke legendKey = KeyStroke.getKeyStroke(76, 0);

    public static final KeyStroke randomColorKey = KeyStroke.getKeyStroke(67, 0);

    public static final KeyStroke saveAsKey = KeyStroke.getKeyStroke(80, 0);

    private ChartPanel chartPanel = null;
    private RiskPieDataset pieState = new RiskPieDataset();
    private final DualPiePlot plot;
    private final JFreeChart chart2;
    private final OlapModel dataModel;
    /**
     * Starts false so that the first setShadows(true), made from getChartPanel, is a real change
     * and adds the legend.
     */
    private boolean shadowsEnabled = false;
	/**
	 * Static, so one value is seen by every instance and by PieChartDisplay and PieChartMenu;
	 * PieChartMenu sets it when RiskNavConstants supplies a shared array.
	 */
	private static int[] flags = null;

    public static final Color lavenderColor = new Color(204, 153, 255);
    private static final Color blueColor = new Color(0, 0, 100);
    private static final Color redColor = new Color(150, 0, 0);
    private static final Color greenColor = new Color(0, 100, 0);

    public PieChartPanel(OlapModel dataModel2)
    {
      setLayout(new BorderLayout());

      dataModel = dataModel2;
      plot = new DualPiePlot(pieState, this, dataModel);

      chart2 = new JFreeChart(plot);
      this.chart2.setBackgroundPaint(getBackground());
      // Calling getChartPanel here creates the display and, through setShadows(true), the legend
      // before the panel is laid out.
      add(getChartPanel(), "Center");
      getChartPanel().setBackground(getBackground());
      getChartPanel().setForeground(getForeground());

      getChartPanel().addMouseWheelListener(new PieWheelListener(this));
      getChartPanel().addChartMouseListener(new PieClickListener(this));

      registerKeyBindings();
    }

    public ChartPanel getChartPanel()
    {
int[] arr = PieChartPanel.getFlags();
      if(arr == null)
      {
        if(chartPanel == null)
        {
          setShadows(true);
          chartPanel = new PieChartDisplay(this, this.chart2);
          // Outside 20 to 4000 pixels, JFreeChart draws at the nearest limit and scales the image
          // to fit the panel.
          chartPanel.setMinimumDrawWidth(20);
          chartPanel.setMinimumDrawHeight(20);
          chartPanel.setMaximumDrawWidth(4000);
          chartPanel.setMaximumDrawHeight(4000);
        }
      }
      return this.chartPanel;
    }

    public boolean isShadowsEnabled()
    {
        return this.shadowsEnabled;
    }
    
    public void setShadows(boolean shadows)
    {
      PieChartPanel localPiePanel;
        
int[] arr = PieChartPanel.getFlags();
      boolean bool8 = shadows;
      if(arr == null)
      {
        // Repeating the current value is a no-op, so repeated enables do not stack legends while
        // flags is null.
        if (bool8 == this.shadowsEnabled)
          return;
        this.shadowsEnabled = shadows;
        localPiePanel = this;
        if(arr != null)
        {
        localPiePanel.addLegend();
        return;
        }
          
          
          
        // Any current legend is removed first, and a legend is then re-added only when shadows is
        // true. For example, false to true removes nothing and adds one, while true to false
        // removes it and stops.
        localPiePanel.chart2.removeLegend();
        bool8 = shadows;
      }
      if(!bool8)
        return;
      localPiePanel = this;
      localPiePanel.addLegend();
    }

    public static String translate(String val)
    {
        return TextResolver.resolve(val, FontApplier.getDefault());
    }

    private void addLegend()
    {
      LegendTitle legend = new PieLegendTitle(this, this.plot);
      legend.setPosition(RectangleEdge.RIGHT);
      legend.setVerticalAlignment(VerticalAlignment.TOP);
      this.chart2.addSubtitle(legend);
      // Registering the chart as a listener makes later changes to the legend trigger a chart
      // redraw.
      legend.addChangeListener(this.chart2);
    }

    public RiskPieDataset getPieState()
    {
      return this.pieState;
    }

    public DualPiePlot getPlot()
    {
      return this.plot;
    }

    private void registerKeyBindings()
    {
      // Action names link the input map to the action map; each key stroke above resolves to one
      // of these names.
      ActionMap actionMap = getActionMap();
      actionMap.put("SHADOW", new PieOptionToggleAction2(this));
      actionMap.put("ELLIPSE", new PieOptionToggleAction3(this));
      actionMap.put("PAINTING", new PieOptionToggleAction4(this));
      actionMap.put("GAP UP", new GapUpAction(this));
      actionMap.put("GAP DOWN", new GapDownAction(this));
      actionMap.put("LEGEND", new PieToggleAction(this));
      actionMap.put("RANDOM COLOR", new PieOptionToggleAction(this));
      actionMap.put("SAVE AS", new SaveAsAction(this));
      setActionMap(actionMap);

      InputMap windowMap = getInputMap(2);
      windowMap.put(saveKey, "SHADOW");
      windowMap.put(ellipseKey, "ELLIPSE");
      windowMap.put(paintingKey, "PAINTING");
      windowMap.put(gapUpKey, "GAP UP");
      windowMap.put(gapDownKey, "GAP DOWN");
      windowMap.put(legendKey, "LEGEND");
      windowMap.put(randomColorKey, "RANDOM COLOR");
      windowMap.put(saveAsKey, "SAVE AS");
      setInputMap(1, windowMap);
    }

    /**
     * These static accessors let other classes in the package reach private state, as
     * PieChartDisplay does with plotOf.
     */
    static DualPiePlot plotOf(PieChartPanel p)
    {
      return p.plot;
    }
    static RiskPieDataset pieStateOf(PieChartPanel p)
    {
      return p.pieState;
    }
    static OlapModel dataModelOf(PieChartPanel p)
    {
      return p.dataModel;
    }
    static Color getGreenColor()
    {
      return greenColor;
    }
    static Color getRedColor()
    {
      return redColor;
    }
    static Color getBlueColor()
    {
      return blueColor;
    }
	
	public static void setFlags(int[] flag)
	{
	  flags = flag;
	}
	
	public static int[] getFlags()
	{
      return flags;
	}
}
