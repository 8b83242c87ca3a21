/*
 * Runnable that writes a value and its currency into the panel's two net liquidation labels, then
 * revalidates and repaints the panel; as it changes Swing components it belongs on the event
 * dispatch thread.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.util.RiskNavConstants;

import javax.swing.JLabel;

//----------------------------------------------------------------------------------------------------------------------
//  Shows a value and its currency on the panel.

class LabelUpdateTask implements Runnable {
    final Double value;
    final Currency currency;
    final CompactNavPanel owner;

    LabelUpdateTask(CompactNavPanel inOwner,
                    Double inValue,
                    Currency inCurrency)
    {
        owner = inOwner;
        value = inValue;
        currency = inCurrency;
    }

    @Override
    public void run() {
        String token = AppState.token();
        JLabel netLiqLabel = CompactNavPanel.getNetLiqLabel(owner);
        // A null value shows the ellipsis text instead of a formatted number.
        String labelValue = token == null ? CompactNavPanel.getNumberFormat(owner).format( value) : value == null ? RiskNavConstants.ellipsisText: CompactNavPanel.getNumberFormat(owner).format(value);
        netLiqLabel.setText(labelValue);

        JLabel netLiqValueLabel = CompactNavPanel.getNetLiqValueLabel(owner);
        // A null currency leaves the currency label empty.
        String currencyValue = token == null ? currency.toString() : currency == null ? "" : currency.toString();
        netLiqValueLabel.setText(currencyValue);

        // Revalidating lets the layout adapt to the new text widths before the repaint.
        owner.revalidate();
        owner.repaint();
    }
}
//----------------------------------------------------------------------------------------------------------------------
