/*
 * Builds a Swing status bar for one portfolio: the account text (or an account selection panel for
 * multi-account views), currency, optional reference-contract labels and position counts on the
 * left, and a progress bar with live or snapshot state on the right. Portfolio events and host
 * changes drive it: most of them lead to refresh, which runs updateStatus at once on the event
 * dispatch thread or schedules a task after the context's refresh delay. Suspend and resume events
 * switch the live text, the right panel's color and the context's frozen flag. Margin modes are
 * queried once during construction and used later in the account text. Once dispose runs or the
 * real portfolio closes, context is null and updates stop.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.LogWriter;
import com.ib.jolt.util.MoreCollections;
import com.ib.jolt.util.Strings;
import com.ib.risknav.odm.briefmargin.MarginModes;
import com.ib.risknav.odm.briefmargin.MarginModes.MarginMode;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.BooleanListener;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.ResolvingProgressBar;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavUtil;
import com.solvirix.riskNav.view.main.MainView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import riskenv.Directory;
import riskenv.ia.CustomerAccountIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

//##############################################################################

/**
 * Status bar showing the account, currency, position counts and update state of a portfolio.
 */
public class PortfolioStatusBar extends JPanel implements PortfolioListenerIf, BooleanListener
{
	private static final String liveUpdateText = RiskNavUtil.getText("LiveUpdate");
	private static final String snapshotPrefix = RiskNavUtil.getText("Snapshot") + ": ";
	private static final String includedPositionsPrefix = " " + RiskNavUtil.getText("IncludedPositions") + ": ";
	/**
	 * Placeholder shown in the snapshot label when a report has no generation time.
	 */
	private static final String separator = " " + RiskNavConstants.NOT_AVAILABLE + " ";

	private static final int vGap = 1;
	private static final int hGap = 3;

	/**
	 * Used only to stamp the time at which the portfolio was suspended.
	 */
	private DateFormat dateFormat = RiskNavUtil.getLocaleSettings().getDateFormat("yyyy-MM-dd HH:mm:ss");
	private JLabel liveLabel = new JLabel(liveUpdateText);
	private JLabel snapshotLabel = new JLabel(separator);
	private JLabel accountLabel = new JLabel();
	private JLabel positionCountLabel = new JLabel("0");
	private JLabel loadedLabel = new JLabel("");
	private JLabel includedLabel = new JLabel(includedPositionsPrefix);
	/**
	 * Assigned in the constructor, because its type depends on the kind of context.
	 */
	private JLabel currencyLabel;
	private JLabel referenceCurrencyLabel = new JLabel(" | " + RiskNavUtil.getText("StatusBar.ReferenceCurrency"));
	private JLabel separatorLabel = new JLabel(" | ");
	private JPanel rightPanel = null;

	private RiskNavContext context = null;
	/**
	 * When true, the account selection panel stands in for accountLabel, and updateStatus leaves
	 * the account text alone.
	 */
	private boolean multiAccount = false;
	/**
	 * Stays null until a successful margin-mode query is handled; until then the account text
	 * carries no margin mode.
	 */
	private MarginModes marginModes = null;

	private ResolvingProgressBar progressController = null;

	private JProgressBar progressBar;
	private final BetaReferencePanel refContractStatus;
	/**
	 * Remembers the live or snapshot color, so updateStatus can restore it after a report tab has
	 * shown REPORT_COLOR.
	 */
	private Color backgroundColor = RiskNavConstants.LIVE_COLOR;
	/**
	 * Set to null by dispose; refresh checks for null before scheduling it.
	 */
	private Runnable refreshTask = new DeferredRefreshTask(this);

//	===========================================================================

	/**
	 * Constructor.
	 * @param c the portfolio context shown by this status bar
	 */
	public PortfolioStatusBar(RiskNavContext c)
	{
		super(new BorderLayout(0, 0));
		setBackground(UIManager.getColor("ToolBar.background"));

		JPanel portfolioStatusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, hGap, vGap));
		portfolioStatusPanel.setBackground(getBackground());

