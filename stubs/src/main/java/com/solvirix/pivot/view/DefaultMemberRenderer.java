/* Stand-in for the pivot-grid library (com.solvirix.pivot): DefaultMemberRenderer, writes a member by its caption. */
package com.solvirix.pivot.view;

import java.awt.FontMetrics;

import com.solvirix.pivot.olap.MyMember;

public class DefaultMemberRenderer implements MemberRendererIf {

	/** What the renderer was made for (the schema or data source of its grid); a subclass drops it when released. */
	protected Object renderContext;

	public DefaultMemberRenderer(Object renderContext) {
		this.renderContext = renderContext;
	}

	@Override
	public String renderMemberText(MyMember member) {
		return member == null ? "" : member.getCaption();
	}

	@Override
	public String renderMemberTextWithoutHtml(MyMember member) {
		return renderMemberText(member).replaceAll("<[^>]*>", "");
	}

	@Override
	public String renderMemberCaption(MyMember member) {
		return member == null ? "" : member.getCaption();
	}

	public String renderMemberCaption(MyMember member, boolean decorate) {
		return renderMemberCaption(member);
	}

	/** The text cut with "..." to fit the width. */
	@Override
	public String renderClippedMemberText(MyMember member, FontMetrics metrics, int width) {
		String s = renderMemberTextWithoutHtml(member);
		if (metrics == null || metrics.stringWidth(s) <= width) {
			return s;
		}
		int n = s.length();
		while (n > 0 && metrics.stringWidth(s.substring(0, n) + "...") > width) {
			n--;
		}
		return s.substring(0, n) + "...";
	}

	@Override
	public String getToolTip(MyMember member) {
		return null;
	}
}
