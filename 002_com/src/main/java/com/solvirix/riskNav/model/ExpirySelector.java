package com.solvirix.riskNav.model;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.ExpirySelectionContent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;

import ji18n.RiskNavLanguage;

/**
 * Drives the expiry combo box: one entry per expiry from the model, followed by a final entry that
 * opens the multi-expiry dialog.
 */
public class ExpirySelector implements ActionListener, ConfigurableFontsIf
{
	private RiskNavContext app;
	private FontAwareComboBox<String> expiryCombo;
	private BasicDialog<ExpirySelectionContent> dialog = null;
	private final ExpirySelectionModel expiryModel;
	
	
	public ExpirySelector(RiskNavContext ctx)
	{
		app = ctx;
		expiryModel = app.getModel();
		initComponents();
		
		// The first population of the combo is scheduled rather than run here, so it happens after
		// construction has finished.
		Messages.schedule(new ExpiryRefreshTask(this), app.getDelay());
	}


	@Override
	public void updateFonts()
	{
		expiryCombo.updateFonts();
	}
	
	
	private void initComponents()
	{
		expiryCombo = DialogFactory.forType(String.class).build();

		expiryCombo.setName(RiskNavLanguage.getInstance().getString("RiskNav.ExpiryComboSelector"));
		expiryCombo.addActionListener(this);
		expiryCombo.addKeyListener(new PopupEnterKeyListener(this));

		expiryCombo.setRenderer(new SeparatorAwareRenderer(this, new DefaultListCellRenderer()));
		updateFonts();
	}


	/**
	 * @return the expiryCombo
	 */
	public FontAwareComboBox<String> getExpiryCombo()
	{
		return expiryCombo;
	}

	
	/**
	 * Applies the value currently selected in the expiry combo box, either by selecting a detailed expiry for filtering,
	 * or, in the case of the final MultipleExpirySelection option, by popping up a dialog for detailed selection
	 */
	protected void applySelection()
	{
		// An index equal to the model's item count means the final multi-expiry entry was picked;
		// -1 means nothing is selected.
		int idx = expiryCombo.getSelectedIndex();
		int rowCount = expiryModel.getItemCount();
		if (idx < rowCount)
		{
			if (idx < 0)
			{
				return;
			}
			// A single-entry selection replaces any earlier multi-selection, and an open dialog is
			// closed since it no longer reflects the choice.
			expiryModel.setSelectedIndices(new int[]
			{ idx });
			getApp().getAccountModel().applyExpiries(expiryModel.isAllSelected(), expiryModel.getSelectedValues());
			if (getDialog().isVisible())
			{
				getDialog().dispose();
			}
		}
		else
		{
			getDialog().setLocationRelativeTo(expiryCombo);
			getDialog().setVisible(true);
		}
	}


	/**
	 * @return the multi-expiry dialog, created on first use
	 */
	public BasicDialog<ExpirySelectionContent> getDialog()
	{
		if (dialog == null)
		{
			dialog = ExpirySelectionContent.createDialog(getApp(), expiryModel);
		}
		return dialog;
	}
	
	
	/**
	 * Disposes the multi-expiry dialog
	 */
	public void disposeDialog()
	{
		// The field is cleared before dispose, so a re-entrant call finds no dialog and getDialog
		// creates a new one.
		if (dialog != null)
		{
			BasicDialog<ExpirySelectionContent> d = dialog;
			dialog = null;
			d.dispose();
			d.getContentPanel().release();
		}
		// The context is dropped even when no dialog existed; any later call that goes through
		// getApp will then fail.
		app = null;
	}

	
	/**
	 * @return the result of applying the selected expiries, or false if the expiries were not changed
	 */
	public boolean refreshExpiryList(boolean expiriesChanged)
	{
		LogWriter.Debug(this, "refresh expiry list, possible selection changed: " + expiriesChanged);
		
		ExpirySelectionModel expiryModel = getApp().getModel();
		
		boolean changed = false;
		if (expiriesChanged)
		{
			changed = getApp().getAccountModel().applyExpiries(expiryModel.isAllSelected(), expiryModel.getSelectedValues());
		}
		
		// Loading is ended around the programmatic combo changes and begun again afterwards, so
		// isSelectionAllowed governs whether the resulting action events reapply the selection.
		setLoading(false);
		
		if (expiryModel.isAllSelected())
		{
			expiryCombo.setSelectedIndex(expiryModel.indexOfAll());
		}
		
		else if (expiryModel.getSelectedValues().size() > 1)
		{			// advance combo to <multiple> option
			expiryCombo.setSelectedIndex(expiryModel.getItemCount());
		}
		
		else
		{
			// Precondition: at least one value is selected, otherwise get(0) throws.
			expiryCombo.setSelectedIndex(expiryModel.indexOf(expiryModel.getSelectedValues().get(0)));
		}

		setLoading(true);

		return changed;
	}


