/*
 * Provides a Swing cell editor for the average-cost measure of contract cells in a risk pivot
 * grid. Editing is allowed only when the base check passes and the cell resolves to a non-cash
 * contract. The editor keeps the cell's current value in value and the number parsed from the
 * typed text in parsedValue. allowsEditing reports a change only when the two differ.
 * editVirtualPortfolio writes parsedValue to the portfolio as a cost basis, divided by the
 * contract price when a non-zero price is known.
 */
package com.solvirix.riskNav;

import com.ib.jolt.gui.components.RegexComponent;
import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.util.CellMapper;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.tps.TpsContract;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Messages;

import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;

public class CostBasisEditor extends ContractCellEditor<Double>
{
    /**
     * Text is always read from the field returned by wrapToRegexField, not from the editor passed
     * to the constructor.
     */
    private final JTextField textField;
    /**
     * Holds the value loaded by updateCell. It stays zero for empty, unparseable or non-positive
     * cell values.
     */
    private double value = 0.0;
    /**
     * Holds the typed number scaled by the format divider. It equals value when the text is blank
     * or fails to parse.
     */
    private double parsedValue = 0.0;

    // at most 16 characters: up to 15 digits, or up to 14 digits with up to 6 digits after the dot
    public static final Pattern numberPattern = Pattern.compile("(?=^.{0,16}$)^(\\d{0,15}|\\d{0,14}\\.\\d{0,6})$");

    public CostBasisEditor(JTextField cellEditor, RiskNavContext context)
    {
        super(cellEditor, context, RiskMeasure.AvgCost);

        textField = RegexComponent.wrapToRegexField(cellEditor, numberPattern);
        textField.setHorizontalAlignment(SwingConstants.TRAILING);
    }

    @Override
    public boolean canEditCell(int row, int col, CellMapper mapper)
    {
        // The asset-type lookups run only when the base check passes.
        boolean specialFilterEnabled = super.canEditCell(row, col, mapper);

        AssetType assetType = null;
        if(specialFilterEnabled)
        {
            // Asset type is resolved in a fixed order: the contracts dimension, then
            // Messages.getAssetType, then the description dimension.
            assetType = getAssetType(mapper, RiskNavConstants.CONTRACTS_DIMENSION);

            if(assetType == null)
            {
                assetType = Messages.getAssetType(mapper);
            }

            if(assetType == null)
            {
                assetType = getAssetType(mapper, Dimension.DESCRIPTION.getDimensionName());
            }
        }

        // A contract with no resolvable asset type, or a CASH contract, is not editable.
        return specialFilterEnabled && (assetType != null && assetType != AssetType.CASH);
    }

    /** Gets the asset type of the contract in the given dimension, or null if there is no valid contract. */
    private static AssetType getAssetType(CellMapper mapper, String dimensionName)
    {
        ContractID conId = Messages.getContractId(mapper, dimensionName);
        // Both a null id and INVALID_CONID count as having no contract.
        if (conId == null || ContractID.INVALID_CONID.equals(conId))
            return null;

        TpsContract contract = Messages.getInstance().getContracts().getContract(conId);
        return contract != null ? contract.getAssetType() : null;
    }

    @Override
    protected boolean allowsEditing()
    {
        // Starting from value means blank or unparseable text reports no change.
        parsedValue = value;
        try
        {
            String text = textField.getText();

            if (!Strings.isWhitespace(text))
            {
                double val = 0.0;
                // numberPattern accepts a lone ".", which parseDouble would reject, so it is
                // treated as zero.
                if (!".".equals(text))
                {
                    val = Double.parseDouble(text.trim());
                }

                // For example, text "12.5" with a divider of 100 would give 1250.
                parsedValue = val * RiskTraversalPolicy.getInstance().getModel().getFormats().getFormat(RiskMeasure.AvgCost).getDivider();
            }
        }
        catch (Exception e) { }

        // This is an exact double comparison, so re-entering the same number is not treated as an
        // edit.
        return parsedValue != value;
    }

    @Override
    protected void editVirtualPortfolio(VirtualPortfolioIf p, ComboKeyITF c, ContractID conId)
    {
        if(c.getId() == null)
        {
            Double price = Messages.getInstance().getContracts().getPrice(conId);

            // For example, parsedValue 50 with price 25 stores 2. A null or zero price stores
            // parsedValue unchanged.
            double cost = price == null || price == 0 ? parsedValue : parsedValue / price;
            p.editPositionCostBasis(conId.getConid(), cost);
        }
        else
        {
            // Only combo keys without an id are edited; any other key is logged and skipped.
            LogWriter.Warn(this, "Can't edit cost basis", c.getId(), conId, p.getName());
        }
    }

    @Override
    protected void updateCell(MyCell cell)
    {
        if(cell == null)
        {
            textField.setText("");
            value = 0.0;
        }
        else
        {
            // The reset keeps values that are neither Double nor String shown as an empty field.
            value = 0.0;
            Object v = cell.getValue();
            if(v instanceof Double)
            {
                setValue((Double)v);
            }
            else if(v instanceof String)
            {
                double parsed = 0;

                try
                {
                    String str = ((String)v).replace(",", "");
                    // Commas are stripped first, so "1,234.5" parses as 1234.5.
                    parsed = Double.parseDouble(str);
                    setValue(parsed);
                }
                catch(RuntimeException e)
                {
                    LogWriter.Debug(this, "Cannot parse input to double", v, e);
                }
            }

            // Only positive values are shown. String cells show their comma-free original text
            // rather than the parsed double.
            if (value > 0)
                textField.setText(v instanceof String ? ((String) v).replace(",", "") : String.valueOf(value));
            else
                textField.setText("");
        }
    }

    private void setValue(Double d)
    {
        // Any value at or below 1.2345e-08, including zero and negatives, is stored as zero.
        if (d == null || d.isNaN() || d.isInfinite() || d.equals(Double.MIN_VALUE) || d.equals(Double.MAX_VALUE) || d <= 1.2345e-08)
            value = 0d;
        else
            value = d;
    }

    @Override
    protected Double getValue()
    {
        return parsedValue;
    }

}
