/*
 * Caption part that renders each match as its second capturing group, which Matcher returns as
 * null when that group did not participate.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class GroupTwoReplacer extends AbstractCaptionPart
{
  final MdxMeasureTemplates owner;


  GroupTwoReplacer(MdxMeasureTemplates owner, String placeHolder)
  {
    super(placeHolder);
    this.owner = owner;
  }


  @Override
  public String render(Matcher m, int poolDepth)
  {
    return m.group(2);
  }
}