//		is this portfolio connection for multiple accounts?
		Portfolio portfolio = c.getPortfolio();
		// An all-accounts portfolio is shown as one account ("All") even when it covers several
		// accounts.
		multiAccount = portfolio.hasMultipleAccounts() && !portfolio.isAllAccounts();

		JPanel panel = null;
		if (multiAccount)
		{
			// If the adapter returns no panel, multiAccount goes back to false and the plain
			// account label is used.
			panel = Directory.getInstance().getIaAdapter().createMultipleAcctSelectionPanel();
			if (panel != null)
			{
				multiAccount = true;
				// Only direct JPanel children are changed: their vertical layout gaps are set to
				// zero and their colors are matched to the bar.
				for (Component child : panel.getComponents())
				{
					if (child instanceof JPanel)
					{
						JPanel childPanel = (JPanel)child;
						LayoutManager layout = childPanel.getLayout();
						if (layout instanceof FlowLayout)
							((FlowLayout)layout).setVgap(0);
						else if (layout instanceof BorderLayout)
							((BorderLayout)layout).setVgap(0);

						childPanel.setBackground(getBackground());
						childPanel.setForeground(getForeground());
					}
				}

				panel.setBackground(getBackground());
				panel.setForeground(getForeground());
			}
			else multiAccount = false;
		}

		// Only a RiskNavFrame supplies a tooltip provider, so only there is the currency label a
		// hover label.
		currencyLabel = c instanceof RiskNavFrame ? new HoverLabel("", ((RiskNavFrame) c).getTooltipProvider()) : new JLabel();
		// Null when the feature flag is off, so every later use checks it. The panel gets only a
		// weak reference to the portfolio.
		refContractStatus = FeatureFlags.isReferenceContractEnabled()
			? new BetaReferencePanel(new WeakReference<>(portfolio), c.getRefreshDelay()) : null;

		if (multiAccount)
			portfolioStatusPanel.add(panel);
		else portfolioStatusPanel.add(accountLabel);

		portfolioStatusPanel.add(referenceCurrencyLabel);
		portfolioStatusPanel.add(currencyLabel);

		if (refContractStatus != null)
		{
			portfolioStatusPanel.add(refContractStatus.getPrefixLabel());
			portfolioStatusPanel.add(refContractStatus.getReferenceLabel());
			refContractStatus.getPrefixLabel().setName("RiskNav-Statusbar-Refcontract-Text");
			refContractStatus.getReferenceLabel().setName("RiskNav-Statusbar-Refcontract-Value");
		}

		portfolioStatusPanel.add(separatorLabel);
		portfolioStatusPanel.add(includedLabel);
		portfolioStatusPanel.add(positionCountLabel);
		// The "Loaded: x / y" label is added only for single-account portfolios; updateStatus
		// still sets its text in either case.
		if (!portfolio.hasMultipleAccounts())
			portfolioStatusPanel.add(loadedLabel);

		add(portfolioStatusPanel, BorderLayout.WEST);

		// The progress controller takes this bar as a listener. dispose must call removeListeners
		// on it.
		progressController = new ResolvingProgressBar(portfolio, null, this);
		progressBar = progressController.getProgressBar();
		progressBar.setBackground(getBackground());
		rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, hGap, vGap));
		rightPanel.setBackground(backgroundColor);
		rightPanel.add(progressBar);
		rightPanel.add(liveLabel);
		rightPanel.add(snapshotLabel);
		snapshotLabel.setVisible(false);

		Box box = Box.createHorizontalBox();
		// A Swing component has only one parent, so this add moves the progress bar out of
		// rightPanel and into the box, to the left of rightPanel.
		box.add(progressBar);
		box.add(rightPanel);
		box.setBackground(getBackground());
		add(box, BorderLayout.EAST);

		liveLabel.setForeground(Color.WHITE);
		snapshotLabel.setForeground(Color.BLACK);

		// The context is stored only after the layout is built. Until then, refresh and
		// updateStatus would do nothing.
		context = c;
		long timeout = context.getRefreshDelay();

		portfolio.addListener(this);
		Messages.getHost().addListener(this);

		// The margin-mode query runs only for a single, non-all-accounts portfolio. Its answer is
		// handled after the refresh delay read above.
		if (!portfolio.hasMultipleAccounts() && !portfolio.isAllAccounts())
			Directory.getInstance().getIaAdapter().getMarginModes(mm -> {
				scheduleMarginModes(timeout, mm);
			});
	}

