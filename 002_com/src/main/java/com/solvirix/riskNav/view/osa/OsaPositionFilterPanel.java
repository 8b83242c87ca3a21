/*
 * Shows the underlyings of one category's volatility tab in a multi-select list and keeps that
 * list, the category's OsaSubscriptionModel and a filter check box in step. Portfolio RESOLVED and
 * OSA Reseted events rebuild the rows and restore the subscription's stored selection, while user
 * selections are written back to the subscription and drawn dark red. Once the portfolio reports
 * it is closed, portfolio becomes null and the handlers that need it do nothing.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.FontTypePanel;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.OsaChangeCallback;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * this panel shows the user the position list in the current portfolio
 * allowing the user to customize the current scenario analysis
 */
@SuppressWarnings("serial")
public class OsaPositionFilterPanel extends FontTypePanel
	implements PortfolioListenerIf, ListSelectionListener, OsaChangeCallback, ActionListener {
	private final static String filterPositionsLabel = DialogFactory.getText("FilterPositionsInCustomScenarioTable");
	private final JScrollPane positionScrollPane;
	private Portfolio portfolio = null;  // the portfolio object that we are listening to
	private final Long requestId;
	private final TabCategory category;
	private JList<Underlying> positionList = null;
	private Color checkBoxForeground = null;
	private JCheckBox filterCheckBox = null;
	private ArrayList<Underlying> positions = null;
	private ElementListModel positionListModel = null;
	/**
	 * Underlyings the user picked since the last Subscribed, Unsubscribed or Reseted event, which
	 * the renderer paints dark red. Only valueChanged fills it; the selection restored by
	 * rebuildPositions does not.
	 */
	private Set<Underlying> selectedPositions = null;
	/**
	 * True except while rebuildPositions restores the selection, so valueChanged ignores that
	 * restore instead of writing it back to the subscription.
	 */
	private boolean refreshing = true;

	/**
	 * This class is responsible for rendering cells in a position list 
	 */
	private class PositionCellRenderer extends JLabelListCellRenderer<Underlying, DefaultListCellRenderer> {
		/**
		 * Captured once so rows leaving selectedPositions return to the normal text color.
		 */
		private Color defaultForeground = getDelegateComponent().getForeground();

		PositionCellRenderer(DefaultListCellRenderer delegateComponent) {
			super(delegateComponent);
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends Underlying> list, Underlying value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if(selectedPositions.contains(value)) {
				getDelegateComponent().setForeground(RiskNavConstants.colorDarkRed);
				// show the label text up to the first FONT tag in red
				String html = getDelegateComponent().getText().replaceAll("<html>", "<html><font color='#cc0000;'>").replaceAll(" <FONT", "</font> <FONT");
				getDelegateComponent().setText(html);
			}
			else {
				getDelegateComponent().setForeground(defaultForeground);
			}

			getDelegateComponent().setText(Messages.formatHtml(getDelegateComponent().getText()));
			
			// special color for the 'all' row and the row added after it
			if(index < 2) {
				getDelegateComponent().setBackground(DialogFactory.headerRowBackground);
			}
			else {
				DialogFactory.setRowBackground(getDelegateComponent(), index);
			}

			return getDelegateComponent();
		}
	}
	
	/**
	 * ctor
	 * @param portfolio
	 */
	public OsaPositionFilterPanel(Portfolio portfolio, TabCategory category, Long requestId) {
		super(MenuItemFactory.defaultFontType, new BorderLayout());
		this.category = category;
		this.portfolio = portfolio;
		positionListModel = new ElementListModel(this);
		positionList = new JList<>(positionListModel);
		positionList.setBackground(DialogFactory.listBackground);
		
		selectedPositions = new HashSet<Underlying>();
		positions = new ArrayList<Underlying>();
		this.requestId = requestId;
		
		// Until rebuildPositions runs on a RESOLVED or Reseted event, positions stays empty.
		portfolio.addListener(this);
		Messages.schedule(new RefreshRunnable(this), requestId);

		OsaSubscriptionModel osa = portfolio.getCategoryTabs().getPanel(category);

		positionScrollPane = new JScrollPane(positionList);
		add(positionScrollPane, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
		filterCheckBox = MenuItemFactory.createCheckBox(filterPositionsLabel);
		filterCheckBox.setSelected(osa.isFilterEnabled());
		// Starts disabled; only onOsaChange enables it.
		filterCheckBox.setEnabled(false);
		filterCheckBox.addActionListener(this);
		checkBoxForeground = filterCheckBox.getForeground();
		southPanel.add(filterCheckBox);
		add(southPanel, BorderLayout.SOUTH);

		positionList.getSelectionModel().addListSelectionListener(this);

		osa.addOsaListener(this);

		positionList.setCellRenderer(new PositionCellRenderer(new DefaultListCellRenderer()));
		JoltGuiTools.setTransparent(new JComponent[] {this, positionScrollPane, southPanel, filterCheckBox});
		updateFonts();
	}

	
	@Override
	public void updateFonts() {
		positionList.setFont(getFont());
		// The cell size is measured from the model's current rows, so rebuildPositions calls this
		// again after the rows change.
		Dimension size = Messages.getCellSize(positionListModel, getFontType());

		// reset row height so that when font changes, row height corresponds to it
		int rowHeight = size.height;
		positionList.setFixedCellHeight(rowHeight);

		int numRows = positionListModel.getSize();
		// Fits every row plus 5 pixels, capped at 150, after which the pane scrolls: 3 rows of 18
		// px give 59, while 20 rows give 150.
		size.height = Math.min(numRows * rowHeight + 5, 150);
		positionScrollPane.setPreferredSize(size);
	}

	@Override
	public void onPortfolioEvents(Portfolio pf, Set<PoEvent> events) {
		// A closed portfolio detaches this panel and clears portfolio, turning valueChanged and
		// actionPerformed into no-ops and making any later rebuild show an empty list.
		if (PoEvent.isRealPfClosed(pf, events)) {
			pf.removeListener(this);
			portfolio = null;
			return;
		}
		
		if (events.contains(PoEvent.RESOLVED)) {
			rebuildPositions();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent lse) {
		if(lse.getValueIsAdjusting() || !refreshing || portfolio == null) {
			return;
		}

		OsaSubscriptionModel osa = portfolio.getCategoryTabs().getPanel(category);

		List<Underlying> positionSelections = new ArrayList<Underlying>();
		
		int[] selectedIndices = positionList.getSelectedIndices();

		// The set is rebuilt on each change, so deselected rows lose their red color. Row indices
		// map straight into positions, which relies on positions following the list's row order.
		selectedPositions.clear();
		
		for (int selectedIndice : selectedIndices) {
			positionSelections.add(positions.get(selectedIndice));
			selectedPositions.add(positions.get(selectedIndice));
		}
		osa.setSelectedPositions(positionSelections);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!filterCheckBox.equals(e.getSource()) || portfolio == null) {
			return;
		}
		OsaSubscriptionModel osa = portfolio.getCategoryTabs().getPanel(category);
		// When setFilterEnabled returns true the label turns dark red; onOsaChange restores the
		// saved color on the next Reseted, Subscribed or Unsubscribed event.
		if (osa.setFilterEnabled(filterCheckBox.isSelected())) {
			filterCheckBox.setForeground(RiskNavConstants.colorDarkRed);
		}
	}
	
	
	/**
	 * Reloads the tab's underlyings for all accounts and models, sorts them and restores the
	 * stored selection. A null portfolio, tabs or tab yields an empty list instead of an
	 * exception.
	 */
	private void rebuildPositions() {
		// add all the positions
		CategoryTabs ct = portfolio == null ? null : portfolio.getCategoryTabs();
		OsaPortfolio cs = ct == null ? null : ct.findVolatilityTab(category);
		Underlying[] pos = cs == null ? new Underlying[0]
				: cs.getElements(Account.allAccounts, ModelSelection.ALL).toArray(new Underlying[0]);
		Arrays.sort(pos);

		positions.clear();
		for (Underlying p : pos) {
			positions.add(p);
			// special case - after the 'all' row, we add an extra row
			if (p.isAll()) {
				// Example: if sorting yields an isAll() element followed by two others, positions
				// becomes that element, ALL_UNDERLYING, then the two others, and rows 0 and 1 get
				// the header background.
				positions.add(Underlying.ALL_UNDERLYING);
			}
		}
		positionListModel.refresh();

		// The finally block sets the flag again even if the restore throws.
		refreshing = false;
		try {
			OsaSubscriptionModel subscription = ct == null ? null : ct.getPanel(category);
			List<Underlying> selectedMl = subscription == null ? Collections.<Underlying>emptyList() 
					: subscription.getSelectedPositions();
			int[] selectedIndecies = new int[selectedMl.size()];
			
			for(int i = 0, e = selectedIndecies.length; i < e; ++i) {
				// indexOf searches the rebuilt positions by equals and returns -1 for a stored
				// position that is no longer present.
				selectedIndecies[i] = positions.indexOf(selectedMl.get(i));
			}
			positionList.setSelectedIndices(selectedIndecies);
		} finally {
			refreshing = true;
		}
		updateFonts();
	}

	public boolean isFilterEnabled() {
		return filterCheckBox.isSelected();
	}
	
	
	@Override
	public void onOsaChange(OsaSubscriptionModel osa, OsaChangeEvent event) {
		switch(event) {
		case Reseted:
			// Reseted has no break: after the rebuild it also clears the red highlights, restores
			// the check box color and recomputes whether the check box is enabled.
			rebuildPositions();
		case Subscribed:
		case Unsubscribed:
			selectedPositions.clear();
			positionList.revalidate();
			positionList.repaint();
			filterCheckBox.setForeground(checkBoxForeground);
			// Enabled only when the filter is neither locked nor edit-restricted.
			// PfEditorRestriction reruns just this check, and all other events are ignored.
			filterCheckBox.setEnabled(osa.isFilterLocked() ? false : osa.isEditRestricted() ? false : true);
			break;
		case PfEditorRestriction:
			filterCheckBox.setEnabled(osa.isFilterLocked() ? false : osa.isEditRestricted() ? false : true);
		}
	}
}
