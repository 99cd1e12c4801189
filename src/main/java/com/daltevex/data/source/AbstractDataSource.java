package com.daltevex.data.source;

import java.awt.Component;

import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Base of the data sources.
 */
public abstract class AbstractDataSource implements DataSource {

    /**
     * @return the data source this one was created from; itself unless it wraps another one
     */
    public DataSource getOriginalDataSource() {
        return this;
    }

    /**
     * The component that dialogs and progress monitors of this data source are placed on: the content pane of the
     * window the given component belongs to, or the component itself.
     *
     * @param component component given by the caller, may be null
     * @return the content pane, or null if there is no component
     */
    protected Component checkContentPane(final Component component) {
        if (component instanceof RootPaneContainer) {
            return ((RootPaneContainer) component).getContentPane();
        }
        if (component != null) {
            final JRootPane rootPane = SwingUtilities.getRootPane(component);
            if (rootPane != null) {
                return rootPane.getContentPane();
            }
        }
        return component;
    }

}
