package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.DialogFactory;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.JMenuItem;

import riskenv.Directory;
import riskenv.IaAdapterIf;

/**
 * Menu item for opening a TWS tool
 */
class TwsToolMenuItem extends JMenuItem
{
	final ReportPopupMenu owner;
	final boolean visibleWhenAvailable;
	final IaAdapterIf.TWSTool tool;

	/**
	 * Constructor.
	 *
	 * @param menuContainer instance of the menu context
	 * @param tool {@link IaAdapterIf.TWSTool} by this item
	 */
	public TwsToolMenuItem(ReportPopupMenu menuContainer, IaAdapterIf.TWSTool tool)
	{
		this(menuContainer, tool, true);
	}

	/**
	 * Constructor.
	 *
	 * @param menuContainer      instance of menu context
	 * @param tool               {@link IaAdapterIf.TWSTool} by this item
	 * @param visibleIfAvailable whether the item is shown; a hidden item is never enabled
	 */
	public TwsToolMenuItem(ReportPopupMenu menuContainer, IaAdapterIf.TWSTool tool, boolean visibleIfAvailable)
	{
		super(DialogFactory.getText(tool.getJtsStringKey()));
		this.visibleWhenAvailable = visibleIfAvailable;
		this.tool = tool;
		this.owner = menuContainer;
		// A hidden item stays hidden for its whole life; refreshState does not change visibility.
		setVisible(visibleWhenAvailable);
		addActionListener(this::onAction);
	}

	/**
	 * Refreshes whether the item can be clicked
	 */
	public void refreshState()
	{
		queryEnabled(this::applyEnabled);
	}

	/**
	 * Contract IDs take precedence over combo names and only the first of each is used; with
	 * neither present the callback is never called, so the enabled state stays as it was.
	 */
	void queryEnabled(Consumer<Boolean> enableCallBack)
	{

		if (!visibleWhenAvailable)
		{
			enableCallBack.accept(false);
		}
		else if (ReportPopupMenu.getSelectionContext(owner).getConIds() != null && ReportPopupMenu.getSelectionContext(owner).getConIds().size() > 0)
		{

			boolean enabled = Directory.getInstance().getIaAdapter()
					.isTwsToolEnabled(tool, ReportPopupMenu.getSelectionContext(owner).getConIds().get(0));
			enableCallBack.accept(enabled);
		}

		else if (ReportPopupMenu.getSelectionContext(owner).hasComboNames())
		{
			// For combo names the adapter answers through the callback instead of a return value.
			Directory.getInstance().getIaAdapter()
					.isTwsToolEnabled(tool, ReportPopupMenu.getSelectionContext(owner).getComboNames().iterator().next(), enableCallBack);
		}
	}

	void showTool()
	{
		// A hidden item never opens its tool, even if its action fires.
		if (!visibleWhenAvailable)
		{
			// do not open if not available
			return;
		}
		else if (ReportPopupMenu.getSelectionContext(owner).getConIds() != null && ReportPopupMenu.getSelectionContext(owner).getConIds().size() > 0)
		{
			Directory.getInstance().getIaAdapter().showTwsTool(tool, ReportPopupMenu.getSelectionContext(owner).getConIds().get(0));
		}

		else if (ReportPopupMenu.getSelectionContext(owner).hasComboNames())
		{
			Directory.getInstance().getIaAdapter().showTwsTool(tool, ReportPopupMenu.getSelectionContext(owner).getComboNames().iterator().next());
		}
	}

	private void applyEnabled(Boolean enabled)
	{
		setEnabled(enabled);
	}

	private void onAction(ActionEvent e)
	{
		showTool();
	}
}
