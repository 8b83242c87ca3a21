package com.solvirix.riskNav.view.osa;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Card panel showing one OsaPanel2 per tab category that supports OSA, plus a "not supported" card
 * for all others.
 */
public class OsaPanel extends JPanel
{	
	private	final JLabel placeholderLabel = new JLabel(CUSTOM_UNAVAILABLE_KEY);
	/**
	 * Cards are created lazily on first display and kept for the panel's lifetime.
	 */
	private	Map<TabCategory, OsaPanel2> cardsByCategory = new HashMap<>();
	
	/** Card layout object. */
	private	CardLayout					cardLayout = new CardLayout();

	private List<OsaStateListener>		listeners = null;
	private Portfolio					portfolio = null;
	private boolean osaEnabled = true;
	private JToggleButton allTabsButton = null;

	/** True if the panel is currently displayed on the screen. */
	private boolean visibleFlag = false;

	/** Id passed on to each category panel. */
	private final Long ownerId;
	
	/** Card identifier for the "not supported" card. */
	private static final String NOT_SUPPORTED_CARD_KEY = Messages.getString("NotsupportedOsaCard");
	private static final String CUSTOM_UNAVAILABLE_KEY = Messages.getString("CustomScenarioNotAvailable");
	private static final String CUSTOM_KEY = Messages.getString("Custom");
	
	private PortfolioListenerIf portfolioListener = new PortfolioChangeListener(this);
		
	/**
	 * Ctor.
	 */
	public OsaPanel(Portfolio portfolio, Long ownerId)
	{
		super(null);
		this.portfolio = portfolio;
		this.ownerId = ownerId;
		setLayout(cardLayout);
		listeners = new ArrayList<>();
		// The initial enabled state is read from the portfolio's OSA settings; setOsaEnabled
		// writes it back.
		osaEnabled = portfolio.getSettings().getOsaSettings().isOsaEnabled();
		placeholderLabel.setVerticalAlignment(SwingConstants.TOP);
		// The placeholder is the first card, so it is shown until a category card is selected.
		add(placeholderLabel, NOT_SUPPORTED_CARD_KEY);
	}
	
	/**
	 * Applies the correct fonts to all child components.
	 */
	public void refreshFonts()
	{
		FontApplier.apply(FontType.BASE, new Component[]{placeholderLabel});
		for(OsaPanel2 panel : cardsByCategory.values())
			panel.refresh();
	}
	
	/**
	 * Shows the card for the given category.
	 * @param category
	 */
	public void showCategory(TabCategory category)
	{
		OsaPanel2 panel = null;
		String categoryToShow = NOT_SUPPORTED_CARD_KEY;
		// A null or unsupported category falls back to the placeholder card.
		if(category != null && category.isOsaSupported())
		{
			panel = getOrCreateCard(category);
			categoryToShow = category.toString();
		}
		
		// While hidden the card is still created but not switched to; setVisible picks the card
		// when the panel is shown.
		if(isVisible())
		{
			cardLayout.show(this, categoryToShow);

			if(panel != null)
				panel.resetState();
		}
		
		revalidate();
		repaint();
	}
	
	public boolean isVisibleFlag()
	{
		return visibleFlag;
	}

	/**
	 * Notifies the registered listeners that the tab state changed.
	 */
	private void notifyVisibility(boolean visible)
	{
		// Iterates over a copy so listeners may add or remove listeners during notification.
		for(OsaStateListener l : listeners.toArray(new OsaStateListener[listeners.size()]))
			l.stateChanged2(visible);
	}
	
	/**
	 * Adds the given OSA state listener. The listener will be notified when the visibility of the 
	 * OSA panel changes.
	 * @param listener
	 */
	public void addListener(OsaStateListener listener)
	{
		listeners.add(listener);
	}
	
	/**
	 * Removes the given OSA state listener.
	 * @param listener
	 */
	public void removeListener(OsaStateListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * Drops listeners, children and the portfolio; methods that use the portfolio must not be
	 * called afterwards.
	 */
	public void reset()
	{
		listeners.clear();
		removeAll();
		portfolio = null;
	}
	
	public boolean isOsaEnabled()
	{
		return osaEnabled;
	}
		
	/**
	 * Creates, registers and caches the card for a category on first request; later calls return
	 * the cached card.
	 */
	private OsaPanel2 getOrCreateCard(TabCategory cat)
	{
		OsaPanel2 result = cardsByCategory.get(cat);
		if(result == null)
		{
			result = new OsaPanel2(portfolio, cat, this, ownerId);
			add(result, cat.toString());
			cardsByCategory.put(cat, result);
			result.updateIcon();
		}
		return result;
	}
	
	private OsaPanel2 getCard(TabCategory category)
	{return cardsByCategory.get(category);}
	
	/**
	 * Returns the preferred width of the current card, or 0 if there is none.
	 */
	public int getSelectedCardValue()
	{
		// Uses the category selected in the portfolio's view state.
		OsaPanel2 panel = getCard(portfolio.getViewState().getSelectedCategory());
		return panel == null ? 0 : panel.getPreferredWidth();
	}
	
	/**
	 * Updates every card's icon before notifying listeners, then persists the value in the
	 * portfolio settings.
	 */
	public void setOsaEnabled(boolean value)
	{
		osaEnabled = value;
		for(OsaPanel2 panel : cardsByCategory.values())
		{
			panel.updateIcon();
		}
		notifyVisibility(isVisible());
		
		portfolio.getSettings().getOsaSettings().setOsaEnabled(value);
	}
	
	/**
	 * @see javax.swing.JComponent#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);

		// visibleFlag mirrors the last value passed here.
		visibleFlag = visible;
		TabCategory category = portfolio.getViewState().getSelectedCategory();
		if(visibleFlag)
		{
			if(category != null && category.isOsaSupported())
			{
				getOrCreateCard(category); // ensure OSA panel for this category exists
				
				cardLayout.show(this, category.toString());
			}
			else
			{
				cardLayout.show(this, NOT_SUPPORTED_CARD_KEY);
			}
		}
		else
		{
			// Hiding always switches to the placeholder card.
			cardLayout.show(this, NOT_SUPPORTED_CARD_KEY);
		}

		notifyVisibility(visible);
		// The parent is relaid out because this panel's visibility changes its size within the
		// parent.
		if (getParent() != null)
		{
			((JComponent) getParent()).revalidate();
			((JComponent) getParent()).repaint();
		}

		// listen to the portfolio only while the panel is visible
		if(visible)
		{
			portfolio.addPortfolioListener(portfolioListener);	
		}
		else
			portfolio.removePortfolioListener(portfolioListener);
	}

	/**
	 * Creates the button on first call; getAllTabsButtonFor returns null until then.
	 */
	public JToggleButton getAllTabsButton()
	{
		if(allTabsButton == null)
		{
			allTabsButton = new JToggleButton(CUSTOM_KEY);
			allTabsButton.setBackground(RiskNavConstants.greenColor);
			allTabsButton.addActionListener(new OsaAllTabsListener(this));
		}
		return allTabsButton;
	}

	static boolean isVisibleFlagFor(OsaPanel panel)
	{
		return panel.visibleFlag;
	}

	static Portfolio getPortfolioFor(OsaPanel panel)
	{
		return panel.portfolio;
	}

	static OsaPanel2 getCardFor(OsaPanel panel, TabCategory category)
	{
		return panel.getCard(category);
	}

	static JToggleButton getAllTabsButtonFor(OsaPanel panel)
	{
		return panel.allTabsButton;
	}
}
