package com.solvirix.riskNav.view;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for a {@link DecimalField}, meant to accept only numeric text issued with
 * the correct decimal separator.
 */
class NumericDocument extends PlainDocument
{
  private final StringBuilder       buffer = new StringBuilder();
  final DecimalField            outer;

  public NumericDocument(DecimalField outer, int maxInt, int maxFrac)
  {
    //use 1 for the max size of anything typed as less than 1
    this.outer = outer;
    // Both limits are floored at 1, so a limit of 0 or less still allows one digit (maxInt 0
    // becomes 1).
    DecimalField.setIntegerDigits(this.outer, maxInt > 1 ? maxInt : 1);
    DecimalField.setFractionDigits(this.outer, maxFrac > 1 ? maxFrac : 1);
  }


  /**
   * When text is inserted, the resulting string must be a valid decimal
   * number, using the outer's decimalSeparator.
   */
  @Override
  public void insertString(int one, String chunk, AttributeSet two) throws BadLocationException
  {
    // the idea is to deny any change that would not result in a valid number including
    // number, minus sign, separator.
    buffer.setLength(0);
    // The whole resulting text is built and checked before anything changes; each early return
    // rejects the insertion and leaves the document as it was.
    buffer.append(super.getText(0, super.getLength()));
    buffer.insert(one, chunk);

    boolean alreadyDecimalSeparator = false;
    for (int i = 0; i < buffer.length(); i++)
    {
      int c = buffer.charAt(i);
      // One character other than a digit, the separator or '-' rejects the whole chunk, so a
      // pasted "1,5" is refused when the separator is '.'.
      if ((c < '0' || c > '9') && c != DecimalField.decimalSeparatorOf(outer) && c != '-')
      {
	return;
      }
      if (DecimalField.decimalSeparatorOf(outer) == c)
      {
	if (alreadyDecimalSeparator)
	{
	  return;
	}
	alreadyDecimalSeparator = true;
      }
      else if (c == '-' && i > 0) //minus sign only at the start
      {
	return;
      }
    }

    // a separator without integer digits gets a leading zero
    if (buffer.charAt(0) == DecimalField.decimalSeparatorOf(outer))
    {
      buffer.insert(0, '0');
      // The chunk is lengthened as well so the caret lands after the added zero: typing the
      // separator into an empty field gives "0." with the caret at 2.
      chunk = "0" + chunk;
    }
    else if (buffer.length() > 1 && buffer.charAt(0) == '-' && buffer.charAt(1) == DecimalField.decimalSeparatorOf(outer))
    {
      buffer.insert(1, '0');
      chunk = "0" + chunk;
    }
    // the digit limits ignore the minus sign
    String interim = buffer.charAt(0) == '-' ? buffer.toString().substring(1) : buffer.toString();
    int separatorIndex = interim.indexOf(DecimalField.decimalSeparatorStringOf(outer));
    if (separatorIndex > -1)
    {
      // The separator's index equals the count of integer digits: "123.4" has 3.
      if (separatorIndex > DecimalField.integerDigitsOf(outer))
      {
	return;
      }
      if (interim.length() - separatorIndex - 1 > DecimalField.fractionDigitsOf(outer))
      {
	return;
      }
    }
    else if (interim.length() > DecimalField.integerDigitsOf(outer))
    {
      return;
    }

    // The whole content is replaced because the leading zero may sit before the insert offset.
    super.remove(0, super.getLength());
    super.insertString(0, buffer.toString(), two);
    outer.setCaretPosition(one + chunk.length());
  }

  @Override
  public void remove(int one, int two) throws BadLocationException
  {
    String match = super.getText(0, super.getLength());
    buffer.setLength(0);
    buffer.append(match);
    buffer.delete(one, one + two);
    //when the decimal separator is deleted, the fraction digits go with it
    int dec = match.indexOf(DecimalField.decimalSeparatorStringOf(outer));
    if (dec > 0)
    {
      int newDec = buffer.indexOf(DecimalField.decimalSeparatorStringOf(outer));
      if (newDec == -1)
      {
	// Deleting the separator also drops the fraction: removing "." from "12.34" leaves "12".
	one = one < dec ? one : dec;
	super.remove(one, match.length() - one);
	return;
      }
    }
    //a lone separator is not left behind
    if (DecimalField.decimalSeparatorStringOf(outer).equals(buffer.toString()))
    {
      super.remove(0, match.length());
      return;
    }
    super.remove(one, two);
  }
}
