package com.solvirix.riskNav.pie;

/**
 * A simple bean for the data of one pie slice.
 */
public class PieSlice implements Comparable<PieSlice>
{
    private final String symbol;
    private final String caption;
    private final Double equity;
    private final Double pnl;
    private final Double size;

    /**
     * Create a new PieSlice.
     * @param symbol the symbol of the contract (unique ID).
     * @param caption the caption of the contract (may be displayed).
     * @param equity the equity of the contract.
     * @param pnl the PNL of the contract.
     * @param size the size of the contract (aggregated value).
     */
    public PieSlice(String symbol, String caption, Double equity,
            Double pnl, Double size)
    {
        super();
        this.symbol = symbol;
        this.caption = caption;
        this.equity = equity;
        this.pnl = pnl;
        this.size = size;
    }

    /**
     * Get the caption of the {@link PieSlice} to display.
     * @return returns the caption.
     */
    public String getCaption()
    {
        return caption;
    }

    /**
     * Get the symbol for the {@link PieSlice}.
     * @return returns the symbol.
     */
    public String getSymbol()
    {
        return symbol;
    }

    /**
     * Get the equity.
     * @return returns the equity.
     */
    public Double getEquity()
    {
        return equity;
    }

    /**
     * Get the PNL.
     * @return returns the PNL.
     */
    public Double getPnl()
    {
        return pnl;
    }

    /**
     * Get the size of the slice.
     * @return returns the size.
     */
    public Double getSize()
    {
        return size;
    }

    @Override
    public int hashCode()
    {
        return symbol.hashCode();
    }

    /**
     * Orders by PnL, then equity, size, caption and symbol; all five fields must be non-null or
     * this throws.
     */
    @Override
    public int compareTo(PieSlice other)
    {   // compare by PNL
        int result = pnl.compareTo(other.pnl);
        if (result == 0)
        {   // compare by equity
            result = equity.compareTo(other.equity);
            if (result == 0)
            {   // compare by size
                result = size.compareTo(other.size);
                if (result == 0)
                {   // compare by caption
                    result = caption.compareTo(other.caption);
                    if (result == 0)
                    { // then compare by symbol
                        result = symbol.compareTo(other.symbol);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Equality is by the symbol's content, as is hashCode.
     */
    @Override
    public boolean equals(Object other)
    {   // only compare on objects
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof PieSlice))
        {
            return false;
        }
        PieSlice that = (PieSlice) other;
        return this.symbol.equals(that.symbol);
    }

    /**
     * Returns the sign of this equity value.
     * @return the {@link PfDataset.Sign} of this equity value.
     */
    public PfDataset.Sign equitySign()
    {
        // Unboxing throws when equity is null; NaN is neither below nor above zero, so it gives
        // NONE.
        if ( equity < 0d )
        {
            return PfDataset.Sign.MINUS;
        }
        else if ( equity > 0d )
        {
            return PfDataset.Sign.PLUS;
        }
        return PfDataset.Sign.NONE;
    }

    /**
     * Returns the sign of this PNL value.
     * @return the {@link PfDataset.Sign} of this PNL value.
     */
    public PfDataset.Sign pnlSign()
    {
        // Same rule as equitySign: null throws, NaN gives NONE.
        if ( pnl < 0d )
        {
            return PfDataset.Sign.MINUS;
        }
        else if ( pnl > 0d )
        {
            return PfDataset.Sign.PLUS;
        }
        return PfDataset.Sign.NONE;
    }

    @Override
    public String toString()
    {
        return "PieSliceBean: " + "[symbol: " + symbol + ", caption: "
                + caption + ", equity:" + equity + ", pnl: " + pnl + ", size: "
                + size + "]";
    }
}
