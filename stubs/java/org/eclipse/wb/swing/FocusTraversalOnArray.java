/*
 * Stand-in for the GUI designer's runtime class of the same name, which no package registry
 * serves: a focus traversal policy that moves through the given components in array order,
 * wrapping at both ends and passing over those that cannot take the focus.
 */
package org.eclipse.wb.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

public class FocusTraversalOnArray extends FocusTraversalPolicy {

    private final Component[] components;

    public FocusTraversalOnArray(Component[] components) {
        this.components = components;
    }

    private Component step(Component from, int direction) {
        int index = direction > 0 ? -1 : components.length;
        for (int i = 0; i < components.length; i++) {
            if (components[i] == from) {
                index = i;
            }
        }
        for (int tries = 0; tries < components.length; tries++) {
            index = Math.floorMod(index + direction, components.length);
            Component candidate = components[index];
            if (candidate.isVisible() && candidate.isEnabled() && candidate.isFocusable()) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public Component getComponentAfter(Container container, Component component) {
        return step(component, 1);
    }

    @Override
    public Component getComponentBefore(Container container, Component component) {
        return step(component, -1);
    }

    @Override
    public Component getFirstComponent(Container container) {
        return step(null, 1);
    }

    @Override
    public Component getLastComponent(Container container) {
        return step(null, -1);
    }

    @Override
    public Component getDefaultComponent(Container container) {
        return getFirstComponent(container);
    }
}
