package com.solvirix.riskNav.pie;

import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.color.ChartColors;
import com.solvirix.riskNav.view.color.PlotColors;
import com.solvirix.riskNav.view.color.PlotColors.PlotColor;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

/**
 * Chart panel that will show pie chart.
 */
@SuppressWarnings("serial") public class PieChartPanel extends JPanel {
    /**
     * Keyboard equivalents to menu actions.
     */
    public static final KeyStroke shadowKey =
        KeyStroke.getKeyStroke(KeyEvent.VK_S, 0);
    public static final KeyStroke ellipseKey =
        KeyStroke.getKeyStroke(KeyEvent.VK_E, 0);
    public static final KeyStroke paintingKey =
        KeyStroke.getKeyStroke(KeyEvent.VK_G, 0); 

    /**
     * Placed before the later key fields but runs on class load, so the guard is non-null before
     * any panel or menu reads it.
     */
    static
    {
    	int initialGuard[] = new int[5];
    	setGuard(initialGuard);
    }

    public static final KeyStroke gapUpKey =
        KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK);
    public static final KeyStroke gapDownKey =
        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK);
    public static final KeyStroke legendKey =
        KeyStroke.getKeyStroke(KeyEvent.VK_L, 0);
    public static final KeyStroke randomColorKey =
        KeyStroke.getKeyStroke(KeyEvent.VK_C, 0);
    public static final KeyStroke saveAsKey =
        KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK);

    /**
     * Set color settings.
     */
    private static final Color zeroColor =
        ChartColors.getPlotColor(PlotColors.PlotColor.PIE_PNL_ZERO);
    private static final Color minusColor =
        ChartColors.getPlotColor(PlotColors.PlotColor.PIE_PNL_MINUS);
    private static final Color plusColor =
        ChartColors.getPlotColor(PlotColors.PlotColor.PIE_PNL_PLUS);
    public static final Color nanColor =
        ChartColors.getPlotColor(PlotColors.PlotColor.PIE_PNL_NAN);

    /**
     * Draw legends using this border.
     */
    private static final LineBorder legendBorder =
        new LineBorder(
            ChartColors.getPlotColor(PlotColors.PlotColor.PIE_LEGEND_OUTLINE),
            new BasicStroke(1.0f), new RectangleInsets(1, 1, 1, 1));

    /**
     * Construct a piechart.
     */
    public PieChartPanel(final OlapModel olapModel) {
        final Color background = ChartColors.getPlotColor(PlotColors.PlotColor.PIE_CHART_BG);
        setBackground(background);
        setLayout(new BorderLayout());
        model = olapModel;
        // The plot needs this panel and the dataset, so it is built before the chart that wraps
        // it.
        plot = new PfPlot(pieState, this, model);
        chart = new JFreeChart(plot);
        chart.setBackgroundPaint(background);
        // First call creates the cached ChartPanel, which also turns the legend on once.
        add(getChartPanel(), BorderLayout.CENTER);
        getChartPanel().setBackground(background);
        getChartPanel().setForeground(getForeground());
        plot.setBackgroundPaint(background);
        // A null outline stroke leaves the plot area with no border line.
        plot.setOutlineStroke(null);
        getChartPanel().addMouseWheelListener(new PieWheelListener(this));
        getChartPanel().addChartMouseListener(new PieClickListener(this));
        registerKeyBindings();
    }

    /**
     * A ChartPanel cached for later reuse, created on first request.
     */
    private ChartPanel chartPanel = null;
    public ChartPanel getChartPanel() {
    	final int guardArray[] = getGuard();
        if (guardArray != null)
        {
        	// Built once and reused; with a null guard no panel is created and null is returned.
        	if (chartPanel == null) {
        		// Called before the ChartPanel exists; it adds the legend subtitle to the chart.
        		setLegendVisible(true);
        		chartPanel = new PiePopupChartPanel(this, chart);
        		// Limits from 20 to 4000 pixels bound the size below and above which the chart is
        		// scaled, not redrawn.
        		chartPanel.setMinimumDrawWidth(20);
        		chartPanel.setMinimumDrawHeight(20);
        		chartPanel.setMaximumDrawWidth(4000);
        		chartPanel.setMaximumDrawHeight(4000);
        	}
        }
        return chartPanel;
    }

    /**
     * Query if legend is visible.
     */
    public boolean isLegendVisible() {
        return legendVisible;
    }
    private boolean legendVisible	= false;

    /**
     * Set legend visible or invisible. Any present legend is removed
     * before a new one is added.
     */
    public void setLegendVisible(final boolean visible) {
    	final int guardArray[] = getGuard();
    	if (guardArray != null)
    	{

    		// Returns early on no change, so repeated calls never add a second legend.
    		if (visible == legendVisible)
    			return;
    		legendVisible = visible;
    		if (guardArray == null) {
    			addLegend();
    			return;
    		}
    		// Removes the current legend before a new one may be added, keeping at most one.
    		chart.removeLegend();
    	}
    	// With a null guard the flag is not updated and a legend is added each time visible is
    	// true.
    	if (visible == false)
    		return;

        addLegend();
    }

	public static String scaleHtmlFont(final String html) {
		return MenuItemFactory.getInstance().replaceHtmlFontSize(html);
	}


    /**
     * Add a legend to a chart.
     */
    private void addLegend() {
        /**
         * Construct and style legend.
         */
        final LegendTitle legend = new PieLegendTitle(this, plot);
        // The legend sits on the right, aligned to the top.
        legend.setPosition(RectangleEdge.RIGHT);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        chart.addSubtitle(legend);
        // The chart listens so legend changes trigger a redraw.
        legend.addChangeListener(chart);
    }

    /**
     * Guard array consulted by the pie chart classes; set in the
     * static initializer.
     */
    private static int[] guard;
    /**
     * Accessor to the color set object we use, for the plot.
     */
    public RiskPieDataset getPieState() { return pieState; }
    /**
     * The color set object we pass to the plot.
     */
    RiskPieDataset pieState = new RiskPieDataset();

    /**
     * Accessor to our plot.
     */
    public PfPlot getPlot() { return plot; }
    /**
     * The plot we will draw on the chart panel. This controls
     * how the part that is drawn looks.
     */
    private final PfPlot plot;
    /**
     * Private chart to which we attach our panel. This controls the
     * parts of a window around the part that is drawn.
     */
    private final JFreeChart chart;
    /**
     * Private model that provides data to structure the piechart.
     */
    private final OlapModel model;

    /**
     * Attach an action to each keystroke that may be made.
     */
    private void registerKeyBindings() {
        /**
         * Register the keystrokes.
         */
        ActionMap actionMap = getActionMap();
        actionMap.put("SHADOW", new LabelToggleAction(this));
        actionMap.put("ELLIPSE", new PercentToggleAction(this));
        actionMap.put("PAINTING", new PaintingAction(this));
        actionMap.put("GAP UP", new IncreaseGapAction(this));
        actionMap.put("GAP DOWN", new DecreaseGapAction(this));
        actionMap.put("LEGEND", new LegendToggleAction(this));
        actionMap.put("RANDOM COLOR", new ExplodeToggleAction(this));
        actionMap.put("SAVE AS", new SaveAsAction(this));
        // Each action name here must match a name bound in the input map below.
        setActionMap(actionMap);
        /**
         * Bind keystrokes to stored actions.
         */
        InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(shadowKey, "SHADOW");
        inputMap.put(ellipseKey, "ELLIPSE");
        inputMap.put(paintingKey, "PAINTING");
        inputMap.put(gapUpKey, "GAP UP");
        inputMap.put(gapDownKey, "GAP DOWN");
        inputMap.put(legendKey, "LEGEND");
        inputMap.put(randomColorKey, "RANDOM COLOR");
        inputMap.put(saveAsKey, "SAVE AS");
        // The same map is also installed for focused descendants, so shared edits affect both
        // conditions.
        setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
    }

    /**
     * Accessor to elements of this panel from classes that get them.
     */
    static PfPlot plotOf(final PieChartPanel panel) { return(panel.plot); }
    static RiskPieDataset pieStateOf(final PieChartPanel panel) { return(panel.pieState); }
    static OlapModel modelOf(final PieChartPanel panel) { return(panel.model); }
    static LineBorder getLegendBorder() {return (legendBorder);}
    static Color getPlusColor() {return (plusColor);}
    static Color getMinusColor() {return (minusColor);}
    static Color getZeroColor() {return (zeroColor);}

    /**
     * Only whether the guard is null is ever tested; its length and contents are not read.
     */
    public static void setGuard(int[] newGuard) {
		PieChartPanel.guard = newGuard;
	}


	public static int[] getGuard() {
		return guard;
	}

}

/* END OF FILE */
