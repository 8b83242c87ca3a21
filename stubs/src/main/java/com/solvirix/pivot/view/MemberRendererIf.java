/* Stand-in for the pivot-grid library (com.solvirix.pivot): MemberRendererIf, how the grid writes a member in a header cell. */
package com.solvirix.pivot.view;

import java.awt.FontMetrics;

import com.solvirix.pivot.olap.MyMember;

public interface MemberRendererIf {

	String renderMemberText(MyMember member);

	String renderMemberTextWithoutHtml(MyMember member);

	String renderMemberCaption(MyMember member);

	String renderClippedMemberText(MyMember member, FontMetrics metrics, int width);

	String getToolTip(MyMember member);
}
