/*
 * Builds the Report menu for one OlapModel. The report selector comes first, then reset,
 * restore-factory and apply-to-all items, an Export submenu with Excel and CSV, and launchers for
 * stock yield and margin reports. Some items are added only when feature flags or account
 * management allow. The margin item is always added but hidden unless a debug property is true.
 * Listeners mostly delegate to static helpers that log a tracking action and call the model, while
 * update and setActionsEnabled adjust which items are enabled.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.DialogController;
import com.ib.jolt.gui.components.icons.ImageIconMenuItem;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.util.Booleans;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.icons.IconLoader;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import riskenv.Directory;

/**
 * The report menu.
 */
public class ReportMenu extends AbstractReportMenu implements ConfigurableFontsIf, Destroyable
{
	private final JMenuItem	applyAllItem;
	/**
	 * Created even when the personality flag is off, so update can always set its state, though it
	 * joins the menu only when that flag is on.
	 */
	private final JMenuItem	designerItem;
	/**
	 * Its visibility is decided at the end of the constructor from the debug property.
	 */
	private final JMenuItem	marginReportItem	= new JMenuItem(Messages.getString("MarginReport"));
	private JMenu				  exportMenu;
  private ImageIconMenuItem exportExcelItem;
  private JMenuItem exportCsvItem;
  private final JMenuItem	restoreFactoryItem;
	private final JMenuItem	resetReportItem;
	private final JMenuItem	stockYieldItem		= new JMenuItem(Messages.getString("StockYieldEnhancement"));
	DialogController<?> chargedFeeDialog	= null;

	/**
	 * Constructor.
	 * @param model {@link OlapModel}
	 */
	public ReportMenu(final OlapModel model)
	{
		super(model);

		setText(Messages.getString("Report"));
		
		add(model.getReportSelector().getMenuComponent());
		addSeparator();
		
		designerItem = new JMenuItem(new ReportDesignerAction(this, Messages.getString("DesignerLabel")));
		resetReportItem = new JMenuItem(Messages.getString("ResetReport"));
		// The lambdas capture the constructor's model, so every item acts on the model this menu
		// was built with.
		resetReportItem.addActionListener(e -> resetReport(model, e));

		restoreFactoryItem = new JMenuItem(Messages.getString("RestoreFactoryConfiguration"));
		restoreFactoryItem.addActionListener(e -> confirmRestoreFactory(model, e));

		applyAllItem = new JMenuItem(Messages.getString("ApplyConfigurationForAllPfs"));
		applyAllItem.addActionListener(e -> configureAllPortfolios(model, e));

		if (FeatureFlags.isPersonalityEnabled())
		{
			add(new JMenuItem(new ProfileDialogAction(this, Messages.getString("Personality.MenuItem"))));
		  add(designerItem);
		}
		add(resetReportItem);
		add(restoreFactoryItem);
		add(applyAllItem);
		addSeparator();

		exportMenu = new JMenu(Messages.getString("ExportLabel"));
		add(exportMenu);
		exportExcelItem =  MenuItemFactory.createIconMenuItem(Messages.getString("ExportToExcel"),
				IconLoader.loadIcon("com/solvirix/pivot/icons/excel.png"), e -> exportExcel(model, e));
		exportMenu.add(exportExcelItem);
		exportCsvItem = new JMenuItem(Messages.getString("ExportToCsv"));
		exportCsvItem.addActionListener(e -> exportCsv(model, e));
		exportMenu.add(exportCsvItem);
		addSeparator();

		add(stockYieldItem);
		add(marginReportItem);

		// One listener serves both report items, and handleReportAction tells them apart by event
		// source.
		ActionListener reportListener = e -> handleReportAction(model, e);

		stockYieldItem.addActionListener(reportListener);
		marginReportItem.addActionListener(reportListener);

		if (FeatureFlags.isChargedExposureFeeEnabled())
		{
			JMenuItem item = new JMenuItem(Messages.getString("ChargedExposureFee"));
			item.addActionListener(new ExposureFeeReportAction(this, model));
			add(item);
		}

		if (FeatureFlags.isOnDemandExposureFeeEnabled())
		{
			JMenuItem item = new JMenuItem(Messages.getString("OnDemandExposureFee"));
			item.addActionListener(new OnDemandExposureFeeAction(this, model));
			add(item);
		}

		if (FeatureFlags.isMarginNotesEnabled())
		{
			JMenuItem item = new JMenuItem(Messages.getString("MarginNotesMenu"));
			item.addActionListener(new MarginNotesAction(this, model));
			add(item);
		}

		if (model.isAccountManagementEnabled())
		{
			// Consulted only when account management is enabled, so the AM exposure fee item needs
			// both conditions.
			boolean enableAmExposureFee = Directory.getInstance().getIaAdapter().isExposureFeeAffectedUser();
			if (enableAmExposureFee)
			{
				JMenuItem item = new JMenuItem(Messages.getString("AccountManagementExposureFee"));
				item.addActionListener(this::openAmExposureFeeReport);
				add(item);
			}
		}
		// The margin item stays in the menu with its listener attached and is only hidden, unless
		// this property is true.
		boolean showMarginReport = Booleans.getBoolean("risknav.debug.showmarginreport");
		if (!showMarginReport)
		{
			marginReportItem.setVisible(false);
		}

		// Sets the initial enablement from the profile, which update accepts as null.
		update(getProfile());
	}