//	===========================================================================

	public void applyFonts()
	{
		FontApplier.applyFont(FontType.BASE, new Component[] {
			liveLabel, snapshotLabel, accountLabel, positionCountLabel,
			loadedLabel, includedLabel, currencyLabel, referenceCurrencyLabel,
			separatorLabel, progressBar
		});

		if (refContractStatus != null)
			refContractStatus.applyFont();
	}

//	---------------------------------------------------------------------------

	@Override
	public void onPortfolioEvents(Portfolio portfolio, Set<PoEvent> events)
	{
		// When the real portfolio closes, this bar removes itself from both notifiers and clears
		// context. Later resume or suspend events and updateStatus then do nothing.
		if (PoEvent.isRealPfClosed(portfolio, events))
		{
			RiskNavHost notifier = Messages.getHost();
			if (notifier != null)
				notifier.removeListener(this);
			portfolio.removeListener(this);
			context = null;
			return;
		}

//		refresh if the margin settings, IB entity or loading state change
		boolean needsRepaint = false;
		// Any one of these four events is enough to rebuild the text, through refresh.
		if (MoreCollections.containsAny(events, new Object[] {PoEvent.MARGIN_TYPE, PoEvent.MARGIN_MODE,
			PoEvent.IB_ENTITY, PoEvent.LOADING_IN_RISKFEEDER}))
		{
			refresh();
		}

		// If one event set holds both PF_RESUMED and PF_SUSPENDED, suspend is handled second. The
		// bar then ends in snapshot state and the context ends frozen.
		if (events.contains(PoEvent.PF_RESUMED))
		{
			if (context != null)
			{
				liveLabel.setText(liveUpdateText);
				backgroundColor = RiskNavConstants.LIVE_COLOR;
				rightPanel.setBackground(backgroundColor);
				needsRepaint = true;

				context.setFrozen(false);
			}
		}

		if (events.contains(PoEvent.PF_SUSPENDED))
		{
			if (context != null)
			{
				// The snapshot time is the moment this event is handled, not a time carried by the
				// event.
				liveLabel.setText(snapshotPrefix + dateFormat.format(new Date()));
				backgroundColor = RiskNavConstants.SNAPSHOT_COLOR;
				rightPanel.setBackground(backgroundColor);
				needsRepaint = true;
				context.setFrozen(true);
			}
		}

		if (refContractStatus != null)
		{
			if (events.contains(PoEvent.REFERENCE_CONID))
				refContractStatus.updateText(portfolio.getReferenceConid());

			// The prefix shows when a reference contract is set or the portfolio is beta-weighted.
			// For example, no conid and no beta weighting hides it.
			if (PoEvent.containsAtLeastOneElement(events, PoEvent.BETA_WEIGHTED_PORTFOLIO, PoEvent.REFERENCE_CONID))
			{
				refContractStatus.setPrefixVisible(portfolio.getReferenceConid() != null || portfolio.isBetaWeighted());
				needsRepaint = true;
			}
		}

//		update only if changes were made
		if (needsRepaint)
		{
			revalidate();
			repaint();
		}
	}

