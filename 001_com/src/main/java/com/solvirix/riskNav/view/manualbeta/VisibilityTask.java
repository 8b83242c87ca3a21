/*
 * When run, sets the calculation panel's icon label visibility to the value given at construction.
 */
package com.solvirix.riskNav.view.manualbeta;

class VisibilityTask	implements Runnable	{
final boolean visible;
final CalculationStatus owner;

VisibilityTask( CalculationStatus cs, boolean v) {
	owner = cs;
	visible = v;
}

@Override
public void run() {
	BetaCalculationPanel.getIconLabel( owner.owner).setVisible( visible);
}
}
