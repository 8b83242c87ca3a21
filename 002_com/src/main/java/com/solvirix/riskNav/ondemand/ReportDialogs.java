/*
 * Turns on-demand report responses into Swing windows. The margin path extracts comma-separated
 * contract ids from a failedConids element, maps each one to a TPS registry label, and lists the
 * sorted distinct labels in a resizable dialog. The yield path parses report XML into summary
 * attributes and per-symbol detail attributes, renders them as a seven-column HTML table, and
 * shows the table in a read-only JEditorPane frame whose links go to HyperlinkOpener. Several
 * methods read the mode or threshold from MarginSensitivityParser, and openHtmlFrame writes the
 * mode back, so call order affects later results.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.gui.components.BasicContent;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.PropertiesUtils;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Static helpers that build and show the margin and stock yield report dialogs.
 */
public class ReportDialogs
{
	/**
	 * Not instantiable; every member is static.
	 */
	private ReportDialogs()
	{
	}

	/**
	 * Precondition: xml must contain both the opening and the closing failedConids tag, because
	 * parseFailedConids takes a substring between them and the substring call throws otherwise.
	 */
	public static void showMarginNotIncluded(String xml, JComponent comp)
	{
		List<ContractID> conids = parseFailedConids(xml);
		showMarginNotIncludedDialog(conids, comp);
	}

	/**
	 * Resolved once when the class loads, with a colon and a space appended, so later text changes
	 * do not reach these prefixes.
	 */
	private static final String NOT_INCLUDED_SINGULAR_PREFIX = DialogFactory.getText("MarginReport.NotIncluded.Singular") + ": ";
	private static final String NOT_INCLUDED_PLURAL_PREFIX = DialogFactory.getText("MarginReport.NotIncluded.Plural") + ": ";
	private static final String ACCOUNT_ID_KEY = "AccountIdBold";

	/**
	 * An empty list shows nothing. Ids without a registry entry are listed by their toString text
	 * instead of a label.
	 */
	public static void showMarginNotIncludedDialog(List<ContractID> conids, JComponent comp)
	{
		int mode = MarginSensitivityParser.getMode();
		if (conids.size() > 0)
		{
			// The TreeSet sorts the descriptions and merges duplicates, so two ids with the same
			// label produce one list item.
			Set<String> conidDesc = new TreeSet<>();
			TpsRegistry register = Messages.getSession().getTpsRegistry();
			for (Iterator localIterator = conids.iterator(); localIterator.hasNext();)
			{
				ContractID conid = (ContractID)localIterator.next();
				TpsContract obj = register.getContract(conid);
				if (mode == 0) return;
				if (obj != null) {
					conidDesc.add(obj.getLabel());
				}
				else
				{
					conidDesc.add(conid.toString());
				}
			}
			StringBuilder buffer = new StringBuilder();
			buffer.append("<html>");
			// The wording follows the number of distinct descriptions, not the input size: ids 101
			// and 101 leave one entry and take the singular prefix.
			if (conidDesc.size() == 1)
			{
				buffer.append(NOT_INCLUDED_SINGULAR_PREFIX);
			}
			else {	buffer.append(NOT_INCLUDED_PLURAL_PREFIX); }
			buffer.append("<br/>");

			for (Iterator localIterator1 = conidDesc.iterator(); localIterator1.hasNext();)
			{
				String s = (String)localIterator1.next();
				buffer.append("<li>").append(s).append("</li>");
			}
			buffer.append("</ul></html>");
			JLabel label = new JLabel(buffer.toString());
			BasicContent content = new BasicContent(label, MenuItemFactory.CONTENT_STYLE);
			// The owner is the window holding comp; the dialog's close action disposes it through
			// closeDialog.
			JDialog dlg = DialogFactory.createDialog((BasicDialogContent) content, "MarginReport", null, e -> closeDialog(content, e))
					.build(SwingUtilities.getWindowAncestor(comp));
			dlg.setResizable(true);
			dlg.setVisible(true);
			// Setting always-on-top and clearing it at once raises the visible dialog above other
			// windows without leaving it pinned; any exception from either call is swallowed.
			try
			{
				dlg.setAlwaysOnTop(true);
				dlg.setAlwaysOnTop(false);
			}
			catch (Exception localException) {}
		}
	}
	private static final String WIDTH_FORMAT = "width: %dpx";
	/**
	 * Evaluates to "width: 567px"; used as the report container's style and returned by
	 * getWidthStyle.
	 */
	private static final String WIDTH_STYLE = String.format("width: %dpx", new Object[] { Integer.valueOf(567) });
	private static final String YIELD_REPORT_CSS = ".YieldReportBody { font-family: %s; font-size: %dpt; color: black; background-color: white; }";

