/*
 * Nests the kinds of change to an OSA scenario: its inputs, then its subscription and custom
 * scenario states.
 */
package com.solvirix.riskNav.model;

public class OsaManager
{
  /**
   * Kinds of changes to an OSA scenario.
   */
  public enum OsaChangeEvent
  {
    ModelDate,
    PfEditorRestriction,
    PfCompactRestriction,
    UnderlyingPrice,
    ExercisePrice,
    OptionVolatility,
    Subscribed,
    Unsubscribed,
    Resubscribed,
    Resolved,
    Reseted,
    CustomScenarioOpened,
    CustomScenarioClosed,
   }
}