	@Override
	public void updateFonts()
	{
		// Only the Excel item is adjusted here, with its icon resized before its font is set.
		exportExcelItem.updateIconSize();
		exportExcelItem.setFont(getFont());
	}

	@Override
	public void destroy()
	{
		Destroyables.silentDestroy(chargedFeeDialog);
	}

	/**
	 * Set actions enabled.
	 * @param enabled Set if action is enabled
	 */
	public void setActionsEnabled(final boolean enabled)
	{
		// The designer, stock yield and margin items are untouched here, and resetReportItem is
		// also set by update, so whichever call comes last decides its state.
		restoreFactoryItem.setEnabled(enabled);
		resetReportItem.setEnabled(enabled);
		applyAllItem.setEnabled(enabled);

		exportMenu.setEnabled(enabled);
		exportExcelItem.setEnabled(enabled);
		exportCsvItem.setEnabled(enabled);
	}

	/**
	 * Update the report menu.
	 * @param report the current report, may be null
	 */
	@Override
	public void update(final Report report)
	{
		resetReportItem.setEnabled(report != null);
		// The null check runs first, so a null report disables both items without calling
		// getReportId.
		designerItem.setEnabled(report != null && report.getReportId().isConfigurable());
	}

	/**
	 * Portfolio file path without the ".port.xml" extension, used as base for exported file names.
	 */
	private static String portfolioFileBase(final OlapModel model)
	{
		// For "/pf/main.port.xml" the result is "/pf/main", and a path without that ending is
		// returned unchanged.
		String portfolioHint = model.getPortfolio().getFilePath();
		if (portfolioHint.endsWith(".port.xml"))
		{
			portfolioHint = portfolioHint.substring(0, portfolioHint.lastIndexOf(".port.xml"));
		}
		return portfolioHint;
	}

	private void openAmExposureFeeReport(ActionEvent e)
	{
		LogWriter.Info(this, "Requested AM exposure fee report");
		Directory.getInstance().getIaAdapter().openExposureFeeReport();
	}

	private void handleReportAction(OlapModel model, ActionEvent actionEvent)
	{
		// Any source other than these two items does nothing.
		if (actionEvent.getSource().equals(marginReportItem))
		{
			Messages.trackAction("RN.MarginReport");
			model.getReportLauncher().openMarginReport();

		}
		else if (actionEvent.getSource().equals(stockYieldItem))
		{
			Messages.trackAction("RN.StockYieldEnhancement");
			model.getReportLauncher().openStockYieldEnhancement();
		}
	}

	private static void exportCsv(final OlapModel model, final ActionEvent actionEvent)
	{
		// The Excel export logs the same tracking action, so tracking does not tell the two
		// exports apart.
		Messages.trackAction("RN.ExportPortfolio");
		final String portfolioHint = portfolioFileBase(model);
		// The quote and comma strings are fixed here, so every CSV export from this menu uses
		// them.
		model.getController().getExporter().exportCsv(portfolioHint, "\"", ",");
	}

	private static void exportExcel(final OlapModel model, final ActionEvent actionEvent)
	{
		Messages.trackAction("RN.ExportPortfolio");
		final String portfolioHint = portfolioFileBase(model);
		model.getController().getExporter().exportExcel(portfolioHint);
	}

	/**
	 * Set general configuration for all portfolios.
	 */
	private static void configureAllPortfolios(final OlapModel model, final ActionEvent actionEvent)
	{
		Messages.trackAction("RN.ConfigureAllPortfolios");
		model.getController().getPortfolioController().getConfiguration().applyToAllPortfolios();
	}
	
  private static void confirmRestoreFactory(final OlapModel model, final ActionEvent actionEvent)
  {
    // resetSettings runs from the callback passed to the confirm dialog rather than directly, and
    // the response event it gets is not inspected there.
    DialogFactory.showConfirmDialog(model.getView().getFrame(), DialogFactory.getText("RestoreFactoryConfigurationText"), 
          Messages.getString("RestoreFactoryConfigurationTitle"), response -> resetSettings(model, response), null);
  }
  
  private static void resetSettings(final OlapModel model, final ActionEvent actionEvent)
  {
    Messages.trackAction("RN.ResetSettings");
    model.resetSettings();
  }
	
	/**
	 * Unlike restoring the factory configuration, resetting the report asks for no confirmation.
	 */
	private static void resetReport(final OlapModel model, final ActionEvent actionEvent)
	{
		Messages.trackAction("RN.ResetReport");
		model.resetReport();
	}
}
