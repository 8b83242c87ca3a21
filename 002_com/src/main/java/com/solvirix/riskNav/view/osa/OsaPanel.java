/*
 * Card-layout panel that shows, per tab category, a lazily created CustomScenarioPanel, or a
 * notice card when the category is not supported. setVisible picks the card, forwards the new
 * state to registered OsaStateListener objects, repaints the parent and registers or removes a
 * portfolio listener on the session. The enabled state starts from the session settings and is
 * written back by setOsaEnabled. Much of the branching depends on whether OsaColumnModel.flags()
 * returns null. Package-level static accessors expose visibility, session, panels and the toggle
 * to other classes in the package.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.gui.components.FontTypePanel;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.CardLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class OsaPanel extends FontTypePanel
{
	/** Card key of the not-supported view */
	private static final String NOT_SUPPORTED_CARD_KEY = Messages.getString("NotsupportedOsaCard");
	private static final String customScenarioNotice = Messages.getString("CustomScenarioNotAvailable");
	// label shown on the not-supported card
	private final JLabel placeholderLabel = new JLabel(customScenarioNotice);

	/**
	 * Each panel is also a card in cardLayout under category.toString(), so the map key and card
	 * key must stay in step.
	 */
	private Map<RiskNavConstants.TabCategory, CustomScenarioPanel> panelsByCategory = new HashMap<RiskNavConstants.TabCategory, CustomScenarioPanel>();
	private CardLayout cardLayout = new CardLayout();
	/**
	 * Notified of visibility through propagateVisibility.
	 */
	private List<OsaStateListener> beans = null;
	private Portfolio session = null;
	private boolean enabled = true;
	private JToggleButton customToggle = null;
	/**
	 * Last value passed to setVisible, read by isActive and getVisible.
	 */
	private boolean visible = false;
	private final Long portfolioId;
	private PortfolioListenerIf portfolioListener = new PortfolioEventListener(this);


	@Override
	public void updateFonts()
	{
		placeholderLabel.setFont(getFont());
		String[] flags = OsaColumnModel.flags();

		// Without flags, only the first panel in HashMap iteration order gets its fonts updated.
		for (CustomScenarioPanel panel : panelsByCategory.values())
		{
			panel.updateFonts();
			if (flags == null)
				break;
		}
	}


	public OsaPanel(Portfolio paramSession, Long anId)
	{
		super(MenuItemFactory.fontType, null);
		this.setBackground(DialogFactory.BACKGROUND);
		session = paramSession;
		portfolioId = anId;
		this.setLayout(cardLayout);
		beans = new ArrayList<OsaStateListener>();
		enabled = paramSession.getSettings().isEnabled();

		placeholderLabel.setVerticalAlignment(SwingConstants.TOP);
		// Added first, so CardLayout shows this notice card until another card is chosen.
		add(placeholderLabel, NOT_SUPPORTED_CARD_KEY);
	}


	public void showCategory(RiskNavConstants.TabCategory category)
	{
		String[] flags = OsaColumnModel.flags();
		CustomScenarioPanel panel = null;
		String cardKey = NOT_SUPPORTED_CARD_KEY;

		// Only a category that supports OSA gets its own panel and card key; otherwise cardKey
		// stays on the notice card.
		if (
			(flags == null || category != null) &&
				category.isOsaSupported())
		{
			panel = getOrCreatePanel(category);
			cardKey = category.toString();
		}

		// Without flags, no card switch or revalidation happens, only the repaint.
		if (flags != null)
		{
			if (isVisible())
			{
				cardLayout.show(this, cardKey);

				if (panel != null)
					panel.updateEnablement();
			}

			revalidate();
		}

		repaint();
	}


	public boolean isActive()
	{
		return visible;
	}


	private void propagateVisibility(boolean visible)
	{
		// Notifying from an array copy lets a listener add or remove listeners mid-loop without a
		// ConcurrentModificationException.
		OsaStateListener[] listeners = beans.toArray(new OsaStateListener[beans.size()]);
		String[] flags = OsaColumnModel.flags();
		int i = 0;
		int l = listeners.length;

		for (
			;
			i < l;
			i++)
		{
			OsaStateListener listener = listeners[i];

			listener.stateChanged2(visible);

			// Without flags, only the first listener is notified.
			if (flags == null)
				break;
		}
	}


	public void addOsaStateListener(OsaStateListener bean)
	{
		beans.add(bean);
	}


	public void removeBean(OsaStateListener bean)
	{
		beans.remove(bean);
	}


	/**
	 * Removes every child, the notice card included, and drops the session; panelsByCategory keeps
	 * its entries.
	 */
	public void reset()
	{
		beans.clear();
		this.removeAll();
		session = null;
	}


	public boolean isOsaEnabled()
	{
		return
			enabled;
	}


	/**
	 * Creates a panel only when flags are present and none is cached: it is added as a card,
	 * stored, then its toggle icon refreshed. Otherwise returns the cached panel, possibly null.
	 */
	private CustomScenarioPanel getOrCreatePanel(RiskNavConstants.TabCategory category)
	{
		String[] flags = OsaColumnModel.flags();
		CustomScenarioPanel panel = panelsByCategory.get(category);

		if (flags != null && panel == null)
		{
			panel = new CustomScenarioPanel(session, category, this, portfolioId);
			add(panel, category.toString());
			panelsByCategory.put(category, panel);
			panel.updateToggleIcon();
		}

		return
			panel;
	}


	private CustomScenarioPanel getPanel(RiskNavConstants.TabCategory category)
	{
		return
			panelsByCategory.get(category);
	}


	public int getCurrentCount()
	{
		CustomScenarioPanel panel = getPanel(session.getSelectedCategory());
		String[] flags = OsaColumnModel.flags();

		// Without flags, a missing panel is not caught here, and getPreferredWidth throws
		// NullPointerException.
		if (
			flags == null ?
				false :
				panel == null)
			return 0;

		return
			panel.getPreferredWidth();
	}


	/**
	 * Refreshes each panel's toggle icon; without flags only the first is refreshed and listeners
	 * are skipped. With no panels the loop never runs and listeners still hear the current
	 * visibility. The setting is saved to the session last.
	 */
	public void setOsaEnabled(boolean osaEnabled)
	{
		String[] flags = OsaColumnModel.flags();
		this.enabled = osaEnabled;
		Iterator<CustomScenarioPanel> i = panelsByCategory.values().iterator();
		boolean propagate = true;

		while (i.hasNext())
		{
			CustomScenarioPanel panel = i.next();

			panel.updateToggleIcon();

			if (flags == null)
			{
				propagate = false;
				break;
			}
		}

		if (propagate)
			propagateVisibility(isVisible());

		session.getSettings().setOsaEnabled(osaEnabled);
	}


	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		String[] flags = OsaColumnModel.flags();
		this.visible = visible;
		RiskNavConstants.TabCategory category = session.getSelectedCategory();

		// With flags, a visible panel with a supported category shows that category's card,
		// creating it if needed; every other case shows the notice card.
		if (flags != null && this.visible && category != null && category.isOsaSupported())
		{
			getOrCreatePanel(category);
			cardLayout.show(this, category.toString());
		}
		else
			cardLayout.show(this, NOT_SUPPORTED_CARD_KEY);

		propagateVisibility(visible);

		Container cont = getParent();

		// With flags the parent is revalidated and repainted only when present; without flags it
		// is repainted directly.
		if (flags != null)
		{
			if (cont != null)
			{
				((JComponent)getParent()).revalidate();
				cont = getParent();
				((JComponent)cont).repaint();
			}
		}
		else
		{
			((JComponent)cont).repaint();
		}

		// With flags, showing the panel registers the portfolio listener and hiding it removes the
		// listener.
		if (visible)
		{
			session.addPortfolioListener(portfolioListener);

			if (flags != null)
				return;
		}

		session.removePortfolioListener(portfolioListener);
	}


	/**
	 * Created once, lazily and only when flags are present; otherwise returns whatever was made
	 * earlier, possibly null.
	 */
	public JToggleButton getCustomButton()
	{
		String[] flags = OsaColumnModel.flags();

		if (flags != null && customToggle == null)
			customToggle = CustomScenarioPanel.createToggleButton("Custom", new OsaPortfolioActionListener(this));

		return
			customToggle;
	}


	/**
	 * These static accessors give helper classes in the package read access to private state.
	 */
	static boolean getVisible(OsaPanel panel)
	{
		return
			panel.visible;
	}


	static Portfolio getSession(OsaPanel panel)
	{
		return
			panel.session;
	}


	static CustomScenarioPanel getPanelFor(OsaPanel panel, RiskNavConstants.TabCategory category)
	{
		return
			panel.getPanel(category);
	}


	static JToggleButton getCustomToggle(OsaPanel panel)
	{
		return
			panel.customToggle;
	}
}
