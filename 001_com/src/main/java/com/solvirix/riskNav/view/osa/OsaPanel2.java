package com.solvirix.riskNav.view.osa;

import com.ib.jolt.util.LogWriter;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.model.OsaChangeListener;
import com.solvirix.riskNav.model.OsaManager;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.util.CalendarFactory;
import com.solvirix.riskNav.util.CalendarPanel;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * A panel displaying additional controls for the Open Scenario
 */
public class OsaPanel2 extends JPanel implements ActionListener, OsaChangeListener {

	/** The model */
	private	Portfolio				model = null;

	/** The section panel containing all the scenario panels where user could modify conditions */
	private	JPanel					sectionPanel = null;

	/** The underlying panel component */
	private PositionFilterPanel underlyingPanel = null;

	/** The date panel component */
	private JPanel					datePanel = null;

	/** The underlying price panel component */
	private UnderlyingPriceModel	underlyingPricePanel = null;

	/** The final settlement price panel component */
	private UnderlyingDateModel settlementPricePanel = null;

	/** The volatility panel component */
	private ExpiryVolatilityModel	volatilityPanel = null;

	/** The Apply button */
	private JButton					applyButton = null;

	/** The Reset button */
	private JButton					resetButton = null;

	/** The button panel */
	private JPanel					buttonPanel = null;

	/** The Close button */
	private JButton					closeButton = null;

	/** The Custom button */
	private JToggleButton 			customButton = null;

	/** The Expand button */
	private JButton 				expandButton = null;

	/** The date field */
	private JTextField 				dateField = null;

	/** The default foregound color for {@link JTextField} */
	private Color					defaultForeground = null;

	/** True if the currently selected date is invalid */
	private boolean					invalidDate = false;

	/** The calendar dialog used to pick the date */
	private JDialog 				dateDialog = null;

	/** The date picker */
	private CalendarPanel 			datePicker = null;

	/** True if this panel is active */
	private boolean				 	active = true;

	/** Category of the product being handled by this panel */
	private final RiskNavConstants.TabCategory tabCategory;

	/** The OSA panel */
	private OsaPanel osaView = null;

	/** Feature usage tracker */
	private final FeatureFlags tracker = new FeatureFlags();

	/** The parent portfolio id */
	private final Long portfolioId;

	/** Preferred (pack()ed) size of the view */
	private Dimension		preferredSize;

	/** Section borders, their title font is updated on refresh */
	private List<TitledBorder> borders = new ArrayList<>();

	/**
	 * Constructor
	 * @param model portfolio
	 * @param productCategory category (tab)
	 * @param osaView the OSA panel
	 * @param portfolioId the parent portfolio id
	 */
	public OsaPanel2(Portfolio model, RiskNavConstants.TabCategory productCategory, OsaPanel osaView, Long portfolioId) {
		super(new BorderLayout());
		this.tabCategory = productCategory;
		this.model = model;
		this.portfolioId = portfolioId;
		this.osaView = osaView;

		// The listener drops events while 'active' is false. It forwards them to
		// onPortfolioEvents, which needs the section panels built below.
		model.addPortfolioListener(onPortfolioListener());

		OsaPortfolio pf = model.getOsaManager().getOsaPortfolio(productCategory);

		// Without a product portfolio the panel is still built, but this class does not receive
		// OSA change events for that category. Buttons and colours then only change through user
		// actions.
		if (pf == null) {
			LogWriter.Warn(this, "Missing Product Portfolio: " + productCategory);
		}
		else {
			pf.getOsaModel().addListener(this);
		}

		add(getButtonPanel(), BorderLayout.NORTH);
		// Building the section panel also creates all the section components, their borders and
		// the date field. Later code dereferences these without null checks.
		add(new JScrollPane(getSectionPanel()), BorderLayout.CENTER);

		// Runs after the sections are built (line 152), because refresh() dereferences every
		// section panel and restyles the borders they registered through createBorder().
		refresh();
	}

	/**
	 * Refresh the view
	 */
	public void refresh() {

		Messages.updateFonts(this);

		for (TitledBorder border : borders) {
			border.setTitleFont(FontType.BASE_BOLD.getFont());
		}

		underlyingPanel.refresh();
        // Recomputed here so the date section picks up refreshed fonts. The result is not kept.
        Messages.computePreferredSize(this.datePanel, new int[0]);
		underlyingPricePanel.refresh();
		volatilityPanel.refresh();
		settlementPricePanel.refresh();
		// Uses the same measurement as getPreferredSize(), so the cached size is recomputed after
		// fonts change.
		preferredSize = Messages.computePreferredSize(buttonPanel, new int[]{10});
	}

