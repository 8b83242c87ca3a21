/*
 * Popup panel for choosing the underlying position shown in a tab. Its title shows the data
 * model's current position member. Its menu lists a default entry followed by either option
 * members or the account's equity positions, chosen by the tab's summary member. select stores a
 * choice in the tab model and then refreshes the title through initContent.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PositionSelector extends AbstractPopupPanel<Underlying>
{

	public PositionSelector(RiskNavContext context)
	{
		super(context);
	}

	@Override
	protected void select(Underlying member)
	{
		getModel().setSelectedMember(member);
		// initContent re-reads the position member from the data model to update the title label.
		initContent();
	}

	@Override
	public void initContent()
	{
		Underlying selectMember = getModel().getDataModel().getPositionMember();
		// With no position member the default underlying's name is shown, and both names are
		// trimmed.
		String name = selectMember == null ? Underlying.DEFAULT.getDisplayName().trim() : selectMember.getDisplayName().trim();
		titleLabel.setText(name);
	}

	@Override
	protected TypedLinkedMap<JComponent> buildMenu(JPopupMenu popup)
	{
		TypedLinkedMap<JComponent> result = new TypedLinkedMap<JComponent>();

		addItem(result, createMenuItem(Underlying.DEFAULT));
		addSeparator(result);

		TabModel tabModel = getModel();
		Underlying summaryMember = tabModel.getSummaryMember();
		// When the summary member is all or a placeholder, the menu shows a hint and option
		// members instead of positions, then returns early.
		boolean isCANA = summaryMember.isAll() || summaryMember.isPlaceholder();
		if (isCANA)
		{
			JLabel titleLabel = new JLabel(Messages.getString("SelectUnderlyingFirst"));
			titleLabel.setFont(titleLabel.getFont().deriveFont(9.0f));
			addItem(result, titleLabel);

			// Show the Option Members
			List<Underlying> optionsModels = ScopeException.getPortfolio().getModelManager().getOptionStore()
				.getOptionMembers(tabModel.getOptionFilter(), tabModel.getOptionScope());
			// Options are only listed when there are few of them
			if (optionsModels.size() < 16)
			{
				addSeparator(result);
				for (Underlying member : optionsModels)
				{
					// isCANA is reused for each option member, so all and placeholder members are
					// left out of the list.
					isCANA = member.isAll();
					if (!isCANA)
						isCANA = member.isPlaceholder();
					if (!isCANA)
					{
						JMenuItem itemOption = new ThemedMenuItem(member.getDisplayName());
						// Option entries act on click through PositionSelectAction, while position
						// entries use a change listener.
						itemOption.addActionListener(new PositionSelectAction(this, tabModel, member));
						addItem(result, itemOption);
					}
				}
			}
			return result;
		}

		Portfolio portfolio = ScopeException.getPortfolio();
		RiskDatabase db = portfolio.getRiskDatabase();
		// With no risk database, only the default entry and separator are returned.
		if (db != null)
		{
			Map<String, List<Underlying>> positions = db.getAssetPositions(summaryMember.getId(), portfolio.getAccountKey(),
					TabCategory.Equity);
			for (Map.Entry<String, List<Underlying>> entry : positions.entrySet())
			{
				String group = entry.getKey();
				List<Underlying> positions2 = entry.getValue();
				// An empty group name puts its positions directly in the top menu, and any other
				// name becomes a submenu.
				if (group.length() == 0)
				{
					for (Underlying symbol : positions2)
					{
						addItem(result, createMenuItem(symbol));
					}
				}
				else
				{
					JMenu folder = new JMenu(group);
					addItem(result, folder);
					TypedLinkedMap<JComponent> folderMap = new TypedLinkedMap<JComponent>();
					for (Underlying item : positions2)
					{
						addItem(folderMap, createMenuItem(item));
					}
					// The submenu's items are kept in a nested map keyed by the folder, alongside
					// the folder entry already added to the result.
					result.put(folder, folderMap);
					styleSubMenu(folder);
				}
			}
		}

		return result;
	}

	private JMenuItem createMenuItem(Underlying item)
	{
		JMenuItem menuItem = new ThemedMenuItem(item.getDisplayName());
		// Position entries react to change events on the menu item through
		// PositionMenuItemListener.
		menuItem.addChangeListener(new PositionMenuItemListener(this, menuItem, item));
		return menuItem;
	}
}
