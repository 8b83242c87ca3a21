/*
 * Supplies the rows, column layout and cell text for a volatility scalar table whose rows are
 * underlying/expiry pairs, by filling the hooks of Guard. Each hook reads the OSA subscription for
 * this tab's category. Its hasAllExpiries flag switches the table between two layouts: a read-only
 * single expiry column led by the DEFAULT row, or an editable underlying column followed by an
 * expiry column. getRows chooses the underlyings from the subscription mode, and addExpiryRows
 * expands each one into its parsed expiries. Scalars are read and written directly through the
 * subscription, keyed by the row entity.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.UnderlyingExpiry;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ji18n.RiskNavLanguage;

import riskfeed.api.ScenarioScalar;

public class OptionExpiryModel extends Guard<UnderlyingExpiry>
{
	public OptionExpiryModel(Portfolio p, JComponent parent, TabCategory category)
	{
		super(p, parent, category);
	}

	@Override
	protected String getCellText(UnderlyingExpiry p_item, int p_columnIndex)
	{ 
		// Column 0 holds the underlying label only in the two-level layout; in the single-level
		// layout, column 0 is already the expiry column.
		return (!modelHolder().osaModels().subscription(category).hasAllExpiries() && p_columnIndex == 0) ? p_item.getUnderlying().label() : expiryText(p_item);
	}

	@Override
	protected int getLevelCount()
	{
		return modelHolder().osaModels().subscription(category).hasAllExpiries() ? 1 : 2;
	}

	@Override
	protected String getColumnTitle(int p_columnIndex)
	{ 	
		return !modelHolder().osaModels().subscription(category).hasAllExpiries() && p_columnIndex == 0 ? RiskNavLanguage.getInstance().translate("RiskNav.Underlying") : RiskNavLanguage.getInstance().translate("RiskNav.ExpiryShort");
	}

	@Override
	protected int getColumnWidth(int p_columnIndex)
	{
		return p_columnIndex == 0 ? 180 : 100;
	}

	@Override
	protected String getTitle()
	{
		return RiskNavLanguage.getInstance().translate("RiskNav.Volatility");
	}

	@Override
	protected boolean isRefreshEvent(OsaChangeEvent p_event)
	{
		// Volatility and model-date changes redraw the table, but only editor restrictions and
		// resets also count as resets in isResetEvent.
		return p_event == OsaChangeEvent.PfEditorRestriction
			|| p_event == OsaChangeEvent.OptionVolatility
			|| p_event == OsaChangeEvent.ModelDate
			|| p_event == OsaChangeEvent.Reseted;
	}

	@Override
	protected void setScalar(UnderlyingExpiry p_entity, ScenarioScalar p_scalar)
	{
		modelHolder().osaModels().subscription(category).setScalar(p_entity, p_scalar);
	}

	@Override
	protected ScenarioScalar getScalar(UnderlyingExpiry p_entity)
	{
		return modelHolder().osaModels().subscription(category).getScalar(p_entity);
	}

	@Override
	protected List<UnderlyingExpiry> getRows()
	{
		final List<UnderlyingExpiry> result = new ArrayList<>();
		final OsaSubscriptionModel sub = modelHolder().osaModels().subscription(category);

		// This check must come before hasAllExpiries, so when both flags hold, the per-underlying
		// rows win and the DEFAULT row is not added.
		if (sub.hasAllUnderlyings())
		{
			// An underlying for which isAll() holds adds no rows here, because useSpot is false.
			for (Underlying item : modelHolder().osaModels().underlyings(category).matching(Account.allAccounts,ModelSelection.ALL))
			{
				addExpiryRows(result, item, false);
			}
			return result;
		}

		if (sub.hasAllExpiries())
		{
			// The DEFAULT row goes first, then the expiries of the ALL pseudo-underlying; useSpot
			// forces that expansion, and no spot row follows because isAll() holds.
			result.add(0, UnderlyingExpiry.DEFAULT);
			addExpiryRows(result, Underlying.ALL, true);
			return result;
		}

		for (Underlying item : sub.underlyings())
		{
			addExpiryRows(result, item, false);
		}

		return result;
	}

	private void addExpiryRows(List<UnderlyingExpiry> rows,Underlying underlying, boolean useSpot)
	{
		if (! underlying.isAll() || useSpot)
		{
			final String[] expiries = modelHolder().osaModels().underlyings(category).expiries(underlying);
			final List<Expiry> myExpiries = new ArrayList<>();
			for (String exp : expiries)
			{
				// Only ten-character strings are tried, and their dashes are removed before
				// parsing; strings of any other length are dropped without notice.
				if(exp.length() == 10)
				{
					try
					{
						myExpiries.add(Expiry.valueOf(exp.replaceAll("-", "")));
					}
					catch (Exception e)
					{
						// expiries that cannot be parsed are skipped
					}
				}
			}

			// a spot row is only offered for a single underlying with several expiries
			final boolean aSpot = ! underlying.isAll() && myExpiries.size() > 1;
			// With exactly one parsed expiry, the underlying gets that row alone and no spot row.
			if (aSpot)
			{
				rows.add(new UnderlyingExpiry(underlying, Expiry.SPOTEXPIRY));
			}
			for (Expiry exp : myExpiries)
			{
				rows.add(new UnderlyingExpiry(underlying, exp));
			}
		}
	}

	@Override
	protected boolean isCellEditable(int p_columnIndex)
	{
		return ! modelHolder().osaModels().subscription(category).hasAllExpiries();
	}

	@Override
	protected boolean isResetEvent(OsaChangeEvent p_event)
	{
		return p_event == OsaChangeEvent.PfEditorRestriction || p_event == OsaChangeEvent.Reseted;
	}

	private String expiryText(UnderlyingExpiry p_item)
	{
		// The spot expiry is shown as the translated "All" label instead of a date.
		return p_item.getExpiry().equals(Expiry.SPOTEXPIRY) ? RiskNavLanguage.getInstance().translate("RiskNav.All") : p_item.getExpiry().toYYYYMMDD();
	}
}
