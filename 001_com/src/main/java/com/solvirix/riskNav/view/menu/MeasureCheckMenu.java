package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.olap.RiskMeasure.RiskMeasureTextAccessor;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * A menu component with 'All' and 'None' items and a checkable item for each provided risk measure
 *
 */
public class MeasureCheckMenu extends ReportTabMenu {

	private static final String allLabel = Messages.getString("All");
	private static final String noneLabel = Messages.getString("None");
	/**
	 * True only if at least one shown measure is in MeasureRegistry.DYNAMIC_CAPTION_MEASURES. Only
	 * then are captions refreshed and the popup listener installed.
	 */
	private final boolean hasAllowedMeasures;

	/**
	 * Cleared while the items are being synchronized with a report
	 */
	private boolean updating = true;
	final private Map<RiskMeasure,JCheckBoxMenuItem> itemsByMeasure;
	final private ActionListener itemListener;

	/**
	 * Update the captions for the items in this Measure Menu
	 */
	protected void updateCaption() {

		if ( ! hasAllowedMeasures) {
			return;
		}
		// Captions depend on the host portfolio, so they are read each time instead of once.
		final Map<RiskMeasure,String> captions = MeasureRegistry.getTexts(getHost().getPortfolio(), RiskMeasureTextAccessor.CAPTION);
		updateCaptions(captions);

	}
	/**
	 * Construct the menu component
	 * @param label label of component
	 * @param riskMeasures the measures to show; a null entry adds a separator
	 */
	public MeasureCheckMenu(ReportView w, String label, Iterable<RiskMeasure> riskMeasures) {
		this(w, label, riskMeasures, Collections.<RiskMeasure> emptyList());
	}

	/**
	 * Construct the menu component
	 * @param label label of component
	 * @param riskMeasures the measures to show; a null entry adds a separator
	 * @param groupedMeasures measures for the long/short submenu
	 */
	public MeasureCheckMenu(ReportView w, String label, Iterable<RiskMeasure> riskMeasures, List<RiskMeasure> groupedMeasures) {

		super(w);

		setText(label);
		itemListener = new MeasureMenuItemListener(this);

		if ( groupedMeasures != null ) {
			if( !groupedMeasures.isEmpty() ) {
				if (FeatureFlags.isLongShortEnabled()) {
					// The nested menu uses the three-argument constructor, so it gets no
					// long/short submenu of its own.
					add(new MeasureCheckMenu(w, Messages.getString("LongShort"), groupedMeasures));
					addSeparator();
				}
			}
		}

		add(new SelectAllItem(this, allLabel));
		add(new ToggleAction(this, noneLabel));
		addSeparator();

		// An EnumMap iterates in the declaration order of RiskMeasure, not in the order the items
		// were added.
		final Map<RiskMeasure,JCheckBoxMenuItem> fillMap = new EnumMap<>(RiskMeasure.class);

		for (RiskMeasure m : riskMeasures) {

			if ( m == null ) {
				addSeparator();
				continue;
			}

			// Measures that aren't allowed get no item and no map entry, so later lookups return
			// null for them.
			if (!m.isAllowed() ) {
				continue;
			}

			final JCheckBoxMenuItem item = new JCheckBoxMenuItem(m.getCaption());
			item.setName(m.name());
			item.addActionListener(itemListener);
			fillMap.put(m, item);
			add(item);
		}

		// The map is fixed after construction; every later update goes through these items only.
		itemsByMeasure = Collections.unmodifiableMap(fillMap);
		hasAllowedMeasures = isAnyAllowed(itemsByMeasure);
		final Report r = w.getReport();
		// Syncs with the report before the popup listener is added, so the listener sees no
		// startup changes.
		onReport(r);

		if ( !hasAllowedMeasures) {
			return;
		}
		getPopupMenu().addPopupMenuListener(new RiskPopupVisibleListener(this));
	}

	private static boolean isAnyAllowed(Map<RiskMeasure,JCheckBoxMenuItem> itemsByMeasure) {

		boolean hasAllowedMeasures = false;
		if ( itemsByMeasure == null) {
			return hasAllowedMeasures;
		}
		if (!itemsByMeasure.isEmpty() ) {
			// The copy keeps retainAll from touching the unmodifiable key set.
			final Set<RiskMeasure> allMeasures = EnumSet.copyOf(itemsByMeasure.keySet());
			allMeasures.retainAll(MeasureRegistry.DYNAMIC_CAPTION_MEASURES);
			hasAllowedMeasures = !allMeasures.isEmpty();
		}

		return hasAllowedMeasures;
	}

