package com.solvirix.riskNav.ondemand;

/**
 * Generic interface used by RiskNav when callbacks are necessary in order to properly coordinate request and responses.
 *
 * @param <Params> the class of the object containing the data used to run the report
 * @param <Report> the class used to contain the output
 */
public interface ReportCallback<Params, Report>
{
   /**
    * Reports completion of the job, optionally reporting errors.
    * @param aParams the params originally used to run the job
    * @param aReport a report describing the errors (or nothing if there was no error).
    */
   void reportResult(Params aParams, Report aReport);

   /**
    * Reports that the portfolio was rejected.
    * @param aParams the params originally used to run the job
    * @param aReport a message describing the rejection.
    */
   void reportRejection(Params aParams, String aReport);

   /**
    * A shared, mutable, public translator instance that implementers can reach through the
    * interface.
    */
   public static ErrorTranslator translator = new ErrorTranslator();

   /**
    * Compared for exact equality with the server message in ErrorTranslator.
    */
   static final String messageTooLong = "Input message too long";
   /**
    * Checked as a substring, so it can appear anywhere in the server message.
    */
   static final String rejectedPaperMarker = "[REJECTED PAPER]";
}
