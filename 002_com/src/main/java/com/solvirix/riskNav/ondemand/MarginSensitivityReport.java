package com.solvirix.riskNav.ondemand;

public class MarginSensitivityReport
{
	/** Enumeration types for the margin sensitivity tables */
	public enum PositionChangeDirection {
	  /** Increased */
	  Increased("inc"),
	  /** Decreased */
	  Decreased("dec"),
	  /** Stable */
	  Stable("sta");

	  /**
	   * Short form as the report sends it. parse compares it case-sensitively, so each constant's
	   * shorthand must stay unique among the three.
	   */
	  private String shorthand_;

	  private PositionChangeDirection(final String shorthand_) {
	    this.shorthand_ = shorthand_;
	  }

	  /**
	   * @param shorthandRep short form as sent in the report
	   * @return the matching direction or {@code null} if none matches
	   */
	  public static PositionChangeDirection parse(final String shorthandRep) {
	    // Linear scan over the three constants; a null shorthand never matches, since equals is called
	    // on the constant's own non-null shorthand.
	    for (final PositionChangeDirection positionChangeDirection : PositionChangeDirection.values()) {
	      if (positionChangeDirection.shorthand_.equals(shorthandRep)) {
	        return positionChangeDirection;
	      }
	    }
	    // Callers get null for unknown or mismatched-case input, so the resulting direction field can
	    // hold null.
	    return null;
	  }
	}
}
