package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.util.RiskNavConstants;

import ji18n.RiskNavLanguage;

public class ErrorTranslator
{
   /**
    * Translates provided error messages from the server to a more user-friendly
    * message.
    *
    * @param aErrMsg message from the server.
    * @return an error message more suitable for user consumption.
    */
   public String translate(String aErrMsg)
   {
      // With null constants the raw server message, possibly null, is returned unchanged.
      RiskNavConstants[] cons = OnDemandQueryManager2.getConstants();
      String finalErr = aErrMsg;
      if (cons != null)
      {
         if (aErrMsg != null && aErrMsg.contains(ReportCallback.rejectedPaperMarker))
         {
            return RiskNavLanguage.getInstance().getString("RiskNav.OdmError.RejectedLargePaperPortfolio");
         }
         if (ReportCallback.messageTooLong.equals(aErrMsg))
         {
            return RiskNavLanguage.getInstance().getString("RiskNav.OdmError.PortfolioTooLarge");
         }
         // Messages that already start with the "RiskNav.OdmError" prefix are treated as language
         // keys and looked up directly.
         if (aErrMsg != null && aErrMsg.startsWith("RiskNav.OdmError"))
         {
            return RiskNavLanguage.getInstance().getString(aErrMsg);
         }
         // Any other message, including null, is replaced with the generic unknown-reason text.
         finalErr = RiskNavLanguage.getInstance().getString("RiskNav.OdmError.UnknownReason");
      }

      return finalErr;
   }
}
