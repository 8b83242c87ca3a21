package com.solvirix.riskNav.util;

/**
 * Exception that contains information on how to present user-appropriate messages.
 */
public class UserMessageException extends Exception
{
  /**
   * Each of the three fields may be null; the constructor stores whatever it is given.
   */
  private String m_title = null ;
  private String m_subject = null ;
  private String m_advice = null ;

  /**
   * Constructor.
   *
   * @param msg (String) the exception message.
   * @param title (String) the message title-bar text.
   * @param subject (String) a (short) subject heading for the blurb to display to user.
   * @param advice (String) advice the user can take to fix the problem.
   */
  public UserMessageException ( String msg, String title, String subject, String advice )
  {
    // The message goes to the superclass, so getMessage() returns it, while the three display
    // strings are kept separately.
    super( msg ) ;
    m_title = title ;
    m_subject = subject ;
    m_advice = advice ;
  }

  public String getTitle ()
  {
    return m_title ;
  }

  public String getSubject ()
  {
    return m_subject ;
  }

  public String getAdvice ()
  {
    return m_advice ;
  }
}
