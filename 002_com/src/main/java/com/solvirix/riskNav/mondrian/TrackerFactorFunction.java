/*
 * Mondrian function that returns its second numeric argument as the tracker factor only when the
 * contract named by the first argument resolves to a non-derivative tracker trade, otherwise null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

import mondrian.olap.Evaluator;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class TrackerFactorFunction extends AbstractContractFunction {

  @Override
  public Object execute(Evaluator e, UserDefinedFunction.Argument[] args) {
    Double TrackerFactor = null;
    try {
      // Any exception while reading arguments or looking up the trade is caught and logged, and
      // the function then returns null instead of propagating the error.
      ContractID nid = UdfArgumentParser.contractIdArgument(e, args, 0);
      Object OTF = args[1].evaluateScalar(e);
      Double DTF = UdfArgumentParser.toDouble(OTF);
      TpsContract trade = getTrade(nid);
      // the tracker factor is only presented for non-derivative trackers
      if (trade != null && !trade.getAssetType().isDerivative() && trade.isTracker())
        TrackerFactor = DTF;
    } catch (Exception ex) {
      LogWriter.Error(this, new Object[] { "Can't present Tracker Factor! ", ex }); 
    }
    return TrackerFactor;
    
  }

  @Override
  public String getDescription() {

    return "Returns Tracker Factor";
  }

  @Override
  public String getName() {

    return "TrackerFactorFunc";
  }

  @Override
  public Type[] getParameterTypes() {
    // The contract id is read from index 0 and the tracker factor value from index 1.
    Type[] types = { new NumericType(), new NumericType() };
    return types;
  }

  @Override
  public Type getReturnType(Type[] paramTypes) {

    return new NumericType();
  }

}