//	===========================================================================

	/**
	 * Releases listeners and resources.
	 */
	public void dispose()
	{
//		cleanly release all connections/resources
		RiskNavHost notifier = Messages.getHost();
		// Host listener first, then the portfolio listener while context is still set, because
		// context is cleared below.
		if (notifier != null)
			notifier.removeListener(this);

		if (context != null && context.getPortfolio() != null)
			context.getPortfolio().removeListener(this);

//		clean up!
		if (progressController != null)
		{
			progressController.removeListeners();
			progressController = null;
		}

		context = null;

		// Takes the bar out of its parent and drops its children; refreshTask is set to null, so
		// later refresh calls schedule nothing.
		if (getParent() != null)
			getParent().remove(this);
		refreshTask = null;
		removeAll();
	}

//	---------------------------------------------------------------------------

	@Override
	public void onChange(boolean changed)
	{
		// The changed flag is ignored. Every notification schedules a model refresh after the
		// context's delay, and does nothing once context is null.
		if (refContractStatus != null)
			refContractStatus.scheduleRefresh();

		RiskNavContext bv = context;
		if (bv != null)
			RiskNavUtil.schedule(new ModelRefreshTask(this), bv.getRefreshDelay().longValue());
	}

//	---------------------------------------------------------------------------

	/**
	 * Refreshes the status directly on the event dispatch thread, otherwise deferred.
 	 */
	public void refresh()
	{
		if (SwingUtilities.isEventDispatchThread())
			updateStatus();
		else
		{
			// The fields are read once into locals, so that a dispose running between the null
			// check and the schedule call cannot pass null on.
			Runnable rt = refreshTask;
			RiskNavContext bv = context;
			if (rt != null && bv != null)
				RiskNavUtil.schedule(rt, bv.getRefreshDelay().longValue());
		}
	}

