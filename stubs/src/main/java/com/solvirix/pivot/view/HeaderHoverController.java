/* Stand-in for the pivot-grid library (com.solvirix.pivot): HeaderHoverController, follows the header cell under the pointer and shows its label (see CellHoverTracker). */
package com.solvirix.pivot.view;

public class HeaderHoverController extends CellHoverTracker {

	public HeaderHoverController(HeaderAdapter a) {
		super(a::asComponent, a::columnLabel, a::columnsOf, a::repaintHeader);
	}

	public void setHoverTarget(CellPosition target) {
		setHoveredCell(target);
	}

	public CellPosition getHoverTarget() {
		return getHoveredCell();
	}

	/** Whether the label popup shows (a press then freezes the hover). */
	@Override
	public boolean isPressed() {
		return isShowing();
	}

	public void setFrozen(boolean b) {
		setPressed(b);
	}
}
