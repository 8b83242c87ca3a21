/*
 * Paints the Y axis caption vertically, reading bottom to top. updateFor either computes the
 * caption at once or defers it through Messages.runLater. computeText joins the tab caption, a
 * plot-type suffix and a currency, picks the font, and passes hover text and currency to the
 * plot's renderers. paintComponent lays the text out against the inner height and keeps the result
 * in lastHeight, textWidth and textOffset until the height changes or computeText resets
 * lastHeight.
 */
package com.solvirix.riskNav.view.legend;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.color.ChartColors;
import com.solvirix.riskNav.view.color.PlotColors.PlotColor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class YAxisLabelPanel extends JComponent {

    /**
     * Rotate the baseline of the text 3 PI / 2, meaning the text is vertically oriented.
     */
    private static final double VERTICAL_ANGLE = 4.71238898038469;

    /**
     * Panel height used for the last text layout
     */
    private int lastHeight = 0;

    /** Half of the text width */
    private int textWidth = 0;

    /**
     * Offset of the text along the rotated baseline
     */
    private int textOffset = 0;

    /**
     * Text to display
     */
    private String text = null;

    /**
     * Resolved once, at class initialisation; the leading space separates it from the tab caption
     * it is appended to.
     */
    private static final String deltaText = " " + Messages.getString("YAxisLabel.Delta");

    private static final String exposureText = " " + Messages.getString("YAxisLabel.Exposure");

    private final TabModel model;
    private final Long delay;

    /**
     * Init this panel.
     * 
     * @param m model
     * @param xmsq delay before a deferred update
     */
    public YAxisLabelPanel(TabModel m, Long xmsq) {
        this.model = m;
        this.delay = xmsq;
        setPreferredSize(new Dimension(13, 100));
    }

    /**
     * Update the label text for the given plot owner.
     * 
     * @param marketplot market plot owning the label
     */
    public void updateFor(PlotOwner marketplot) {
        final boolean areWeTestingThis = PriceScanChart.primaryFlag();
        // The text is computed right away only when primaryFlag() is true and the caller is on the
        // event dispatch thread; every other call is deferred by the stored delay.
        if (areWeTestingThis && SwingUtilities.isEventDispatchThread()) {
            computeText(marketplot);
        } else {
            Messages.runLater((Runnable) () -> refreshText(marketplot), this.delay.longValue());
        }
    }

    private void computeText(PlotOwner marketplot) {
        // This forces the next paint to redo the layout for the new text and font, since -1
        // differs from any non-negative inner height.
        lastHeight = -1;

        final boolean areWeTestingThis = PriceScanChart.secondaryFlag();
        ScanPlotType plottype = null;
        Currency currency = null;
        TpsContract underlyingContract = null;
        final ScanPlotType pt = model.getFilter()
                                     .getPlotType();
        plottype = pt;
        final Underlying ml = model.getModelListener();
        final boolean isAll = ml.isAll();
        final Currency plotcurrency = marketplot.getCurrency();

        currency = plotcurrency;
        // When ml.isAll() and secondaryFlag() are false and the type is not DeltaPosition, the
        // currency of the underlying contract replaces the plot's currency, provided the contract
        // is found.
        if (!isAll && !areWeTestingThis && plottype != ScanPlotType.DeltaPosition) {
            underlyingContract = Messages.getSession()
                                         .getContracts()
                                         .findContract(ml.getUnderlying());
            if (areWeTestingThis || (underlyingContract != null)) {
                currency = underlyingContract.getCurrency();
            }
        }

        final String translatedCurrency = areWeTestingThis ? currency.toString()
                : (currency == null ? null : currency.toString());
        final String typestr = buildSuffix(plottype, translatedCurrency, isAll);

        final String dt = model.getTabCategory()
                               .getCaption();
        final String fullText = dt + typestr;

        // With secondaryFlag() false, the hover text drops everything from the last " (", so
        // caption plus "X (Y)" becomes caption plus "X". hoverCurrency then gets the currency when
        // such a bracketed part exists, and an empty string otherwise.
        String hoverText = areWeTestingThis ? fullText
                : (fullText.contains(" (") ? fullText.substring(0, fullText.lastIndexOf(" (")) : fullText);

        String hoverCurrency = null;
        if (currency != null && areWeTestingThis) {
            hoverCurrency = fullText;
        } else if (currency != null && fullText.contains(" (")) {
            hoverCurrency = currency.toString();
        } else {
            hoverCurrency = "";
        }

        this.setFont(fontFor(pt));

        this.text = fullText;
        revalidate();
        repaint();

        for (PriceScanChart renderer : marketplot.getRenderers()) {
            renderer.setHoverText(hoverText);
            renderer.setHoverCurrency(hoverCurrency);

            // With secondaryFlag() true, only the first renderer is updated.
            if (areWeTestingThis) {
                break;
            }
        }
    }

    private int layoutText(Graphics2D g2) {
        final boolean areWeTestingThis = PriceScanChart.secondaryFlag();

        int width = this.getHeight() - this.getInsets().bottom - this.getInsets().top;
        // With secondaryFlag() true, the cached layout is reused and nothing is measured.
        if (areWeTestingThis) {
            return this.lastHeight;
        }
        // Example with no insets: a height of 100 and a string 60 wide give textOffset 50 - 30 -
        // 100 = -80, so the rotated text runs up from y 80 to y 20 and is centred. A string 140
        // wide gives 50 - 70 - 20 - 100 = -140, so its end meets the top and its start runs past
        // the bottom.
        if (this.lastHeight != width) {
            this.lastHeight = width;

            final FontMetrics fm = g2.getFontMetrics();
            final int strW = fm.stringWidth(this.text);
            this.textWidth = strW / 2;

            this.textOffset = width / 2 - this.textWidth;
            if (width < strW) {
                this.textOffset -= (strW - width) / 2;
            }
            this.textOffset -= width;
        }
        return width;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (this.text != null) {
            final Graphics2D g2 = (Graphics2D) g;
            Object renderHints = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            Font f = g2.getFont();

            try {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setFont(this.getFont());
                g2.setColor(ChartColors.getColor(PlotColor.YLABEL));
                layoutText(g2);
                g2.rotate(VERTICAL_ANGLE);
                // Under this rotation x runs up the panel and y runs left to right. The baseline
                // therefore sits at 85% of the width, and subtracting the top inset moves the text
                // down by that inset.
                g2.drawString(this.text, this.textOffset - this.getInsets().top, (int) (this.getWidth() * .85));
                g2.rotate(-VERTICAL_ANGLE);
            } finally {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderHints);
                g2.setFont(f);
            }
        }
    }

    /**
     * The suffix is non-empty only when primaryFlag() is true. PfValue, PfValueChange and Pnl give
     * the type's text, plus the currency in brackets when one is known. DeltaPosition gives the
     * exposure text if isall is true, and the delta text otherwise. A null m throws
     * NullPointerException at the switch.
     */
    private static String buildSuffix(ScanPlotType m, String currency, boolean isall) {
        final boolean areWeTestingThis = PriceScanChart.primaryFlag();
        String result = null;

        switch (m) {
            case PfValue:
            case PfValueChange:
            case Pnl:
                result = areWeTestingThis
                        ? (currency == null ? m.toString() : m.toString() + " (" + currency + ")")
                        : "";
                break;

            case DeltaPosition:
                result = areWeTestingThis ? (isall ? exposureText : deltaText) : "";
                break;

            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Font of the vertical Y label for the given plot type.
     * 
     * @param plottype plot type
     * @return font
     */
    private static Font fontFor(ScanPlotType plottype) {
        Font result = null;
        // DeltaPosition takes the delta label's font and every other type takes the axis label's
        // font; a null type throws NullPointerException here.
        switch (plottype) {
            case DeltaPosition:
                result = MenuItemFactory.deltaLabel.getFont();
                break;

            default:
                result = MenuItemFactory.axisLabel.getFont();
                break;
        }
        return result;
    }

    private void refreshText(PlotOwner marketplot) {
        // Deferred target of updateFor; it only delegates to computeText.
        computeText(marketplot);
    }
}
