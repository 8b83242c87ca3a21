package com.solvirix.riskNav.view.menu;

public interface MoveAction
{
	/**
	 * Shared instance that does nothing, for callers that need a MoveAction but have no move to
	 * make.
	 */
	MoveAction NO_OP = new NoOpMoveAction();

	/** Executes the action */
	void execute();
}
