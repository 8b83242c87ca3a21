/*
 * Gives the compact OSA chooser: a panel holding one combo box of date-curve options. Picking an
 * entry runs choose, which passes the option's OSA type to the shown tab's scan plots. If a
 * different type was chosen before, it withdraws that type from the session's subscription
 * manager, then subscribes the new type on the tab's model. The entry renderer, the Enter-key
 * listener and an OsaChangeHandler on every tab's subscription model all receive this launcher and
 * reach its session, portfolio and combo box through the static accessors. The only state kept
 * between selections is chosen.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * The compact OSA chooser: a combo box of the date curves whose entries show, as check boxes or
 * radio buttons, which OSA models the session's tabs have subscribed. The entries are drawn from
 * the live subscriptions, so a change of them only needs a repaint.
 */
public class OsaDialogLauncher extends JPanel
{
	/** Line above the entries that start a group of their own */
	private static final Border FOCUS_BORDER = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY);

	/**
	 * The session portfolio supplies the tabs, the subscription manager and the window context
	 * that every action here goes through.
	 */
	private final Portfolio session;
	/** The real portfolio, null when the chooser works on the session alone */
	private final Portfolio portfolio;
	private final JComboBox<DateCurveOption> comboBox;
	/** The OSA type of the date curve chosen last, null for the previous close */
	private OsaType chosen;

	public OsaDialogLauncher(Portfolio session, Portfolio portfolio)
	{
		super(new BorderLayout());
		this.session = session;
		this.portfolio = portfolio;

		// The entry order is the order shown in the popup; the third entry is built here from the
		// today caption, while the others come from DateCurveOption factories.
		comboBox = new JComboBox<DateCurveOption>(new DateCurveOption[] {
				DateCurveOption.getPrevCloseOption(),
				DateCurveOption.getNowOption(),
				new DateCurveOption(RiskNavConstants.todayCaption, false, null),
				DateCurveOption.getVolCoordOption(),
				DateCurveOption.getClsVolCoordOption(),
				DateCurveOption.getCustomDateOption() });
		comboBox.setRenderer(new DateCurveListRenderer<DateCurveOption>(this));
		comboBox.addKeyListener(new EnterKeyHidePopupListener(this));
		// The listener fires on every selection change, including one made through
		// setSelectedItem, so a programmatic selection also subscribes its curve.
		comboBox.addActionListener(e -> choose((DateCurveOption) comboBox.getSelectedItem()));

		OsaChangeHandler handler = new OsaChangeHandler(this);
		// The handler is registered on the tab models present when the launcher is built; this
		// code adds none for later tabs.
		for (OsaSubscriptionModel osa : session.getTabs().getPanels())
			osa.addListener(handler);

		add(comboBox, BorderLayout.CENTER);
	}

	/** A date curve chosen: the shown tab's model subscribes its OSA type, which the plots then show (none for the previous close). */
	private void choose(DateCurveOption option)
	{
		// Without a window there are no plots to update, so the choice is dropped and chosen keeps
		// the type selected before.
		RiskNavContext context = getPanel(this);
		if (context == null || option == null)
			return;
		// The type can be null, which stands for the previous close; the plots are still told, so
		// they show no OSA curve.
		OsaType type = option.getCurveType().getOsaType();
		OsaSubscriptionModel osa = session.getTabs().getPanel(context.getTabModel().getTabCategory());
		context.getScanPlotsView().setOsaType(type); // first: the subscription hands the plots' filter to the type shown
		// A previous type is withdrawn only if one exists and differs from the new one. A Regular
		// type is kept while the custom scenario panel is open: with chosen Regular, a new
		// VolCoord type and the panel open, nothing is disabled.
		if (osa != null && chosen != null && chosen != type && (chosen != OsaType.Regular || !osa.isCustomScenarioOpen())) {
			// the curve chosen before goes with its scenario, and so its legend entry (the custom scenario's stays while its panel is open)
			session.getSubscriptionManager().disableOsa(context.getTabModel().getTabCategory(), chosen);
			osa.refresh(); // the most recent one again while the Delta Position shows its curve
			context.getScanPlotsView().updateCharts(false, false);
		}
		// The new type is remembered even when the tab has no model, so the next choice compares
		// against it.
		chosen = type;
		// The previous close subscribes nothing, so a null type stops here.
		if (type != null && osa != null)
			osa.selectOsaType(type);
	}

	/** Redraws the entries, which read the subscriptions when drawn; the plots hand their filter to the models now subscribed. */
	public void refreshSelection()
	{
		// A repaint is enough because the renderer reads the live subscriptions each time it draws
		// an entry.
		comboBox.repaint();
		RiskNavContext context = getPanel(this);
		if (context != null)
			context.getScanPlotsView().updateCharts(false, false);
	}

	/** @return the combo box of the date curves, as the filter bar lays it out */
	public JComboBox<DateCurveOption> unwrap()
	{
		return comboBox;
	}

	static Border focusBorder()
	{
		return FOCUS_BORDER;
	}

	/** @return the session's window, null before it has one */
	static RiskNavContext getPanel(OsaDialogLauncher owner)
	{
		return owner.session.getRiskNavContext();
	}

	/**
	 * Returns the session portfolio itself, the object that owns the subscription manager.
	 */
	static Portfolio getSubscriptionManager(OsaDialogLauncher owner)
	{
		return owner.session;
	}

	static Portfolio getPortfolio(OsaDialogLauncher owner)
	{
		return owner.portfolio;
	}

	static JComboBox<DateCurveOption> getComboBox(OsaDialogLauncher owner)
	{
		return owner.comboBox;
	}
}
