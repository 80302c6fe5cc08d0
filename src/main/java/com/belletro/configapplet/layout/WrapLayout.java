package com.belletro.configapplet.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * A FlowLayout whose rows wrap at the container's width, and whose preferred size grows in
 * height to hold the wrapped rows.
 */
@SuppressWarnings("serial")
public class WrapLayout extends FlowLayout {

    /** The preferred size last handed to the container's parent. */
    private Dimension lastPreferredSize;

    public WrapLayout() {
        super();
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        lastPreferredSize = layoutSize(target, true);
        return lastPreferredSize;
    }

    /**
     * The parent may ask for the preferred size before the container has its width. When the
     * rows wrap differently at the width given, the window is laid out again with the new size.
     */
    @Override
    public void layoutContainer(Container target) {
        super.layoutContainer(target);
        if (lastPreferredSize != null && !layoutSize(target, true).equals(lastPreferredSize)) {
            SwingUtilities.invokeLater(() -> {
                target.invalidate();
                Window window = SwingUtilities.getWindowAncestor(target);
                if (window != null) {
                    window.validate();
                }
            });
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int horizontalSpace = insets.left + insets.right + getHgap() * 2;
            // Before the container has a width, everything fits on one row.
            int maxWidth = target.getWidth() > 0 ? target.getWidth() - horizontalSpace : Integer.MAX_VALUE;
            Dimension size = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;
            for (Component component : target.getComponents()) {
                if (!component.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
                if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxWidth) {
                    addRow(size, rowWidth, rowHeight);
                    rowWidth = 0;
                    rowHeight = 0;
                }
                rowWidth += (rowWidth > 0 ? getHgap() : 0) + d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            addRow(size, rowWidth, rowHeight);
            size.width += horizontalSpace;
            size.height += insets.top + insets.bottom + getVgap() * 2;
            return size;
        }
    }

    private void addRow(Dimension size, int rowWidth, int rowHeight) {
        size.width = Math.max(size.width, rowWidth);
        if (size.height > 0) {
            size.height += getVgap();
        }
        size.height += rowHeight;
    }
}
