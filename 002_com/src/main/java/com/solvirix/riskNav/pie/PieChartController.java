/*
 * Builds pie slices from the pivot table's rows and keeps pie and table selections in step. A
 * table-model change clears the pie state. For a Profile report with a portfolio and a conversion
 * map, it then reads size, delta-dollar and PnL cells from each eligible row, converts the last
 * two by the rate for the contract's currency, and hands the slices to the pie state with the
 * portfolio currency. Slice symbols and selection keys both come from rowKey, so selectKey and
 * valueChanged can map between slices and rows. setListening(true) subscribes to model and
 * selection events.
 */
package com.solvirix.riskNav.pie;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.model.AxisModelIf.MS;
import com.solvirix.pivot.model.AxisTableModel;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.MemberRendererIf;
import com.solvirix.pivot.view.PivotView;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Listens to changes to rebuild the model for the riskmonitor.
 */
public class PieChartController implements TableModelListener,
                                           PieSelectionListener,
                                           ListSelectionListener
{
    /**
     * Created in the constructor from the same model; its pie state receives the built slices and
     * the selected keys.
     */
    private PieChartPanel panel = null;
    private OlapModel model = null;
    
    /**
     * Create the PieChartController.
     * @param model the {@link OlapModel} to use.
     */
    public PieChartController(OlapModel model)
    {
        super();
        panel = new PieChartPanel(model);
        // Registers this controller so that a key picked in the pie reaches selectKey and selects
        // the matching table row.
        panel.getPieState().setSelectionListener(this);
        this.model = model;
    }
    
    /**
     * Get the panel for the riskmonitor.
     * @return the {@link PieChartPanel} for the riskmonitor.
     */
    public PieChartPanel getPanel()
    {
        return panel;
    }

    @Override
    public void tableChanged(TableModelEvent e)
    {
    	// Every pivot model change triggers a full rebuild, whatever the event type or row range.
    	rebuild();
    }

    private void rebuild()
    {
        // Clearing first means every early return below leaves the pie empty, so it never shows
        // slices from an earlier report or portfolio.
        panel.getPieState().clear();
        PivotTable table = model.getPivotTable();
        PivotModel pivotModel = table.getPivotModel();
        MemberRendererIf memberRenderer = pivotModel.getMemberRenderer(RiskNavConstants.contractsDimensionName);
        AxisTableModel axisModel = pivotModel.getAxisTableModel();
        ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
        Report report = model.getReport();
        // Only Profile reports produce slices; the cast in the buildSlices call relies on this
        // check.
        if (!( report instanceof Profile ))
        {
            return;
        }
        Portfolio portfolio = model.getPortfolio();
        if (portfolio == null)
        {
            return;
        }
        Map<Currency, Double> conversionMap = portfolio.getConversionMap();
        if (conversionMap == null)
        {
            // Without a conversion map no amount can be converted, so the pie stays cleared and
            // the gap is logged.
            LogWriter.Error(this, "Can't populate pie chart due to missing conversion map!");
            return;
        }
        Currency currency = portfolio.getCurrency();
        buildSlices(currency, conversionMap, pivotModel, memberRenderer, axisModel, slices,
                (Profile) report);
    }

    private void buildSlices(Currency currency, Map<Currency, Double> conversionMap,
            PivotModel pivotModel, MemberRendererIf memberRenderer, AxisTableModel axisModel,
            List<PieSlice> slices, Profile profile)
    {
        int contractIndex = pivotModel.getDimensionIndex(RiskNavConstants.contractsDimensionName);
        // The account and clearing dimensions are optional; an index of -1 means the dimension is
        // absent, and each row handles that case below.
        int accountIndex = pivotModel.getDimensionIndex("[Account]");
        int clearingIndex = pivotModel.getDimensionIndex("[Clearing]");
        boolean display = model.getPortfolio().getSettings().isDisplay();
        int sizeIndex = pivotModel.getMeasureIndex(RiskNavConstants
                .getAggregatedMeasure(profile.getGreekSettings().getGreek(), display));
        // If any of the three measures is missing, setPositions is never reached, so the pie keeps
        // the empty state left by rebuild.
        if (sizeIndex <= -1)
        {
            return;
        }
        int equityIndex = pivotModel.getMeasureIndex(RiskMeasure.DeltaDollars.getBasicOlapMeasure(display));
        if (equityIndex <= -1)
        {
            return;
        }
        int pnlIndex = pivotModel.getMeasureIndex(RiskMeasure.PnL.getBasicOlapMeasure(display));
        if (pnlIndex <= -1)
        {
            return;
        }
        // the last row is skipped unless the model includes it
        int rowCount = model.isLastRowIncluded() ? axisModel.getRowCount()
                : axisModel.getRowCount() - 1;
        for (int row = 0; row < rowCount; row++)
        {
            MyMember myMember = (MyMember) axisModel.getValueAt(row, contractIndex);
            AxisModelIf.MS contractSpecial = axisModel.getMemberState(row, contractIndex);
            // A missing account or clearing dimension counts as LEAF, so it never excludes a row.
            AxisModelIf.MS accountSpecial = accountIndex > -1 ? axisModel.getMemberState(row, accountIndex) : AxisModelIf.MS.LEAF;
            AxisModelIf.MS clearingSpecial = clearingIndex > -1 ? axisModel.getMemberState(row, clearingIndex) : AxisModelIf.MS.LEAF;
            // A row is used only when the contract, account and clearing states are each LEAF or
            // CLOSED; any other state excludes the row.
            if (!(contractSpecial != AxisModelIf.MS.LEAF && contractSpecial != AxisModelIf.MS.CLOSED)
                    && !(accountSpecial != AxisModelIf.MS.LEAF && accountSpecial != AxisModelIf.MS.CLOSED)
                    && !(clearingSpecial != AxisModelIf.MS.LEAF && clearingSpecial != AxisModelIf.MS.CLOSED))
            {
                // calculate the conversion rate
                double factor = exchangeRate(conversionMap, myMember);
                // generate caption from axis
                String caption = memberRenderer.renderMemberTextWithoutHtml(myMember);
                StringBuilder stringbuilder = new StringBuilder(caption);
                // A level-4 contract member gets its topmost ancestor's text appended; for
                // example, caption "X" with root "Y" becomes "X - Y".
                if (myMember.getLevel() == 4)
                {
                    stringbuilder.append(" - ");
                    stringbuilder.append(memberRenderer
                            .renderMemberTextWithoutHtml(rootMember(myMember)));
                }
                // With more than one axis column, the caption of each non-contract column is
                // appended, e.g. "X / A1 / C1". myMember is reused here, but factor was already
                // taken from the contract member.
                if (axisModel.getColumnCount() > 1)
                {
                    for (int col = 0; col < axisModel.getColumnCount(); col++)
                    {
                        if (col != contractIndex)
                        {
                            myMember = (MyMember) axisModel.getValueAt(row, col);
                            stringbuilder.append(" / ").append(myMember.getCaption());
                        }
                    }
                }
                // set symbol
                String symbol = rowKey(axisModel, row);
                // get cells for current row
                MyCell size = (MyCell) pivotModel.getValueAt(row, sizeIndex);
                MyCell aggregatedGreek = (MyCell) pivotModel.getValueAt(row, equityIndex);
                MyCell pnl = (MyCell) pivotModel.getValueAt(row, pnlIndex);
                caption = stringbuilder.toString();
                // A row lacking any of the three cells is logged and skipped; it is not added with
                // defaults.
                if (size == null || aggregatedGreek == null || pnl == null)
                {
                    LogWriter.Warn(this, "Missing measures!", caption, symbol, size,
                            aggregatedGreek, pnl);
                }
                else
                {
                    // get size measure
                    double sizeValue = size.getValue() == null ? 1.2345e-08 : ((Double) size
                            .getValue()).doubleValue();
                    // convert aggregated greeks and p/l to full currency
                    Double converted = new Double(
                            (aggregatedGreek.getValue() == null ? 1.2345e-08
                                    : ((Double) aggregatedGreek.getValue()).doubleValue())
                                    * factor);
                    // convert aggregated greeks and p/l to full currency
                    Double convertedPL = new Double((pnl.getValue() == null ? 1.2345e-08
                            : ((Double) pnl.getValue()).doubleValue())
                            * factor);
                    // Equity and PnL are multiplied by the contract's rate, while size stays
                    // unconverted, e.g. equity 500 at rate 1.1 becomes 550. A null cell value is
                    // replaced by the fixed constant 1.2345e-08 first.
                    slices.add(new PieSlice(symbol, caption, converted, convertedPL,
                            new Double(sizeValue)));
                }
            }
        }
        // Called once with the whole list, even when no row qualified, in which case the pie
        // receives an empty list.
        panel.getPieState().setPositions(currency, slices);
    }

    private double exchangeRate(Map<Currency, Double> conversionMap, MyMember myMember)
    {
        // NaN is returned when no contract is known for the member's symbol, and it then makes
        // that row's converted equity and PnL NaN.
        double rate = Double.NaN;
        ContractID symbol = MemberKeys.getSymbolId(myMember);
        TpsContract contract = Messages.getInstance().getContract(symbol);
        if (contract == null)
        {
            return rate;
        }
        // The rate is looked up in the portfolio's map by the contract's currency and passed
        // through Doubles.notNull.
        rate = Doubles.notNull(conversionMap.get(contract.getCurrency()));
        return rate;
    }

    /**
     * Set whether this controller listens to pivot model and selection changes.
     * @param val sets whether to listen to changes.
     */
    public void setListening(boolean val)
    {
        // With no model or no pivot table, nothing is registered or removed.
        PivotTable table = model == null ? null : model.getPivotTable();
        if ( table == null )
        {
            return;
        }
        PivotModel pivot = table.getPivotModel();
        if ( pivot != null )
        {
            if ( val )
            {
                // Subscribes to both the pivot model, which drives rebuilds, and the view's row
                // selection, which drives pie highlighting; the false branch removes both.
                pivot.addTableModelListener(this);
                table.getPivotView().getSelectionModel().addListSelectionListener(
                        this);
            }
            else
            {
                pivot.removeTableModelListener(this);
                table.getPivotView().getSelectionModel().removeListSelectionListener(
                        this);
            }
        }
    }

    @Override
    public void selectKey(String symbol)
    {
        // A null key does nothing, and the current table selection stays as it is.
        if (symbol != null)
        {
            PivotModel pivotModel = model.getPivotTable().getPivotModel();
            AxisTableModel axisModel = pivotModel.getAxisTableModel();
            // Scans every row, including the last row that buildSlices may skip, with the same key
            // format used for slice symbols; the first match wins.
            for (int row = 0; row < axisModel.getRowCount(); row++)
            {
                String key = rowKey(axisModel, row);
                if (symbol.equals(key))
                {
                    PivotView pivotView = model.getPivotTable().getPivotView();
                    // Replaces the table selection with this single row and scrolls its first cell
                    // into view; while listening, the resulting selection event returns through
                    // valueChanged.
                    pivotView.clearSelection();
                    pivotView.addRowSelectionInterval(row, row);
                    pivotView.scrollRectToVisible(pivotView.getCellRect(row, 0, true));
                    return;
                }
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Events fired while the selection is still adjusting are ignored, so only the final
        // selection reaches the pie.
        if (!e.getValueIsAdjusting())
        {
            int row = model.getPivotTable().getPivotView().getSelectedRow();
            // When no row is selected (-1), the pie's selection is left unchanged.
            if (row > -1)
            {
                String symbol = rowKey(model.getPivotTable().getPivotModel().getAxisTableModel(), row);
                // A row whose axis cells are all null gives an empty key, which is passed on as
                // null.
                if ((symbol != null) && (symbol.length() == 0))
                {
                    symbol = null;
                }
                panel.getPieState().setSelectedKey(symbol);
            }
        }
    }

    private String rowKey(AxisTableModel axisModel, int row)
    {
        StringBuilder symbol = new StringBuilder();
        // Joins the string form of each non-null axis cell with "@" and drops the trailing
        // separator; for example, cells "ES", null and "A1" give "ES@A1".
        for (int col2 = 0; col2 < axisModel.getColumnCount(); col2++)
        {
            Object obj = axisModel.getValueAt(row, col2);
            if (obj != null)
            {
                symbol.append(obj.toString()).append("@");
            }
        }
        if (symbol.length() > 0)
        {
            symbol.setLength(symbol.length() - 1);
        }
        return symbol.toString();
    }

    private static MyMember rootMember(MyMember member)
    {
        MyMember rootMember = member.getParent();
        // Climbs from the parent to the topmost ancestor; the member must have a parent, because
        // getParent is dereferenced before the loop.
        while (rootMember.hasParent())
        {
            rootMember = rootMember.getParent();
        }
        return rootMember;
    }
}
