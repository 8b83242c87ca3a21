/*
 * A card-layout header bar with one card for each of the PnL, VAR and MarginSensitivity tab
 * categories, each built once in the constructor. setTabCategory moves the shared toolbar parts
 * (currency field, status bar, refresh and reset buttons) into the holder panel of the chosen card
 * and shows that card. This works because AWT removes a component from its old parent when it is
 * added to a new one. The PnL card also shows the net liquidation value. refreshNetLiq either
 * schedules a LabelUpdateTask with the known value or registers a CurrencyTotalTask on the
 * database dispatcher to wait for it. setListening and onChange tie that refresh to the update
 * service, and the static accessors at the end give the tasks the private labels and format.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.BooleanListener;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import riskfeed.api.ValueWithCurrencyITF;

/**
 * Panel to handle both the netliq display and the preparation of the individual
 * tabs for the use in the tab bar. Panel contains both risk and margin
 * controls/labels.
 * 
 */
public class CompactNavPanel extends JPanel implements BooleanListener {

	/**
	 * Supplies the component factory, toolbar, portfolio and timeout that every other method here
	 * reads.
	 */
	public final OlapModel model;

	// components placed into the cards
	private JPanel tabPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 2, 0 ) );

	/**
	 * Holder on the east side of the VAR card; it is filled only when setTabCategory(VAR) runs.
	 */
	private JPanel confidencePanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 2, 0 ) );

	/**
	 * Holder in the margin card for the search field and buttons; it is filled only by
	 * setTabCategory(MarginSensitivity).
	 */
	private JPanel countPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 2, 0 ) );

	/**
	 * Receives the status bar in the margin card; refreshSizes pins it to 100 px wide at the base
	 * font height.
	 */
	private JPanel marginPanel;

	// net liquidation value displays
	private JLabel netLiqValueLabel;

	/**
	 * A second label shown between the caption and the value label; only the update tasks write to
	 * it, through getNetLiqLabel.
	 */
	private JLabel netLiqLabel;

	/**
	 * Receives the currency combo in its centre when the PnL card is chosen.
	 */
	private JPanel currencyPanel;

	/**
	 * Built once from the grouped whole-number pattern "#,##0" and handed to the update tasks
	 * through getNumberFormat.
	 */
	private NumberFormat numberFormat;

	/**
	 * Card panels are kept as fields so the card names added below stay tied to these exact
	 * panels.
	 */
	private JPanel pnlCard = null;
	private JPanel varCard = null;
	private JPanel marginCard = null;

	/**
	 * Kept as a field because switching cards needs this layout instance together with this panel.
	 */
	private CardLayout cardLayout = null;

	public CompactNavPanel(OlapModel olapModel) {
		// The null layout is only a placeholder; the card layout replaces it a few lines below.
		super( (LayoutManager) null );

		marginPanel = new JPanel( new BorderLayout() );
		this.netLiqValueLabel = new JLabel();
		this.netLiqLabel = new JLabel();
		this.currencyPanel = new JPanel( new BorderLayout() );

		this.numberFormat = Messages.getFormats().getNumberFormat( "#,##0" );

		this.model = olapModel;

		// use a card layout. With the different panels
		cardLayout = new CardLayout();
		// Each card is added under TabCategory.toString(), and show() must use the same strings to
		// find it.
		setLayout( cardLayout );

		// ----------------------------------------------------------------------
		// card PnL
		// ----------------------------------------------------------------------
		pnlCard = new JPanel( new BorderLayout() );

		// The right-aligned control row: the toolbar holder first, then currency, then the
		// underlying combo.
		JPanel pnl = new JPanel( new FlowLayout( FlowLayout.RIGHT, 2, 1 ) );
		pnl.add( tabPanel );

		// currency label and display
		pnl.add( new JLabel( " " + Messages.getText( "Currency" ) + ": " ) );
		pnl.add( currencyPanel );

		// add underlying label and display
		pnl.add( new JLabel( " " + Messages.getText( "Underlying" ) + ": " ) );
		// The underlying combo comes from the factory's PnL list, which refreshSizes also
		// refreshes.
		pnl.add( this.model.getComponentFactory().getListFor( TabCategory.PnL ).getCombo() );

		// netliq: a box to keep netliq together
		Box box = Box.createHorizontalBox();
		JLabel netliqLbl = new JLabel( Messages.getText( "CompactNavPanel.NetLiqValue" ) + ": " );
		box.add( Box.createHorizontalStrut( 4 ) );

		// Box order is caption, netLiqLabel, a 3 px strut, then the value, so the three pieces
		// stay together on the left.
		box.add( netliqLbl );
		box.add( netLiqLabel );
		box.add( Box.createHorizontalStrut( 3 ) );

		box.add( netLiqValueLabel );

		netliqLbl.setVerticalAlignment( SwingConstants.CENTER );
		netliqLbl.setVerticalTextPosition( SwingConstants.CENTER );

		// the labels --> align vertically: label is attached
		netLiqLabel.setVerticalAlignment( SwingConstants.CENTER );
		netLiqLabel.setVerticalTextPosition( SwingConstants.CENTER );

		netLiqValueLabel.setVerticalAlignment( SwingConstants.CENTER );
		netLiqValueLabel.setVerticalTextPosition( SwingConstants.CENTER );

		// Net liquidation sits on the west and the controls on the east, so a wide window leaves
		// the gap between them.
		pnlCard.add( box, BorderLayout.WEST );
		pnlCard.add( pnl, BorderLayout.EAST );

		// ----------------------------------------------------------------------
		// card VAR
		// ----------------------------------------------------------------------
		varCard = new JPanel( new BorderLayout() );
		// The pnl variable is reused here; the PnL row is already held by pnlCard, so nothing is
		// lost.
		pnl = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 2 ) );

		pnl.add( new JLabel( RiskNavConstants.VAR_LABEL ) );

		varCard.add( pnl, BorderLayout.CENTER );
		varCard.add( confidencePanel, BorderLayout.EAST );

		// ----------------------------------------------------------------------
		// card margin
		// ----------------------------------------------------------------------
		marginCard = new JPanel( new FlowLayout( FlowLayout.RIGHT, 2, 1 ) );
		// The status bar panel comes first and the search and buttons holder second, matching the
		// order filled by setTabCategory.
		marginCard.add( marginPanel );
		marginCard.add( countPanel );

		// add underlying label and display
		marginCard.add( new JLabel( " " + Messages.getText( "Underlying" ) + ": " ) );
		marginCard.add( this.model.getComponentFactory().getListFor( TabCategory.MarginSensitivity ).getCombo() );

		// All three cards must be added before show(), or show() finds no card under that name.
		add( pnlCard, TabCategory.PnL.toString() );
		add( varCard, TabCategory.VAR.toString() );
		add( marginCard, TabCategory.MarginSensitivity.toString() );
		// PnL is shown first, but its toolbar holder stays empty until setTabCategory is called.
		cardLayout.show( this, TabCategory.PnL.toString() );

		// Runs last, because it sizes components that the cards above must already contain.
		refreshSizes();
	}

	/**
	 * Size panels, particularly those containing fixed-width items, to the current fonts.
	 */
	public void refreshSizes() {

		// Fonts are refreshed first so the heights read next match the current fonts.
		Messages.refreshFonts( this );
		// The base font height becomes the row height for every fixed-width item below.
		int iHeight = FontType.BASE.getHeight();

		marginPanel.setPreferredSize( new Dimension( 100, iHeight ) );
		this.model.getToolbar().getCurrencyField().setPreferredSize( new Dimension( 100, iHeight ) );

		this.model.getComponentFactory().getCurrencyCombo().setPreferredSize(
				new Dimension( 200, FontType.COMBO_OR_LIST.getHeight() ) );

		JPanel underlyingPanel = this.model.getToolbar().getStatusBar();
		// Only the height is forced; the status bar keeps its own preferred width.
		underlyingPanel.setPreferredSize( new Dimension( underlyingPanel.getPreferredSize().width, iHeight ) );

		JComboBox comboBox = this.model.getComponentFactory().getIssuerCombo();
		// Sized from the combo's current model content, so this changes whenever the issuer list
		// changes.
		comboBox.setPreferredSize( Messages.getComboDimension( comboBox.getModel() ) );

		// pnl
		this.model.getComponentFactory().getListFor( TabCategory.PnL ).refreshCombo();
	}

	/**
	 * Only the chosen card gets the shared components. Each add() takes them out of the card that
	 * held them before, so the card shown earlier loses its search field and buttons.
	 */
	public void setTabCategory(TabCategory category) {

		ComponentFactory components = this.model.getComponentFactory();
		JPanel searchPanel = this.model.getToolbar().getCurrencyField();
		switch ( category ) {
		case PnL:
			tabPanel.add( searchPanel );
			tabPanel.add( this.model.getToolbar().getStatusBar() );
			tabPanel.add( components.getRefreshButton() );
			tabPanel.add( components.getResetButton() );

			// The currency combo is added only in the PnL case and no other case takes it out, so
			// it stays in the PnL card.
			currencyPanel.add( components.getCurrencyCombo(), BorderLayout.CENTER );
			cardLayout.show( this, TabCategory.PnL.toString() );
			break;
		case VAR:
			confidencePanel.add( searchPanel );
			confidencePanel.add( components.getRefreshButton() );
			confidencePanel.add( components.getResetButton() );

			cardLayout.show( this, TabCategory.VAR.toString() );
			break;
		case MarginSensitivity:
			countPanel.add( searchPanel );
			countPanel.add( components.getRefreshButton() );
			countPanel.add( components.getResetButton() );

			// The status bar is added here and also in the PnL case; whichever case ran last holds
			// it.
			marginPanel.add( this.model.getToolbar().getStatusBar(), BorderLayout.CENTER );
			cardLayout.show( this, TabCategory.MarginSensitivity.toString() );
			break;
		// Any other category changes neither the holders nor the visible card.
		default:
		}
	}

	/**
	 * Has three outcomes: stop listening when there is no open portfolio, show the value when it
	 * is known, or otherwise register an observer that waits for it.
	 */
	public void refreshNetLiq() {

		final Portfolio portfolio = this.model.getPortfolio();
		// Listening stops as soon as the portfolio is missing or closed.
		if ( portfolio == null || portfolio.isClosed() ) {
			// Unregisters from the update service, so later onChange calls stop until
			// setListening(true) runs again.
			setListening( false );
			return;
		}

		Currency baseCurrency = portfolio.getBaseCurrency();
		// A value is shown only when the portfolio has a net value and it is not flagged
		// unavailable.
		if ( portfolio.hasNetValue() && !portfolio.isValueUnavailable() ) {
			ValueWithCurrencyITF totalValue = portfolio.getTotalValue( PortfolioTotalValueType.NET_VALUE );
			// A missing total still updates the label, using the base currency and NaN as the
			// value.
			updateNetLiqValue( totalValue == null ? baseCurrency : totalValue.getCurrency(),
					totalValue == null ? Double.valueOf( Double.NaN ) : totalValue.getValue() );
			return;
		}

		// register a task to be informed of value updates
		RiskDatabase rdbms = portfolio.getRdbms();
		// With no database nothing is registered and the labels keep their old text.
		if ( rdbms == null ) return;

		// Each call that reaches this line registers one more CurrencyTotalTask.
		rdbms.getDispatcher().addObserver( new CurrencyTotalTask( this, portfolio, baseCurrency ) );
	}

	private void updateNetLiqValue(final Currency currency, final Double value) {

		// The label update is queued through Messages.runLater with the model's timeout in
		// milliseconds, not applied directly.
		Messages.runLater( new LabelUpdateTask( this, value, currency ), this.model.getTimeout().longValue() );
	}

	public void setListening(boolean status) {

		if ( status == false ){
			// Unregistering returns at once; the labels are not refreshed or cleared.
			Messages.getUpdateService().unregister( this );
			return;}
		
		// ensure that the panel is updated on load
		Messages.getUpdateService().register( this );

		// Refreshes right after registering so an already loaded portfolio shows at once. With no
		// open portfolio this call unregisters again straight away.
		refreshNetLiq(); // in case already loaded
	}

	@Override
	public void onChange(@SuppressWarnings("unused") boolean backwards) {
		// The direction flag is ignored; every change triggers a full refresh.
		refreshNetLiq();
	}

	// accessors for the update tasks

	static void applyNetLiqValue(CompactNavPanel panel, Currency currency, Double value) {
		// These package-level static accessors let the update tasks reach private state without
		// making it public.
		panel.updateNetLiqValue( currency, value );
	}

	static NumberFormat getNumberFormat(CompactNavPanel panel) {
		return panel.numberFormat;
	}

	static JLabel getNetLiqLabel(CompactNavPanel panel) {
		return panel.netLiqLabel;
	}

	static JLabel getNetLiqValueLabel(CompactNavPanel panel) {
		return panel.netLiqValueLabel;
	}
}