	/**
	 * Updates caption on the menu items.
	 *
	 * @param captions the captions map used to update the menu items
	 */
	protected void updateCaptions(Map<RiskMeasure,String> captions) {
		for (Entry<RiskMeasure,String> entry : captions.entrySet()) {
			final JCheckBoxMenuItem jCheckBoxMenuItem = itemsByMeasure.get(entry.getKey());

			// The captions map may hold measures that have no item in this menu.
			if ( jCheckBoxMenuItem == null) {
				continue;
			}
			jCheckBoxMenuItem.setText(entry.getValue());
		}
	}

	private void notifyWindow(boolean added) {
		getHost().setMeasuresEnabled(getReport(), added,itemsByMeasure.keySet());
	}

	@Override
	public void onReport(Report r) {

		// Item listeners read this flag through isUpdating. The finally block restores it even if
		// syncing throws.
		updating = false;
		try {
			updateVisibility(r);
			// Runs after updateVisibility because it depends on each item's current visibility.
			fixSeparators(getPopupMenu());

			if (!isVisible()) {
				return;
			}

			if ( r == null) {
				return;
			}

			final Set<Entry<RiskMeasure,JCheckBoxMenuItem>> set = itemsByMeasure.entrySet();

			for (Entry<RiskMeasure,JCheckBoxMenuItem> entry : set) {

				final JCheckBoxMenuItem menuItem = entry.getValue();

				// Hidden or disabled items keep their checked state rather than being synced from
				// the report.
				if (!menuItem.isVisible()) {
					continue;
				}

				if (!menuItem.isEnabled()) {
					continue;
				}

				final boolean b = r.isVisible(entry.getKey());
				menuItem.setSelected(b);
			}

		} finally {
			updating = true;
		}
	}

	protected void updateVisibility(Report r) {

		boolean nonEmpty = false;

		if( r != null) {

			final Set<Entry<RiskMeasure,JCheckBoxMenuItem>> set = itemsByMeasure.entrySet();

			for (Entry<RiskMeasure,JCheckBoxMenuItem> entry : set) {
				final boolean allowed = r.isAllowed(entry.getKey());
				entry.getValue().setVisible(allowed);
				// The menu is shown if at least one measure is allowed for the report.
				nonEmpty |= allowed;
			}
			setVisible(nonEmpty);
			return;
		}

		setVisible(false);
	}



	/**
	 * Fix separators not to be used in the beginning and end of menu and not twice consecutively.
	 *
	 * @param popupMenu popup menu to be used
	 */
	public static void fixSeparators(JPopupMenu popupMenu) {
		if (popupMenu == null) {
			return;
		}

		final int componentCount = popupMenu.getComponentCount();
		// last visible component
		int lastVisibleComponent = -1;
		// If nothing is visible, the loop below is skipped and the separators are left as they
		// are.
		for (int i = componentCount - 1; i >= 0 ; i --) {
			if (popupMenu.getComponent(i)
					.isVisible()) {
				lastVisibleComponent = i;
				break;
			}
		}

		if ( lastVisibleComponent == -1) {
			return;
		}
		// hide separators at the beginning and the end of the menu and duplicated separators
		boolean wasSeparator = false;
		for (int i = 0; i < componentCount; i ++) {
			final Component component = popupMenu.getComponent(i);
			final boolean separator = component instanceof JPopupMenu.Separator;
			final boolean visible = component.isVisible();

			if ( separator ) {
				// A separator is kept only when it is not first, comes before the last visible
				// component, and doesn't follow another visible separator. For example, with [sep,
				// A, sep, sep, B, sep], only the separator at index 2 stays.
				component.setVisible( i != 0 && i < lastVisibleComponent && ! wasSeparator );
			}

			// Invisible components don't reset the flag, so separators around a hidden item still
			// count as consecutive. The flag uses the visibility read before this loop changed it.
			if ( visible ) {
				wasSeparator = separator;
			}
		}

	}

	static void setUpdating(MeasureCheckMenu menu, boolean updating) {
		menu.updating = updating;
	}

	ReportView getPortfolioModel() {
		return getHost();
	}

	Report getReportContext() {
		return getReport();
	}

	void refreshItems() {
		applyState();
	}

	static boolean isUpdating(MeasureCheckMenu menu) {
		return menu.updating;
	}

	static void notifyWindow(MeasureCheckMenu menu, boolean added) {
		menu.notifyWindow(added);
	}
}
