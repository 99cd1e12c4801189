/*
 * Holds three shared ApplicationModel constants, each an anonymous instance whose only behavior is
 * returning its name from toString; the private constructor keeps the class from being
 * instantiated.
 */
package com.daltevex.application;

/**
 * The applications that data sources build documents for.
 */
public final class ApplicationModelFactory {

    public static final ApplicationModel PROFILEPLOT_V1 = create("ProfilePlot 1");
    public static final ApplicationModel TREEMAP_V2 = create("TreeMap 2");
    public static final ApplicationModel TREEMAP_V3 = create("TreeMap 3");

    private ApplicationModelFactory() {
    }

    /**
     * No equals is overridden, so two models compare equal only when they are the same constant.
     */
    private static ApplicationModel create(final String name) {
        return new ApplicationModel() {
            @Override
            public String toString() {
                return name;
            }
        };
    }

}