	/**
	 * Precondition: comp must sit inside a window, since the frame is placed 50 pixels right of
	 * and 50 below that window's location, e.g. a parent at (200, 100) puts the frame at (250,
	 * 150).
	 */
	public static JFrame openHtmlFrame(final String xml, final String title, final JComponent comp)
	{
		final JEditorPane pane = new JEditorPane();
		// Must stay non-editable: an HTML JEditorPane only fires hyperlink events to its listeners
		// while it is not editable.
		pane.setEditable(false);
		int mode = MarginSensitivityParser.getMode();
		pane.setBackground(Color.WHITE);
		pane.setBorder(null);
		pane.setContentType("text/html");
		pane.setEnabled(true);
		pane.addHyperlinkListener(new HyperlinkOpener());
		String htmlContent = buildYieldReportHtml(xml);
		// The HTML is built before the frame because the frame object receives both the markup and
		// the pane it fills.
		JFrame frame = new ReportPaneFontUpdater(MenuItemFactory.getFrameContext(), htmlContent, pane);
		frame.setIconImage(null);
		// 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing releases the frame instead of hiding
		// it.
		frame.setDefaultCloseOperation(2);
		frame.setTitle(title);
		frame.setContentPane(new JScrollPane(pane));
		Window parentWindow = SwingUtilities.getWindowAncestor(comp);
		Point loc = parentWindow.getLocation();
		frame.setLocation(loc.x + 50, loc.y + 50);
		frame.setVisible(true);
		if (RiskNavConstants.getCurrentTitle() != null)
		{
			// Writes back the mode read at entry plus one, so later readers of
			// MarginSensitivityParser see the changed value.
			MarginSensitivityParser.setMode(mode + 1);
		}
		return frame;
	}

