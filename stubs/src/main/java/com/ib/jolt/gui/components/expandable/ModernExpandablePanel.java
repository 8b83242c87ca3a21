// Stand-in for the host's toolkit (com.ib.jolt): a panel with a header that shows or hides its content. Not the host's code.
package com.ib.jolt.gui.components.expandable;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.fonts.FontTypeIf;

public class ModernExpandablePanel<C extends JComponent> extends FontTypePanel {
    private final ModernExpandableLabel titleLabel;
    private final FontTypeIf headerStyle;
    private C content;
    private boolean expanded;

    public ModernExpandablePanel(FontTypeIf headerStyle, String title, C content, FontTypeIf panelStyle) {
        super(panelStyle, new BorderLayout());
        this.headerStyle = headerStyle;
        this.titleLabel = new ModernExpandableLabel(title);
        titleLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                toggleExpandedState();
            }
        });
        add(titleLabel, BorderLayout.NORTH);
        setContent(content);
        setExpanded(false);
    }

    public ModernExpandableLabel getTitleLabel() {
        return titleLabel;
    }

    public C getContent() {
        return content;
    }

    public void setContent(C content) {
        if (this.content != null) remove(this.content);
        this.content = content;
        if (content != null) {
            add(content, BorderLayout.CENTER);
            content.setVisible(expanded);
        }
        revalidate();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        titleLabel.setExpanded(expanded);
        if (content != null) content.setVisible(expanded);
        revalidate();
        repaint();
    }

    /** Opens a closed panel and closes an open one. */
    public void toggleExpandedState() {
        setExpanded(!expanded);
    }

    @Override
    public void updateFonts() {
        super.updateFonts();
        if (headerStyle != null) titleLabel.setFont(headerStyle.getFont());
    }
}
