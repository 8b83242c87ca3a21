// Stand-in for the host's risk feed API: riskfeed.api.PositionSizeIf, anything that holds a position size.
package riskfeed.api;

import java.math.BigDecimal;

public interface PositionSizeIf {

	BigDecimal getPositionSize();
}