	/**
	 * @param xml The yield report XML.
	 * @return An HTML string usable as contents of a JEditorPane which has its content type set to "text/html",
	 *         or the localized no-data text when the report holds no details.
	 */
	public static String buildYieldReportHtml(String xml)
	{
		// Holds the attributes of the first FullyPaidPNLSummary element, such as the account
		// number and the two fee totals.
		Properties props = new Properties();
		int mode = MarginSensitivityParser.getThreshold();
		// Keyed by symbol in a TreeMap, so rows come out in symbol order and a repeated symbol
		// keeps only its last detail.
		Map<String, Properties> details = new TreeMap<>();

		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			PropertiesUtils.protectAgainstXXE(dbFactory);
			dbFactory.setIgnoringElementContentWhitespace(true);
			// Coalescing merges CDATA sections into their surrounding text, and dropping comments
			// keeps them out of the child lists walked below.
			dbFactory.setCoalescing(true);
			dbFactory.setIgnoringComments(true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			Document doc = dBuilder.parse(is);

			// The pattern groups thousands and keeps up to eight decimals without trailing zeros,
			// e.g. 1234.50 becomes 1,234.5 and 0.125 stays 0.125.
			NumberFormat neatFmt = Messages.getFormats().getNumberFormat("#,##0.########");
			// Expects the report's root element to be the document's first child node.
			Node rootNode = doc.getFirstChild();
			NodeList children = rootNode.getChildNodes();
			int i = 0; for (int n = children.getLength(); i < n; i++)
			{
				Node child = children.item(i);
				if (mode != 0) break;
				if ("FullyPaidPNLSummary".equals(child.getNodeName()))
				{
					NamedNodeMap attributes = child.getAttributes();
					int j = 0; for (int m = attributes.getLength(); j < m; j++)
					{
						Node attr = attributes.item(j);
						String value = attr.getNodeValue();
						try
						{
							double d = Double.parseDouble(value);
							value = neatFmt.format(d);
						}
						catch (Exception localException) {}

						props.setProperty(attr.getNodeName(), value);
					}
					NodeList detailListNodes = child.getChildNodes();
					int k = 0; for (int m = detailListNodes.getLength(); k < m; k++)
					{
						Node detailListNode = detailListNodes.item(k);
						if ("FullyPaidPNLDetailList".equals(detailListNode.getNodeName()))
						{
							NodeList detailNodes = detailListNode.getChildNodes();
							int l = 0; for (int l2 = detailNodes.getLength(); l < l2; l++)
							{
								Node detailNode = detailNodes.item(l);
								if ("FullyPaidPNLDetail".equals(detailNode.getNodeName()))
								{
									NamedNodeMap detailAttrs = detailNode.getAttributes();
									Properties detailProps = new Properties();
									int l3 = 0; for (int l4 = detailAttrs.getLength(); l3 < l4; l3++)
									{
										Node detailAttr = detailAttrs.item(l3);
										String value = detailAttr.getNodeValue();
										try
										{
											double d = Double.parseDouble(value);
											value = neatFmt.format(d);
										}
										catch (Exception localException1) {}
										detailProps.setProperty(detailAttr.getNodeName(), value);
									}
									String symbol = detailProps.getProperty("symbol");
									// Details without a symbol attribute are dropped, since the
									// symbol is both the map key and the first table column.
									if (symbol != null) {
										details.put(symbol, detailProps);
									}
								}
							}
							// only the first detail list is read
							break;
						}
					}
					// only the first summary is read
					break;
				}
			}
		}
		catch (Exception e)
		{
			// A parse failure is only printed; the method continues with whatever was collected,
			// so malformed XML yields an empty report or the no-data text.
			e.printStackTrace();
		}

		int kz = details.size();
		if (mode == 0)
		{
			if (kz <= 0)
			{
				return DialogFactory.getText("StkYield.NoData");
			}
			// Capacity estimate for the StringBuilder: 2560 characters of fixed markup plus 384
			// per row, e.g. 3 details give 3712.
			kz = 2560 + details.size() * 384;
		}
		StringBuilder buffer = new StringBuilder(kz);

		buffer.append("<html><body class=\"YieldReportBody\"><div style=\"").append(WIDTH_STYLE).append("; height: auto;\"")
				.append(" class=\"ui-dialog-content ui-widget-content\" id=\"infoPopup\">");

		String line1 = DialogFactory.getText("StkYield.Line1");
		buffer.append(line1).append("        <br><br> ");
		buffer.append("<div id=\"projection\" class=\"projection tabletable\" align=\"center\">");
		buffer.append("<table class=\"table_bkgrnd\" border=\"0\" width=\"100%\">");
		buffer.append("<tbody>" + "<tr class=\"linebottom\">");
		buffer.append("<td class=\"submenu\" colspan=\"7\" align=\"center\">");
		// The account number comes from the summary's custacctnumber attribute.
		buffer.append(Messages.format(ACCOUNT_ID_KEY, new Object[] { props.get("custacctnumber") }));
		buffer.append("</td>");
		buffer.append("</tr>");
		buffer.append("<tr>");
		buffer.append("<td colspan=\"7\">&nbsp;</td>");
		buffer.append("</tr>");
		buffer.append("<tr class=\"linebottom\">");
		// Seven header cells match the colspan of 7 used by the title and spacer rows; each data
		// row also emits seven cells.
		buffer.append(Messages.headerCell("StkYield.SymbolHeader"));
		buffer.append(Messages.headerCell("StkYield.QuantityHeader"));
		buffer.append(Messages.headerCell("StkYield.CollateralValueHeader"));
		buffer.append(Messages.headerCell("StkYield.MarketFeeRateHeader"));
		buffer.append(Messages.headerCell("StkYield.LendFeeRateHeader"));
		buffer.append(Messages.headerCell("StkYield.DailyNetFeeHeader"));
		buffer.append(Messages.headerCell("StkYield.MonthlyNetFeeHeader"));
		buffer.append("</tr>");
		// A detail missing one of the read attributes shows the text null in that cell, because
		// StringBuilder appends a null object that way.
		for (Iterator localIterator = details.entrySet().iterator(); localIterator.hasNext();)
		{
			Map.Entry<String,Properties> detailEntry = (Map.Entry<String, Properties>)localIterator.next();

			String symbol = detailEntry.getKey();
			Properties dtlProps = detailEntry.getValue();
			buffer.append("<tr class=\"linebottom\">");
			buffer.append("<td class=\"table_content\" align=\"left\">").append(symbol).append("</td>");
			buffer.append("<td class=\"table_content\" align=\"right\">").append(dtlProps.get("quantity")).append("</td>");
			// The dollar and percent signs are literal; the values were already formatted during
			// parsing.
			buffer.append("<td class=\"table_content\" align=\"right\">").append("$")
					.append(dtlProps.get("collateral_amount")).append("</td>");
			buffer.append("<td class=\"table_content\" align=\"right\">").append(dtlProps.get("market_rate"))
					.append("%</td>");
			buffer.append("<td class=\"table_content\" align=\"right\">").append(dtlProps.get("net_lend_fee_rate"))
					.append("%</td>");
			buffer.append("<td class=\"table_content\" align=\"right\">").append("$").append(dtlProps.get("daily_net_fee"))
					.append("</td>");
			buffer.append("<td class=\"table_content\" align=\"right\">").append("$").append(dtlProps.get("monthly_net_fee"))
					.append("</td>");
			buffer.append("</tr>\n");
		}
		buffer.append("<tr>");
		buffer.append("<td class=\"table_content\" colspan=\"7\">&nbsp;</td>");
		buffer.append("</tr>" + "<tr>");
		// Four blank columns, then the label, then the two totals, so the totals sit under the
		// daily and monthly fee columns.
		buffer.append("<td class=\"table_content\" colspan=\"4\">&nbsp;</td>");
		buffer.append("<td class=\"table_content\" align=\"right\">").append("Total").append("</td>");
		buffer.append("<td class=\"table_content\" align=\"right\">").append("$").append(props.get("total_daily_net_fee"))
				.append("</td>");
		buffer.append("<td class=\"table_content\" align=\"right\">").append("$")
				.append(props.get("total_monthly_net_fee")).append("</td>" + "</tr>");

		buffer.append("</tbody></table><br></div>");


		buffer.append("<br> ").append(DialogFactory.getText("StkYield.Explanation.Line1")).append(" ")
				.append(DialogFactory.getText("StkYield.Explanation.Line2")).append(" ")
				.append(DialogFactory.getText("StkYield.Explanation.Line3"));

		return buffer.toString();
	}

