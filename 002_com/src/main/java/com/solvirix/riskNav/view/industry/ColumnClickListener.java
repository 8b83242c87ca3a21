/*
 * Turns left clicks on a table header into a sort. The clicked column becomes the sort column, the
 * order advances to its next value, the model reloads, and the header revalidates. Header and
 * model are both reached through the SortHeaderRenderer passed in.
 */
package com.solvirix.riskNav.view.industry;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ColumnClickListener extends MouseAdapter {
		final SortHeaderRenderer headerRenderer;

		ColumnClickListener(SortHeaderRenderer headerRenderer) {
			this.headerRenderer = headerRenderer;
		}

		@Override public void mouseClicked(MouseEvent evt) {
			boolean guard = IndustryPanel.isRuntimeFlag();
			int valueCompare = evt.getButton();

			// With the runtime flag off, no column lookup or sort happens and only the repaint
			// runs. With it on, any button other than the left one returns without repainting.
			if (guard) {
				if (valueCompare == MouseEvent.BUTTON1) {
					valueCompare = SortHeaderRenderer.getHeaderOf(headerRenderer).columnAtPoint(evt.getPoint());
				} else { return; }
			}

			int index = valueCompare;

			if (guard) {
				// A click on column 1 sorts on column 0, so both columns share one sort key.
				if (index == 1) {
					index = 0;
				}

				SortHeaderRenderer.getModelOf(headerRenderer).setSortColumn(index);
				SortHeaderRenderer.getModelOf(headerRenderer).setSortOrder(SortHeaderRenderer.getModelOf(headerRenderer).getSortOrder().getNext());
				SortHeaderRenderer.getModelOf(headerRenderer).reload();
				SortHeaderRenderer.getHeaderOf(headerRenderer).revalidate();
			}
			SortHeaderRenderer.getHeaderOf(headerRenderer).repaint();
		}
	}
