/*
 * Lists, in a titled and scrollable list backed by a ResolvModel, the positions of a portfolio
 * that were left out, with three coloured labels underneath. A ListChangeListener registered on
 * the model keeps the border title in step with the row count, which updateTitle writes. When
 * AppState reports a state and the portfolio is neither read-only nor multi-account, the list
 * allows multi-row selection and gains a removal key listener and a popup menu. Package-private
 * static accessors expose the title refresh, the list, the model and the menu to other classes in
 * the package. removeSelected does the removal and then reloads the model.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.ContractMissingStatus;
import com.solvirix.riskNav.model.ResolvModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ji18n.RiskNavLanguage;

import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

public class NotIncludedPane extends JPanel
{
	/**
	 * Base title that is never modified; updateTitle builds each shown title from it by appending
	 * a count or the busy text.
	 */
	private static final String positionsNotIncludedTitle = RiskNavLanguage.getInstance().getText("RiskNav.PositionsNotIncludedMaybeSingular"); //$NON-NLS-1$

	private final JLabel plotLabel = new JLabel(RiskNavLanguage.getInstance().getText("RiskNav.plot")); //$NON-NLS-1$
	private final JLabel reportLabel = new JLabel(RiskNavLanguage.getInstance().getText("RiskNav.report")); //$NON-NLS-1$
	private final JLabel bothLabel = new JLabel(RiskNavLanguage.getInstance().getText("RiskNav.both")); //$NON-NLS-1$
	private final TitledBorder titledBorder;
	private JList<ContractMissingStatus> list = null;
	private ResolvModel model = null;
	/**
	 * Created only when removal is enabled in the constructor, so it stays null, and menuOf
	 * returns null, for read-only or multi-account portfolios or when no state is present.
	 */
	private NotIncludedPositionsMenu contextMenu = null;
	/**
	 * Set while the title shows the busy text, so the next updateTitle call rewrites the title
	 * even if the count has not changed.
	 */
	private boolean busy = false;
	/**
	 * Count last written to the title; starting at 0 means an empty model causes no title update
	 * while a state is present.
	 */
	private int lastSize = 0;

	public NotIncludedPane(Portfolio portfolio, Long treeOpenTimeStamp)
	{
		// Read once; a null state keeps single selection, adds no removal handlers and skips the
		// font refresh at the end.
		String state = AppState.getState();

		titledBorder = BorderFactory.createTitledBorder(positionsNotIncludedTitle);
		setBorder(titledBorder);
		{
			setName("RN-NotIncluded-Pane"); //$NON-NLS-1$
			list = new JList<ContractMissingStatus>();
			{
				list.setName("RN-NotIncluded-List"); //$NON-NLS-1$
				// The model is kept in a field because updateTitle, removeSelected and the static
				// accessors all read it after construction.
				model = new ResolvModel(portfolio, null, treeOpenTimeStamp);
				list.setModel(model);
			}
			JScrollPane scrollPane = new JScrollPane();
			{
				scrollPane.setViewportView(list);
			}
			list.setCellRenderer(new ModelListCellRenderer());
			// Single selection is the default and is widened below only for portfolios where
			// positions can be removed.
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setLayout(new BorderLayout());
			{
				add(scrollPane, BorderLayout.CENTER);
			}
			// -----------------------------------------------------------------
			JPanel labelPan = new JPanel();
			{
				((FlowLayout) labelPan.getLayout()).setVgap(0);
				// Each label gets a background colour below, and setOpaque(true) is needed for it
				// to paint, because a JLabel is transparent by default.
				labelPan.add(plotLabel);
				labelPan.add(reportLabel);
				labelPan.add(bothLabel);
				// -------------------------------------
				bothLabel.setBackground(RiskNavConstants.blushColor);
				plotLabel.setBackground(RiskNavConstants.butterColor);
				reportLabel.setBackground(RiskNavConstants.peachLightColor);
				// -------------------------------------
				bothLabel.setForeground(RiskNavConstants.blackTextColor);
				plotLabel.setForeground(RiskNavConstants.blackValueColor);
				reportLabel.setForeground(RiskNavConstants.blackLabelColor);
				// -------------------------------------
				bothLabel.setOpaque(true);
				plotLabel.setOpaque(true);
				reportLabel.setOpaque(true);
			}

			add(labelPan, BorderLayout.SOUTH);
			// -----------------------------------------------------------------
			// Keeps the border title in step with the model's contents.
			model.addListDataListener(new ListChangeListener(this));
		}
		if (state != null)
		{
			// Removal is offered only for editable, single-account portfolios.
			if (!portfolio.isReadOnly() && !portfolio.isMultiAccount())
			{
				list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				list.addKeyListener(new RemovePositionKeyListener(this, portfolio));
				// the context menu removes the selected, the unresolved or all listed positions
				contextMenu = new NotIncludedPositionsMenu(new SelectedRowsSelection(this, portfolio),
						new BothRowsSelection(this, portfolio), new AllRowsSelection(this, portfolio));
				list.addMouseListener(new PopupTriggerAdapter(this));
			}
			refreshFonts();
		}
	}

	// ------------------------------------------------------------------------
	// ------------------------- Multilanguage & font case --------------------
	// ------------------------------------------------------------------------
	//
	/**
	 * Reapplies the current fonts to the labels, the list and the border title.
	 */
	public void refreshFonts()
	{
		FontApplier.apply(FontType.BASE, new Component[] { plotLabel, reportLabel, bothLabel, list });
		// The border is not a component, so FontApplier does not reach it and its title font is
		// set directly.
		titledBorder.setTitleFont(FontType.BASE_BOLD.getFont());
	}

	// ------------------------------------------------------------------------
	// Shows the number of listed positions in the border title, or marks it busy.
	private void updateTitle()
	{
		String title = positionsNotIncludedTitle;
		String state = AppState.getState();
		int newSize = model.getSize();
		if (state != null)
		{
			// With a state present, an unchanged count returns early unless the title still shows
			// the busy text, so a pending busy title is retried on the next call.
			if (newSize == lastSize && !this.isBusy())
			{
				return;
			}
			lastSize = newSize;
		}
		// An empty model leaves the bare base title.
		if (newSize > 0)
		{
			if (Messages.getInstance().isReady())
			{
				// For example, 5 rows with Messages ready give the base title followed by ": 5".
				title = title + ": " + Integer.toString(lastSize); //$NON-NLS-1$
				busy = false;
				if (state != null)
				{
					titledBorder.setTitle(title);
					return;
				}
			}
			// Messages not ready: the busy text is appended and busy is set, so the same count
			// will be written again later.
			title += RiskNavLanguage.getInstance().getText("RiskNav.busy"); //$NON-NLS-1$
			busy = true;
		}
		titledBorder.setTitle(title);
	}

	public boolean isBusy()
	{
		return busy;
	}

	public ResolvModel getModel()
	{
		return model;
	}

	public JList<ContractMissingStatus> getList()
	{
		return list;
	}

	// ------------------------------------------------------------------------
	// Removes the key listeners registered on the list.
	public void removeKeyListeners()
	{
		String state = AppState.getState();
		// getKeyListeners returns an array, so removing listeners inside the loop does not disturb
		// the iteration.
		KeyListener[] keyListeners = this.list.getKeyListeners();
		for (KeyListener keyListener : keyListeners)
		{
			this.list.removeKeyListener(keyListener);
			if (state == null)
			{
				break;
			}
		}
	}

	static void refreshTitle(NotIncludedPane pane)
	{
		pane.updateTitle();
	}

	static JList<ContractMissingStatus> listOf(NotIncludedPane pane)
	{
		return pane.list;
	}

	static ResolvModel modelOf(NotIncludedPane pane)
	{
		return pane.model;
	}

	static NotIncludedPositionsMenu menuOf(NotIncludedPane pane)
	{
		return pane.contextMenu;
	}

	/** Removes the listed positions at the indices from the virtual portfolio and from the portfolio. */
	static void removeSelected(NotIncludedPane pane, int[] indices, Portfolio portfolio)
	{
		// A null or empty selection leaves everything unchanged.
		if (indices == null || indices.length <= 0)
		{
			return;
		}
		RiskNavContext context = portfolio.getContext();
		PortfolioAnalysisIf analysis = context == null ? null : context.getPortfolioAnalysis();
		// Any null link in this chain leaves analyzed null, which fails the instanceof test below
		// and ends the call without changes.
		PortfolioIf analyzed = analysis == null ? null : analysis.getPortfolio();
		// positions can only be removed from virtual portfolios
		if (!(analyzed instanceof VirtualPortfolioIf))
		{
			return;
		}
		VirtualPortfolioIf virtualPortfolio = (VirtualPortfolioIf) analyzed;
		// All IDs are read first, so every index is resolved against the model before any position
		// is removed.
		List<ContractID> ids = new ArrayList<>();
		for (int index : indices)
		{
			ContractMissingStatus contract = pane.model.getElementAt(index);
			LogWriter.Info(pane, new Object[] { "Manually remove excluded position", contract });
			ids.add(contract.getContractId());
		}
		for (ContractID id : ids)
		{
			// Each position is removed from the analysed virtual portfolio through the portfolio
			// service and then from the local portfolio.
			Messages.getPortfolioService().removeSelectedPosition(virtualPortfolio, id);
			portfolio.removePosition(id);
		}
		// The selection is cleared before the refresh, since the old indices could point at other
		// rows once the model reloads.
		pane.list.clearSelection();
		pane.model.refresh();
	}

}