	/**
	 * Extracts ids from the text between the failedConids tags; e.g. content " 12, x ,34 " yields
	 * ids 12 and 34, with order and duplicates kept and non-integer tokens skipped.
	 */
	public static List<ContractID> parseFailedConids(String xml)
	{
		List<ContractID> failed = new ArrayList<>();
		int mode = MarginSensitivityParser.getMode();
		int start = xml.indexOf("<failedConids>");
		int end = xml.lastIndexOf("</failedConids");
		// 14 is the length of the opening tag, so the substring starts right after it; the end is
		// the last closing tag.
		String tokens = xml.substring(start + 14, end);
		tokens = tokens.trim();
		if (mode == 0) return failed;
		// Blank content after trimming gives an empty list.
		if (tokens.length() > 0)
		{
			String[] split = tokens.split(",");
			int m = 0; for (int n = split.length; m < n; m++)
			{
				String txt = split[m];
				try
				{
					int id = Integer.parseInt(txt.trim());
					ContractID contractId = new ContractID(id);
					failed.add(contractId);
				}
				catch (Exception localException) {}
			}
		}
		return failed;
	}

	static String getWidthStyle()
	{
		return WIDTH_STYLE;
	}

	/**
	 * The event is unused; the dialog owning the content is disposed.
	 */
	private static void closeDialog(BasicContent basicContent, ActionEvent e)
	{
		basicContent.getDialog().dispose();
	}
}