	/**
	 * @return OSA panel width
	 */
	public int getPreferredWidth() {
		return this.getPreferredSize().width;
	}

	@Override
	public Dimension getPreferredSize() {
		// Lazily caches the measured size. refresh() overwrites the cache, so font changes are
		// reflected.
		return this.preferredSize == null ? (this.preferredSize = Messages.computePreferredSize(this.getButtonPanel(), new int[]{10})) : this.preferredSize;
	}

	/**
	 * @return the section panel
	 */
	private JPanel getSectionPanel() {
		if (sectionPanel == null) {
			sectionPanel = new JPanel();
			sectionPanel.setLayout(new BoxLayout(sectionPanel, BoxLayout.Y_AXIS));
			sectionPanel.add(getUnderlyingPanel());
			sectionPanel.add(getDatePanel());
			sectionPanel.add(getUnderlyingPricePanel());
			sectionPanel.add(getVolatilityPanel());
			sectionPanel.add(getSettlementPricePanel());
			// The filler takes up the remaining vertical space so the sections stay compact at the
			// top.
			sectionPanel.add(new JPanel(new BorderLayout())); // filler below the sections
		}
		return sectionPanel;
	}


	/**
	 * Create border
	 * @param title border title
	 * @return border component
	 */
	private TitledBorder createBorder(String title) {
		// The matte border draws only a 1px top line, in the foreground colour current at creation
		// time. Each border is recorded so refresh() can restyle its title font.
		TitledBorder result = BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, getForeground()), title);
		borders.add(result);
		return result;
	}

	/**
	 * Shows or hides the OSA panel; the state is reset when it is shown
	 * @param isShown true if shown
	 */
	private void setPanelVisible(boolean isShown) {
		osaView.setVisible(isShown);

		// State is reset only when the panel is shown; hiding leaves the sub-panels as they are.
		if (isShown) {
			resetState();
		}
	}

	/**
	 * Handles the portfolio events
	 * @param events event list
	 */
	protected void onPortfolioEvents(Set<PoEvent> events) {

		// Both event kinds can arrive in the same set, in which case three panels reload.
		if (events.contains(PoEvent.RESOLVED)) {
			this.settlementPricePanel.reload(false);
			this.volatilityPanel.reload(false);
		}
		if (events.contains(PoEvent.UPDATED_DIRECT_UNDERLYING_LIST)) {
			this.underlyingPricePanel.reload(false);
		}
	}

	/**
	 *  Reset panel state
	 */
	protected void resetState() {

		// The OSA model is activated only when the OSA view reports OSA as enabled. The panels
		// reload either way.
		if (osaView.isOsaEnabled()) {
			this.model.getOsaManager().getOsaPortfolio(tabCategory).getOsaModel().setCustomScenarioOpen(true);
		}

		this.underlyingPricePanel.reload(false);
		this.settlementPricePanel.reload(false);
		// Volatility is the only panel reloaded with true here. Portfolio events reload it with
		// false.
		this.volatilityPanel.reload(true);
	}

	/**
	 * @return the date panel
	 */
	private JPanel getDatePanel() {
		if (datePanel == null) {
			datePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 1));
			datePanel.setBorder(createBorder(Messages.getString("Date")));

			dateField = new JTextField(8);
			defaultForeground = dateField.getForeground();
			datePanel.add(dateField);
			// The field is read-only. Its text changes only from the date picker or from OSA_DATE
			// events.
			dateField.setEditable(false);

			JButton editButton = new JButton(Messages.getString("Edit"));
			datePanel.add(editButton);
			editButton.addActionListener(new ShowDialogListener());

			// This separate listener keeps the field in sync with the scenario date even when no
			// product portfolio listener is registered.
			model.getOsaManager().getScenario(tabCategory).addListener(new OsaChangeListener2());
			dateField.setText(model.getOsaManager().getScenario(tabCategory).getDate().toYYYYMMDD());
		}
		return datePanel;
	}

	/**
	 * @return the date dialog instance and creates the dialog if needed
	 */
	private JDialog getDateDialog() {
		if (dateDialog == null) {
			// Owner may be null when the panel is not inside a Frame. The dialog is non-modal, so
			// the main window stays usable.
			Frame parentFrame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
			dateDialog = new JDialog(parentFrame, false);
			dateDialog.setTitle(Messages.getString("GiveADate"));
			datePicker = CalendarFactory.createCalendar(new ExpiryListener(), new DisposeRunnable());
			dateDialog.setContentPane(datePicker.getComponent());
		}
		// Fonts and layout are refreshed every time the dialog is requested, not only on creation,
		// then pack() resizes it to fit.
		Messages.updateFonts(datePicker.getComponent());
		Messages.relayout((Component) datePicker.getComponent());
		dateDialog.pack();
		return dateDialog;
	}

	/**
	 * @return underlying panel
	 */
	private PositionFilterPanel getUnderlyingPanel() {
		if (underlyingPanel == null) {
			underlyingPanel = new PositionFilterPanel(model, tabCategory, portfolioId);
			underlyingPanel.setBorder(createBorder(Messages.getString("Underlying")));
		}
		return underlyingPanel;
	}

	/**
	 * @return the underlying price panel
	 */
	private UnderlyingPriceModel getUnderlyingPricePanel() {
		if (underlyingPricePanel == null) {
			underlyingPricePanel = new UnderlyingPriceModel(model, this, tabCategory);
			underlyingPricePanel.setBorder(createBorder(Messages.getString("UnderlyingPrice")));
		}
		return underlyingPricePanel;
	}

	/**
	 * @return the final settlement price panel
	 */
	private UnderlyingDateModel getSettlementPricePanel() {
		if (settlementPricePanel == null) {
			settlementPricePanel = new UnderlyingDateModel(model, this, tabCategory);
			settlementPricePanel.setBorder(createBorder(Messages.getString("FinalSettlementPrice")));
		}
		return settlementPricePanel;
	}

	/**
	 * @return the volatility panel
	 */
	private ExpiryVolatilityModel getVolatilityPanel() {
		if (volatilityPanel  == null) {
			volatilityPanel = new ExpiryVolatilityModel(model, this, tabCategory);
			volatilityPanel.setBorder(createBorder(Messages.getString("Volatility")));
		}
		return volatilityPanel;
	}

	/**
	 * @return the buttom panel
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new BorderLayout());

			// left buttons
			JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 1));
			applyButton = new JButton(Messages.getString("Apply"));
			applyButton.addActionListener(this);
			left.add(applyButton);
			resetButton = new JButton(Messages.getString("Reset"));
			resetButton.addActionListener(this);
			left.add(resetButton);
			closeButton = new JButton(Messages.getString("Close"));
			closeButton.addActionListener(this);
			left.add(closeButton);

			buttonPanel.add(left, BorderLayout.WEST);

			// center buttons
			JPanel center = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			expandButton = new JButton(createExpandIcon());
			expandButton.addActionListener(new ToggleOsaListener());
			center.add(expandButton);
			buttonPanel.add(center, BorderLayout.CENTER);
		}
		return buttonPanel;
	}

	/**
	 * Updates the OSA panel icon
	 */
	protected void updateIcon() {
		expandButton.setIcon(createExpandIcon());
	}

	/**
	 * Create up/down icon
	 * @return expand icon
	 */
	private ImageIcon createExpandIcon() {
		return IconRegistry.loadIcon(osaView.isExpanded() ? "com/solvirix/riskNav/icons/osa_down.gif" : "com/solvirix/riskNav/icons/osa_up.gif");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == applyButton) {
			tracker.trackApply();
			model.getOsaManager().getScenario(tabCategory).apply(true);
		}

		else if (e.getSource() == resetButton) {
			// Reset only restores the scenario values. Apply pushes them so the reset takes effect
			// immediately.
			model.getOsaManager().getScenario(tabCategory).reset();
			model.getOsaManager().getScenario(tabCategory).apply(true);
		}

		else if (e.getSource() == closeButton) {

			tracker.trackClose();

			// close each open scenario model
			for (OsaSubscriptionModel osaModel : model.getOsaManager().getOsaModels()) {
				osaModel.setCustomScenarioOpen(false);
			}
		}

		else if (e.getSource() == customButton) {
			// After this, customButton is known to be non-null and the source of the event.
			if (customButton == null || e.getSource() != customButton) return;

			// Selected means red, unselected means green, matching setCustomSelected().
			if (customButton.isSelected() == true) {
				customButton.setBackground(RiskNavConstants.alertRedColor);

		        String osaPfName = model.getOsaManager().getOsaPortfolio(tabCategory).getPortfolioName(OsaType.Regular);
		        if (osaPfName != null) {
		        	try {
						// The OSA portfolio is looked up by its regular name plus the model's
						// suffix. A null result or a lookup error is only logged.
						Portfolio osPF = Messages.getPortfolioRegistry().findPortfolio(osaPfName+model.getNameSuffix(), false);
						if (osPF != null) {
							osPF.getOsaModel().setCustomScenarioOpen(true);
						}
						else {
							LogWriter.Warn(this, "Missing OSA pf!");	//$NON-NLS-1$
						}
					}
					catch (UserMessageException ex) {
						LogWriter.Warn(this, "Missing OSA pf!");	//$NON-NLS-1$
					}
		        }
			}
			else {
				customButton.setBackground(RiskNavConstants.greenColor);

				// Deselecting clears the custom scenario values instead of activating a portfolio.
				model.getOsaManager().getScenario(tabCategory).clearCustom();
			}
			// Disabled after every toggle. It becomes enabled again only on RETURNS_REFRESHED,
			// OSA_DATE, PROJECTED_DATE_CALCULATIONS or TIME_CHANGED_SEC.
			customButton.setEnabled(false);

			this.revalidate();
			this.repaint();
		}
	}

	/**
	 * The custom button is green and turns red while selected
	 * @return the custom button
	 */
	public JToggleButton getCustomButton() {
		if (customButton == null) {
			customButton = new JToggleButton(Messages.getString("Custom"));
			customButton.setBackground(RiskNavConstants.greenColor);
			customButton.addActionListener(this);
			// Starts disabled until an OSA event enables it.
			customButton.setEnabled(false);
		}
		return customButton;
	}

	/**
	 * Updates the color of the date field if needed
	 */
	private void updateDateColor() {
		Color color = invalidDate ? RiskNavConstants.alertRedColor : defaultForeground;
		dateField.setForeground(color);
		dateField.revalidate();
		dateField.repaint();
	}

	/**
	 * Updates the controls on OSA changes
	 * @param osaModel the changed OSA model
	 * @param event the change event
	 */
	@Override
	public void onOsaChanged(OsaSubscriptionModel osaModel, OsaManager.OsaChangeEvent event) {

		switch (event) {

			case RETURNS_REFRESHED:
				// customButton exists only once getCustomButton() has been called, so the
				// null-tolerant helpers are used for it.
				setButtonEnabled(customButton, true);
				setCustomSelected(false);
				setButtonEnabled(applyButton, false);
				// A refresh of results clears any earlier invalid-date highlight.
				invalidDate = false;
				updateDateColor();
				revalidate();
				repaint();
				break;

			case DATE_CALCULATIONS:
				setButtonEnabled(customButton, false);
				setButtonEnabled(applyButton, true);
				invalidDate = false;
				updateDateColor();
				revalidate();
				repaint();
				break;

			// The model date moved by a day, so the shown date is highlighted red until OSA_DATE,
			// DATE_CALCULATIONS or RETURNS_REFRESHED clears it.
			case TIME_CHANGED_DAY:

				// time changed
				invalidDate = true;
				updateDateColor();
				break;

			case DIRECT_LIST_LIST_CHANGE:
			case DIRECT_LIST_PRICE_CHANGE:
			case PRICE_CHANGE:
			case VOLATILITY_CHANGE:

				// enable apply button
				setButtonEnabled(applyButton, true);

				revalidate();
				repaint();
				break;

			// Resyncs the text from the scenario. OsaChangeListener2 does the same for this event.
			case OSA_DATE:
				invalidDate = false;
				dateField.setText(model.getOsaManager().getScenario(tabCategory).getDate().toYYYYMMDD());
				setButtonEnabled(customButton, true);
				updateDateColor();
				revalidate();
				repaint();
				break;

			case PROJECTED_DATE_CALCULATIONS:
				setCustomSelected(false);
				setButtonEnabled(customButton, true);
				revalidate();
				repaint();
				break;

			case SCENARIO_ON:
				setPanelVisible(true);
				// The portfolio preference indicator follows the scenario state and is cleared to
				// null on SCENARIO_OFF.
				model.getPreferences().setOsaIndicator(RiskNavConstants.osaIndicator);
				break;

			case SCENARIO_OFF:
				setPanelVisible(false);
				model.getPreferences().setOsaIndicator(null);
				break;

			case TIME_CHANGED_SEC:
				setButtonEnabled(customButton, true);
				break;

			default:
				break;
		}

		// Runs for every event, after the controls are updated. Events not listed in
		// logScenarioChange are ignored there.
		this.logScenarioChange(event);
	}

	/**
	 * Enable a button
	 * @param button button instance
	 * @param enabled true/false
	 */
	private void setButtonEnabled(AbstractButton button, boolean enabled) {
		if (button == null) return;
		button.setEnabled(enabled);
	}

	/**
	 * Logs the scenario event
	 * @param event event instance
	 */
	private void logScenarioChange(OsaManager.OsaChangeEvent event) {

		switch (event) {
			case TIME_CHANGED_DAY:
				tracker.track("RN.CustomScenario.ModelDate");
				break;
			case SCENARIO_ON:
				// Opening is recorded with Messages.logUsage. The other events go through the
				// feature tracker.
				Messages.logUsage("RN.CustomScenario.Open");
				break;
			case VOLATILITY_CHANGE:
				tracker.track("RN.CustomScenario.VolatilityChange");
				break;
			case PRICE_CHANGE:
				tracker.track("RN.CustomScenario.ExercisePriceChange");
				break;
			case DIRECT_LIST_PRICE_CHANGE:
				tracker.track("RN.CustomScenario.Underlying.PriceChange");
				break;
			case DIRECT_LIST_LIST_CHANGE:
				tracker.track("RN.CustomScenario.Underlying.Restrict");
				break;
			default:
				break;
		}
	}

	/**
	 * Updates the custom button state
	 * @param selected true to select the custom button
	 */
	private void setCustomSelected(boolean selected) {
		// The button may never have been created, in which case there is nothing to update.
		if (customButton == null) return;

		customButton.setSelected(selected);
		if (selected) {
			customButton.setBackground(RiskNavConstants.alertRedColor);
		}
		else {
			customButton.setBackground(RiskNavConstants.greenColor);
		}
		this.revalidate();
		this.repaint();
	}


	/**
	 * @return new {@link PortfolioListenerIf} instance listening to model changes
	 */
	private PortfolioListenerIf onPortfolioListener() {
		return new PortfolioListener();
	}

	private final class PortfolioListener implements PortfolioListenerIf {

		@Override
		public void onPoEvents(Set<PoEvent> events) {
			// Events are dropped unless the panel is active.
			if (active) {
				OsaPanel2.this.onPortfolioEvents(events);
			}
		}
	}

	/**
	 *	Action to create/open & position the date dialog
	 */
	private final class ShowDialogListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			JDialog dialog = getDateDialog();
			// Placed next to the date field, and a single dialog instance is reused.
			dialog.setLocationRelativeTo(dateField);
			dialog.setVisible(true);
		}
	}


	/**
	 * {@link OsaChangeListener} implementation which handles the model changes in OSA date.
	 */
	private final class OsaChangeListener2 implements OsaChangeListener {

		@Override
		public void onOsaChanged(OsaSubscriptionModel osaModel, OsaManager.OsaChangeEvent event) {
			if (event == OsaManager.OsaChangeEvent.OSA_DATE) {
				dateField.setText(model.getOsaManager().getScenario(tabCategory).getDate().toYYYYMMDD());
			}
		}
	}


	/**
	 * Called when a date is picked in the {@link CalendarPanel}.
	 */
	private final class ExpiryListener implements Runnable {

		@Override
		public void run() {

			// The field is updated right away, before the scenario applies the new date and emits
			// its own events.
			dateField.setText(datePicker.getValue().toYYYYMMDD());
			model.getOsaManager().getScenario(tabCategory).setDate(datePicker.getValue());
		}
	}

	/**
	 * Simple runnable which disposes date dialog instance when date is selected.
	 */
	private final class DisposeRunnable implements Runnable {

		@Override
		public void run() {
			// The dialog is created lazily, so this callback can run before it exists.
			if (dateDialog != null) {
				dateDialog.dispose();
			}
		}
	}


	/**
	 * Toggles the OSA panel
	 */
	private class ToggleOsaListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The expand icon is not changed here; updateIcon() re-reads the expanded state when
			// called.
			osaView.toggleExpanded();
		}
	}
}
