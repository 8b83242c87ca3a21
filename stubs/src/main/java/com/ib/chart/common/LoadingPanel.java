// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): a chart panel with a loading wheel and a warning line over it. Not the host's code.
package com.ib.chart.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;

public class LoadingPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private final LoadingWidget widget = new LoadingWidget();
    private final JLabel warning = new JLabel("", SwingConstants.CENTER);

    public LoadingPanel(Component chart) {
        setLayout(new OverlayLayout(this));
        JPanel overlay = new JPanel(new BorderLayout());
        overlay.setOpaque(false);
        overlay.add(widget, BorderLayout.CENTER);
        warning.setForeground(Color.RED.darker());
        overlay.add(warning, BorderLayout.NORTH);
        add(overlay);
        add(chart);
        widget.setVisible(false);
        warning.setVisible(false);
    }

    public void setLoading(boolean loading) {
        widget.setVisible(loading);
        repaint();
    }

    /** Shows the warning text over the chart; null hides it. */
    public void setWarningVisible(String text) {
        warning.setText(text == null ? "" : text);
        warning.setVisible(text != null);
        repaint();
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

}