//	---------------------------------------------------------------------------

	private void updateStatus()
	{
		// After dispose or close, this returns at once.
		if (context == null)
			return;

		Portfolio portfolio = context.getPortfolio();
		Portfolio hedgePortfolio = context.getQuickDataStore();
		if (portfolio != null)
		{
			// In multi-account mode the selection panel shows the accounts, so the account text is
			// skipped.
			if (!multiAccount)
			{
				if (portfolio.isAllAccounts())
				{
					accountLabel.setText(RiskNavUtil.getText("All"));
				}
				else
				{
//					get the account label from the portfolio.
					PortfolioIf pi = context.getPortfolioAnalysis().getPortfolio();
					// A null display name becomes an empty string.
					String accountName = Objects.toString(portfolio.getAccountInfo().displayName(), "");
					// For a virtual portfolio, the label gets the id, type, entity and mode
					// details. If it has no customer account, the label keeps its previous text.
					if (pi instanceof VirtualPortfolioIf)
					{
						VirtualPortfolioIf virPortfolio = (VirtualPortfolioIf)pi;
						CustomerAccountIf accountInfo = virPortfolio.getCustomerAccount();
						if (accountInfo != null)
							updateAccountLabel(accountInfo, accountName);
					}
					else accountLabel.setText(accountName);
				}
			}

			NavContext tabSource = portfolio.getNavContext();
			String includedPositions = includedPositionsPrefix;
			String positionCount;
			if (tabSource != null)
			{
				// Looks up the hedge (what-if) portfolio's tab for the same category; whatIf is -1
				// when no such tab exists.
				NavContext hedgeTabSource = (hedgePortfolio == null) ? null : hedgePortfolio.getCategoryTabs().findTab(tabSource.getTabCategory());
				int alive = tabSource.getResolvedCount();
				int whatIf = (hedgeTabSource == null) ? -1 : hedgeTabSource.getResolvedCount();
				includedPositions = buildPositionsHeader(alive, whatIf, tabSource.getTabCategory());

				positionCount = Integer.toString(alive);
				// Example: alive 5 and whatIf 7 show "5 real / 7 WhatIf" when the real portfolio
				// is cloned, and "7 WhatIf" otherwise (localized words).
				if (whatIf > -1)
				{
					if (RiskSubscriptionController.isRealPfCloned())
					{
						positionCount += " " + RiskNavUtil.getText("real") + " / " + Integer.toString(whatIf) + " " + RiskNavUtil.getText("WhatIf");
					}
					else
					{
						positionCount = Integer.toString(whatIf) + " " + RiskNavUtil.getText("WhatIf");
					}
				}
			}
			else positionCount = Integer.toString(portfolio.getCategoryTabs().getResolvedCount());

			includedLabel.setText(includedPositions);
			positionCountLabel.setText(positionCount);

			// Example text: "(Loaded: 3 / 10)". It shows only when the total is known (not -1),
			// resolving is still stale, and the portfolio and any hedge portfolio are loaded.
			boolean portfolioPanelBusy = ResolvingProgressBar.isStale(portfolio);
			int allPositions = portfolio.getTotalPositionCount();
			loadedLabel.setText(" (" + RiskNavUtil.getText("Loaded") + ": " +
				portfolio.getCategoryTabs().getResolvedCount() + " / " + Integer.toString(allPositions) + ")");
			loadedLabel.setVisible(allPositions > -1 && portfolioPanelBusy &&
				portfolio.isLoaded() && (hedgePortfolio == null || hedgePortfolio.isLoaded()));

			Currency currency = portfolio.getCurrency();
			// A missing currency shows the localized "NaN" text.
			currencyLabel.setText(currency == null ? RiskNavUtil.getText("NaN") : portfolio.getCurrency().toString());

			if (context instanceof RiskNavFrame)
			{
				RiskNavFrame bv = (RiskNavFrame)context;
				if (bv.isMainViewShown())
				{
					MainView mainView = bv.getMainView();
					if (mainView != null)
					{
						TabCategory category = mainView.getTabCategory();
						// On the margin-sensitivity and VaR tabs, the snapshot label shows the
						// report's generation time on REPORT_COLOR. Other tabs restore the live
						// label with the stored color.
						if (category == TabCategory.MarginSensitivity || category == TabCategory.VAR)
						{
							liveLabel.setVisible(false);
							snapshotLabel.setVisible(true);
							rightPanel.setBackground(RiskNavConstants.REPORT_COLOR);

							String snapshotTime = null;
							if (category == TabCategory.MarginSensitivity)
							{
								snapshotTime = mainView.getMarginContainer().getTitle();
							}
							else if (category == TabCategory.VAR)
							{
								snapshotTime = mainView.getOnDemandVarPanel().getLastComment();
							}

							// A missing report time falls back to the placeholder separator.
							snapshotLabel.setText(snapshotTime == null ? separator : RiskNavUtil.getText("Generated") + ": " + snapshotTime);
						}
						else
						{
							liveLabel.setVisible(true);
							snapshotLabel.setVisible(false);
							rightPanel.setBackground(backgroundColor);
						}

						revalidate();
					}
					else
					{
						revalidate();
					}
				}
				else
				{
					revalidate();
				}
			}
			else
			{
				revalidate();
			}

			repaint();
		}
	}

	/**
	 * Shows a passing status (such as the open custom scenario) in place of the live or snapshot
	 * text; null shows those again.
	 */
	public void setStatus(String status)
	{
		// A null status hands control back to refresh, which sets the live and snapshot labels
		// from the current tab again.
		liveLabel.setVisible(status == null);
		snapshotLabel.setVisible(status != null);
		if (status == null)
		{
			refresh();
			return;
		}
		snapshotLabel.setText(status);
		revalidate();
		repaint();
	}

	/**
	 * Shows the account id with trading type, IB entity and margin mode.
	 * @param accountInfo the customer account of the portfolio
	 * @param acctText the display name of the account
	 */
	private void updateAccountLabel(CustomerAccountIf accountInfo, String acctText)
	{
		String tradingType = (accountInfo.getTradingType() == null) ? null : accountInfo.getTradingType().toString();
		String acct = accountInfo.getAccountId();
		String ibEntity = FeatureFlags.showIbEntity ? ibEntityOf(accountInfo) : null;
		String marginMode = null;
		// A mode is shown only when the query returned modes and the account's mode is not the
		// default.
		if (marginModes != null && marginModes.getModes().size() > 0)
		{
			MarginMode mode = marginModes.valueOf(accountInfo.getMarginMode());
			if (!mode.isDefault())
				marginMode = mode.getName();
		}

		String accountLabelText = buildAccountText(acctText, acct, tradingType, ibEntity, marginMode);

		accountLabel.setText(accountLabelText);
	}

	/**
	 * Example: acct "U1" with joint "A/B" gives "(U1-A/B)". No acct with joint "A" gives "[A]".
	 * acctText is returned only when there is no acct and joint is empty.
	 */
	private static String buildAccountText(String acctText, String acct, String tradingType, String ibEntity, String marginMode)
	{
		String joint = Strings.join("/", new String[] {tradingType, ibEntity, marginMode});
		String result = acctText;
		if (acct != null)
		{
			result = "(" + acct + (joint.length() == 0 ? "" : "-" + joint) + ")";
		}
		else if (joint.length() > 0)
		{
			result = "[" + joint + "]";
		}

		return result;
	}

