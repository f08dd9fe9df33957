package com.zalsalin.cinemasetup;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;

/**
 * Helpers for laying out components with a GridBagLayout.
 */
public class GridBagUtilities {

    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);

    private GridBagUtilities() {
    }

    /**
     * Adds the component to the container with constraints built from the arguments.
     */
    public static void constrain(Component component, Container container,
                                 int gridx, int gridy, int gridwidth, int gridheight,
                                 int fill, int anchor, double weightx, double weighty) {
        constrain(component, container, gridx, gridy, gridwidth, gridheight,
                fill, anchor, weightx, weighty, NO_INSETS);
    }

    /**
     * Adds the component to the container with constraints built from the arguments.
     */
    public static void constrain(Component component, Container container,
                                 int gridx, int gridy, int gridwidth, int gridheight,
                                 int fill, int anchor, double weightx, double weighty,
                                 Insets insets) {
        container.add(component, new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
                weightx, weighty, anchor, fill, insets, 0, 0));
    }

    /**
     * Lays out one row per label and field: the label in column 0, the field in column 1.
     */
    public static void layoutFieldPanel(Container panel, List<Component> labels,
                                        List<Component> fields) {
        Insets insets = new Insets(2, 5, 2, 5);
        for (int row = 0; row < labels.size(); row++) {
            constrain(labels.get(row), panel, 0, row, 1, 1, GridBagConstraints.NONE,
                    GridBagConstraints.WEST, 0.0, 0.0, insets);
            constrain(fields.get(row), panel, 1, row, 1, 1, GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.WEST, 1.0, 0.0, insets);
        }
    }

    /**
     * @return a panel holding the components in one row
     */
    public static JPanel wrapHorizontally(Component[] components, int fill, int anchor,
                                          Insets insets) {
        JPanel panel = new JPanel(new GridBagLayout());
        for (int column = 0; column < components.length; column++) {
            constrain(components[column], panel, column, 0, 1, 1, fill, anchor,
                    1.0, 1.0, insets);
        }
        return panel;
    }
}
