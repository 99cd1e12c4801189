package com.daltevex.util.logging;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Central handling of the exceptions that the data layer catches: they are logged, and the caller is told whether
 * to rethrow.
 */
public class Logging {

    private static final Logging instance = new Logging();

    private static final Logger logger = Logger.getLogger("com.daltevex");

    private Logging() {
    }

    public static Logging getInstance() {
        return instance;
    }

    /**
     * Logs the throwable.
     *
     * @param throwable what was caught
     * @return true if the caller should rethrow it, false if it is handled
     */
    public boolean process(final Throwable throwable) {
        logger.log(Level.WARNING, String.valueOf(throwable.getMessage()), throwable);
        return false;
    }

    /**
     * Logs the throwable and, where a display exists, shows its message on the given component.
     *
     * @param parent    component the message is shown on, may be null
     * @param throwable what was caught
     * @return true if the caller should rethrow it, false if it is handled
     */
    public boolean process(final Component parent, final Throwable throwable) {
        final boolean rethrow = process(throwable);
        if (parent != null && !GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(parent, String.valueOf(throwable.getMessage()), "Error", JOptionPane.ERROR_MESSAGE);
        }
        return rethrow;
    }

}
