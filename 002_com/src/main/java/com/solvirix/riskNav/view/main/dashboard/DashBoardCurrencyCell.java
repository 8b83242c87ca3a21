package com.solvirix.riskNav.view.main.dashboard;

import com.solvirix.riskNav.view.main.StatusBarView;
import com.ib.jolt.ref.interest.Currency;

import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * One dashboard row: caption, right-aligned value and a currency label that may be hidden
 * independently of the value.
 */
class DashBoardCurrencyCell {

	private final JLabel label;
	private final JLabel valueLabel;
	private final JLabel currencyLabel;
	/**
	 * Extra components of the row; the three-argument constructor stores a single null entry.
	 */
	final JComponent[] components;
	/** contains last displayed currency. null = nothing displayed at all */
	private Currency currency;

	/**
	 * Passes one null component, so components has length 1, not 0.
	 */
	public DashBoardCurrencyCell(String label, String riskName) {
		this(label, riskName, (JComponent) null);
	}

	public DashBoardCurrencyCell(String label, String riskName, JComponent... components) {
		this.label = new JLabel(label);
		this.label.setName("DashBoard-Label-" + riskName);
		this.valueLabel = new JLabel("", SwingConstants.RIGHT);
		this.valueLabel.setName("DashBoard-Value-" + riskName);
		this.currencyLabel = new JLabel("", SwingConstants.RIGHT);
		this.currencyLabel.setName("DashBoard-Currency-" + riskName);
		this.components = components;
	}

	public JLabel getLabel() {
		return label;
	}

	public JLabel getValueLabel() {
		return valueLabel;
	}

	public JLabel getCurrencyLabel() {
		return currencyLabel;
	}

	/** displays the currency as plain text */
	public void setCurrency(Currency value) {
		updateCurrency(value, false);
	}

	/** Display a currency. copy currency into field even if invisible.
	 * @param value new currency to setText
	 * @param moveInvisible true to use the html currency format
	 */
	public void updateCurrency(Currency value, boolean moveInvisible) {
		// Compared before the field is overwritten; only a change can make a hidden label visible
		// again.
		boolean changed = !Objects.equals(value, currency);
		this.currency = value;
		if (value == null) {
			this.currencyLabel.setText("");
			this.currencyLabel.setVisible(false);
			return; // null currency, always hidden
		}
		String text;
		if (moveInvisible) {
			// Html form pads with a non-breaking space instead of a plain one.
			text = String.format(StatusBarView.currencyFormat, "&nbsp;" + value.toString());
		} else {
			text = " " + value.toString();
		}
		this.currencyLabel.setText(text);
		// The currency text is still stored so a later ensureCurrencyShown can reveal it.
		if (BaseDashboardPanel.unknownValueText.equals(valueLabel.getText())) { // hide currency if unknownValue is displayed
			this.currencyLabel.setVisible(false);
			return;
		}
		// show the label again if the currency changed
		if (changed && !currencyLabel.isVisible())
			this.currencyLabel.setVisible(true);
	}

	/** shows the currency if a currency is set and no unknown value is displayed
	 * @return true if the label was made visible
	 */
	public boolean ensureCurrencyShown() {
		// Returns false when nothing changed, letting callers detect whether layout must be
		// redone.
		if (currency == null || currencyLabel.isVisible() || BaseDashboardPanel.unknownValueText.equals(valueLabel.getText()))
			return false;
		currencyLabel.setVisible(true);
		return true;
	}

	/** hides currencyLabel only, no other operation - currency field is not changed.
	 * @return true if it was showing
	 */
	public boolean hideCurrency(Currency unhide) {
		// Hides only when the visible currency equals the given one; a null argument matches only
		// a null currency.
		if (matchesVisibleCurrency(unhide)) {
			currencyLabel.setVisible(false);
			return true;
		}
		return false;
	}

	/** shows currency only if label is not shown AND a non-null currency different from the given one is used */
	public void showCurrencyIfDifferent(Currency evenIfEqual) {
		if (currency == null || currencyLabel.isVisible())  // can't show a null anyway
			return;
		// A currency equal to the given one stays hidden.
		if (Objects.equals(evenIfEqual, currency))
			return;
		currencyLabel.setVisible(true);
	}

	/** @return width of the currency label if it shows the given currency, else 0 */
	public int getMatchingCurrencyWidth(Currency currency) {
		return matchesVisibleCurrency(currency) ? currencyLabel.getPreferredSize().width : 0;
	}

	/** @return width of the currency label if a currency is set but hidden, else 0 */
	public int getHiddenCurrencyWidth() {
		// Width of a hidden label, e.g. to reserve space when aligning rows.
		if (currency == null)
			return 0;
		return !currencyLabel.isVisible() ? currencyLabel.getPreferredSize().width : 0;
	}

	private boolean matchesVisibleCurrency(Currency currency) {
		return currencyLabel.isVisible() && Objects.equals(this.currency, currency);
	}

	/** @return height of the row: the tallest of its labels */
	public int getCurrencySpace() {
		return Math.max(label.getPreferredSize().height, Math.max(valueLabel.getPreferredSize().height, currencyLabel.getPreferredSize().height));
	}

	public int getCurrencyPreferredWidth() {
		return currencyLabel == null ? 0 : currencyLabel.getPreferredSize().width;
	}

	static JLabel valueLabelOf(DashBoardCurrencyCell cell) {
		return cell.valueLabel;
	}

	static JLabel labelOf(DashBoardCurrencyCell cell) {
		return cell.label;
	}

	static JLabel currencyLabelOf(DashBoardCurrencyCell cell) {
		return cell.currencyLabel;
	}

}
