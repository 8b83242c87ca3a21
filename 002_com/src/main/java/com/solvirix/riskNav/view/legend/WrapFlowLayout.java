/*
 * FlowLayout that keeps FlowLayout's placement but enlarges the preferred height when the one-row
 * width is wider than the container, so that a parent sized from it leaves room for the wrapped
 * rows. The returned width stays the one-row width. The row estimate described below is the path
 * taken when PriceScanChart.isLegacy() is true.
 */
package com.solvirix.riskNav.view.legend;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

final class WrapFlowLayout extends FlowLayout {
    WrapFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    // Grows the preferred height by the number of rows needed to fit the container width.
    @Override
    public Dimension preferredLayoutSize(Container container) {
        Dimension size = super.preferredLayoutSize(container);
        int width = size.width;
        boolean legacy = PriceScanChart.isLegacy();
        int availableWidth = container.getWidth();
        int height = size.height;
        int rows = width;
        compute: {
            if (legacy) {
                // A row that already fits keeps FlowLayout's own height.
                if (rows <= availableWidth) {
                    break compute;
                }

                rows = availableWidth;
            }

            if (legacy) {
                // A container not yet given a width also keeps the one-row height, which avoids
                // dividing by zero below.
                if (rows <= 0) {
                    break compute;
                }

                // Example: one-row width 500, container 200, row height 20, hgap 5: 500 / 200
                // gives 2 rows, then 2 * 200 + 2 * 5 = 410 is still under 500 so a third row is
                // added, and the height becomes 60.
                rows = width / availableWidth;
            }

            int rowCount = rows;
            int first = availableWidth * rowCount + this.getHgap() * 2;
            int second = width;
            if (legacy) {
                if (first < second) {
                    ++rowCount;
                }

                first = height;
                second = rowCount;
            }

            height = first * second;
        }

        return new Dimension(width, height);
    }
}
