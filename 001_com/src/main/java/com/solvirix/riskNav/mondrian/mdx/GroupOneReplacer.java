/*
 * Caption part that renders each match as the text of its first capturing group, unchanged; the
 * pool depth plays no part.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class GroupOneReplacer extends AbstractCaptionPart
{
  final MdxMeasureTemplates owner;


  GroupOneReplacer(MdxMeasureTemplates owner, String placeHolder)
  {
    super(placeHolder);
    this.owner = owner;
  }


  @Override
  public String render(Matcher m, int poolDepth)
  {
    return m.group(1);
  }
}
