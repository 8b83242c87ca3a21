/*
 * Supplies the rows of a price scalar table that has a single column of underlying labels, by
 * filling the hooks of Guard. getRows picks its rows from the subscription mode: every
 * sub-underlying of ALL, the ALL row alone when all expiries are subscribed, or the
 * sub-underlyings of each subscribed underlying. Those rows are then filtered against the current
 * TPS registry. Scalars are read and written directly through the OSA subscription for this tab's
 * category.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ji18n.RiskNavLanguage;

import riskfeed.api.ScenarioScalar;

public class UnderlyingModel extends Guard<Underlying>
{
	public UnderlyingModel(Portfolio p, JComponent parent, TabCategory category)
	{
		super(p, parent, category);
	}

	@Override
	protected ScenarioScalar getScalar(Underlying p_entity)
	{
		return modelHolder().osaModels().subscription(category).getScalar(p_entity);
	}

	@Override
	protected void setScalar(Underlying p_entity, ScenarioScalar p_scalar)
	{
		modelHolder().osaModels().subscription(category).setScalar(p_entity, p_scalar);
	}

	@Override
	protected List<Underlying> getRows()
	{
		final List<Underlying> result   = new ArrayList<>();
		final List<Underlying> matching = new ArrayList<>();

		// When both subscription flags hold, this branch takes precedence and hasAllExpiries is
		// never checked.
		if (modelHolder().osaModels().subscription(category).hasAllUnderlyings())
		{
			result.addAll(modelHolder().osaModels().underlyings(category).subUnderlyings(Underlying.ALL));
		}
		else if (modelHolder().osaModels().subscription(category).hasAllExpiries())
		{
			// In this mode the table shows only the ALL row, and isCellEditable turns off editing
			// for every cell.
			result.add(0, Underlying.ALL);
		}
		else
		{
			for (Underlying item : modelHolder().osaModels().subscription(category).underlyings())
			{
				result.addAll(modelHolder().osaModels().underlyings(category).subUnderlyings(item));
			}
		}
		// Rows are collected into matching only when a registry is present; without a registry
		// result is returned unfiltered.
		final TpsRegistry registry = Messages.currentTpsRegistry();

		if(registry!=null)
		{
			// underlyings whose contract is disabled are left out
			for (Underlying info : result)
			{
				final TpsContract contract = registry.contractFor(info.contractId());

				// An underlying with no contract in the registry is kept; only one whose contract
				// is found and is disabled is dropped.
				if (contract != null)
				{
					if ( ! contract.isDisabled())
					{
						matching.add(info);
					}
				}
				else
				{
					matching.add(info);
				}
			}
		}
		return registry != null ? matching : result;
	}

	@Override
	protected boolean isRefreshEvent(OsaChangeEvent p_event)
	{
		// Unlike the volatility table, this one redraws on underlying price changes rather than
		// option volatility changes.
		return p_event == OsaChangeEvent.PfEditorRestriction
			|| p_event == OsaChangeEvent.UnderlyingPrice
			|| p_event == OsaChangeEvent.ModelDate
			|| p_event == OsaChangeEvent.Reseted;
	}

	@Override
	protected String getCellText(Underlying p_item, int p_columnIndex)
	{ 
		return p_item.label();
	}

	@Override
	protected int getLevelCount()
	{
		return 1;
	}

	@Override
	protected String getColumnTitle(int p_columnIndex)
	{ 
		return RiskNavLanguage.getInstance().translate("RiskNav.Underlying");
	}

	@Override
	protected int getColumnWidth(int p_columnIndex)
	{
		return 280;
	}

	@Override
	protected String getTitle()
	{
		return RiskNavLanguage.getInstance().translate("RiskNav.Price");
	}

	@Override
	protected boolean isCellEditable(int p_columnIndex)
	{
		if (modelHolder().osaModels().subscription(category).hasAllExpiries())
		{
			return false;
		}
		final Underlying info = underlyingAt(p_columnIndex);
		// The ALL row, and a position that yields no underlying, are never editable.
		if (info == null || info.isAll())
		{
			return false;
		}
		
		final TpsContract contract = Messages.session().tpsRegistry().contractFor(info.contractId());
		// Unlike the row filter, a missing contract makes the cell read-only here, so such a row
		// is shown but cannot be edited.
		return contract != null && ! contract.isDisabled();
	}
}