//	---------------------------------------------------------------------------

	private String ibEntityOf(CustomerAccountIf accountInfo)
	{
		return accountInfo.getIbEntity();
	}

	/**
	 * Example: alive 1 and whatIf -1 give the singular word; alive 1 and whatIf 2 append the
	 * plural ending. A null category, or a portfolio-report category, leaves out the tab title.
	 */
	private static String buildPositionsHeader(int alive, int whatIf, TabCategory category)
	{
		StringBuilder sb = new StringBuilder();

		sb.append(RiskNavUtil.getText("Included")).append(" ");
		if (category != null && !category.isPortfolioReport())
		{
			sb.append(RiskNavConstants.getTabTitle(category));
			sb.append(" ");
		}

		sb.append(RiskNavUtil.getText("Position"));
		if (alive > 1 || whatIf > 1)
			sb.append(RiskNavUtil.getText("PluralAppendix"));
		sb.append(":");

		return sb.toString();
	}

	// -------------------------------------------------------------------------

	/**
	 * Schedules handling of the queried margin modes.
	 * @param timeout delay before handling
	 * @param supportedModes the queried margin modes
	 */
	private void scheduleMarginModes(long timeout, MarginModes supportedModes)
	{
		// Runs the handler later, after the given delay in milliseconds, through the utility's
		// invokeLater.
		RiskNavUtil.invokeLater((Runnable) () -> handleMarginModes(supportedModes), timeout);
	}

	/**
	 * Handler for margin modes query.
	 * @param supportedModes the queried margin modes
	 */
	private void handleMarginModes(MarginModes supportedModes)
	{
		// On a null or error result, the reject reason is logged and any earlier marginModes stays
		// in place.
		if (supportedModes == null || supportedModes.isError())
		{
			LogWriter.Error(this, new Object[] {"Margin mode could not be queried.",
				supportedModes == null ? null : supportedModes.getRejectReason()});
			return;
		}

		marginModes = supportedModes;
		LogWriter.Info(this, new Object[] {"Supported margin modes", marginModes});
	}

	// access for the refresh tasks
	static void updateStatusOf(PortfolioStatusBar statusBar)
	{
		// Gives the refresh task classes access to the private update method.
		statusBar.updateStatus();
	}

	static RiskNavContext contextOf(PortfolioStatusBar statusBar)
	{
		// Returns null after dispose or close; callers use this to skip the refresh.
		return statusBar.context;
	}
}
