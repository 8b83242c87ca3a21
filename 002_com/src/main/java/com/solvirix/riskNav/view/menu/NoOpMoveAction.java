/*
 * Action whose execute does nothing; backs MoveAction.NO_OP.
 */
package com.solvirix.riskNav.view.menu;

final class NoOpMoveAction implements MoveAction
{
	@Override
	public void execute() {}
}
