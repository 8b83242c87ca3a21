// Stand-in for the host's price-scan aggregation library (psagg): psagg.PositionIf, one position that is aggregated.
package psagg;

import java.math.BigDecimal;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;

public interface PositionIf {

	ContractID getConid();

	/** The contract and the combo the position sits in; a plain position is its contract alone. */
	default ComboConID getComboConid() {
		return ComboConID.of(getConid());
	}

	Contract.AssetType getAssetType();

	BigDecimal getPositionSize();

	double getMultiplier();

	boolean hasValidPricescan();

	/** A position with a size other than zero. */
	default boolean isNonEmptyPosition() {
		BigDecimal size = getPositionSize();
		return size != null && size.signum() != 0;
	}

	default double getPositionSizeDouble() {
		BigDecimal size = getPositionSize();
		return size == null ? 0d : size.doubleValue();
	}
}