	/**
	 * Reloads the expiry combo items from the loaded data stores
	 * 
	 * @return the result of refreshing the expiry list, or false if there is no account model
	 */
	public boolean populateExpiries()
	{
		Portfolio dataStore = getApp().getRealDataStore();
		Portfolio quickStore = getApp().getQuickDataStore();
		TabModel accountModel = getApp().getAccountModel();
		
		// Without an account model there is nothing to list, so the combo keeps its current items.
		if (accountModel == null)
		{
			return false;
		}
		
		Account acct = accountModel.getProduct();
		Underlying und = accountModel.getUnderlying();
		TabCategory category = accountModel.getCategory();

		String[] items;
		if (quickStore != null)
		{ // merge expiries from both stores
			// The TreeSet drops labels found in both stores and keeps them sorted, for example
			// {"A","C"} and {"B","C"} give A, B, C.
			SortedSet<String> set = new TreeSet<>();
			set.addAll(dataStore
					.getTabContexts()
					.forCategory(category)
					.getCellLabels(acct, und));
			
			set.addAll(quickStore
					.getTabContexts()
					.forCategory(category)
					.getCellLabels(acct, und));

			items = DbUtils.toArray(new ArrayList<String>(set));
		}
		else
		{
			// With a single store, cell values are used as they stand, with no merging or sorting.
			NavContext ctx = dataStore.getTabContexts().forCategory(category);

			items = ctx.getCellValues(acct, und);
		}

		boolean itemsChanged = getApp().getModel().setItems(items);
		
		// The combo model is rebuilt from the same array the selection model holds, so combo
		// indices match model indices, and then the multi-expiry entry is added last.
		expiryCombo.setModel(new DefaultComboBoxModel<>(items));
		
		((DefaultComboBoxModel<String>)expiryCombo.getModel()).addElement(RiskNavLanguage.getInstance().getString("RiskNav.MultipleExpirySelection"));
		
		if (itemsChanged)
		{
			applySelection();
		}
		updateFonts();
		// The second return value replaces the first, so the result is whether applying the
		// selection changed the account.
		itemsChanged = refreshExpiryList(itemsChanged);
		
		return itemsChanged;
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Events fired while selection is not allowed, such as during loading, are ignored.
		if (!isSelectionAllowed())
		{
			return;
		}
		applySelection();
	}


	/**
	 * @return true if the settings currently allow a selection
	 */
	public boolean isSelectionAllowed()
	{
		return getApp().getUsageCounter().isIdle();
	}


	private void setLoading(boolean b)
	{
		if (b)
		{
			getApp().getUsageCounter().increment();
		}
		else
		{
			getApp().getUsageCounter().decrement();
		}
	}


	private RiskNavContext getApp()
	{
		return app;
	}


	// accessors used by the key listener and renderer helpers
	static FontAwareComboBox<String> comboOf(ExpirySelector selector)
	{
		return selector.expiryCombo;
	}


	static ExpirySelectionModel modelOf(ExpirySelector selector)
	{
		return selector.expiryModel;
	}


	// the names the renderer and the key listener give the same accessors
	static FontAwareComboBox<String> getExpiryCombo(ExpirySelector selector)
	{
		return comboOf(selector);
	}


	static FontAwareComboBox<String> expiryCombo(ExpirySelector selector)
	{
		return comboOf(selector);
	}


	static ExpirySelectionModel expiryModel(ExpirySelector selector)
	{
		return modelOf(selector);
	}
}
