// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): a turning wheel telling that data is loading; it turns while visible. Not the host's code.
package com.ib.chart.common;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;

public class LoadingWidget extends JComponent {
    private static final long serialVersionUID = 1L;
    private final int size;
    private int step;
    private final Timer timer = new Timer(100, e -> {
        step = (step + 1) % 12;
        repaint();
    });

    public LoadingWidget() {
        this(32);
    }

    public LoadingWidget(int size) {
        this.size = size;
        setOpaque(false);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(size, size);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) timer.start();
        else timer.stop();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int s = Math.min(getWidth(), getHeight()), cx = getWidth() / 2, cy = getHeight() / 2;
        g2.setStroke(new BasicStroke(Math.max(2f, s / 12f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < 12; i++) {
            double a = Math.PI * 2 * i / 12;
            int alpha = 40 + 215 * ((i - step + 12) % 12) / 11;
            g2.setColor(new Color(90, 90, 90, alpha));
            g2.drawLine(cx + (int) (Math.cos(a) * s / 4), cy + (int) (Math.sin(a) * s / 4), cx + (int) (Math.cos(a) * s / 2.2),
                    cy + (int) (Math.sin(a) * s / 2.2));
        }
        g2.dispose();
    }
}
