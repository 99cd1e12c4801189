package com.daltevex.application;

/**
 * Version of four numbers (major, minor, micro, build); missing numbers are 0.
 */
public class SimpleVersionModel implements VersionModel {

    private final int[] numbers = new int[4];

    /**
     * @param version dotted version, e.g. "3.3.2"; characters other than digits separate the numbers
     */
    public SimpleVersionModel(final String version) {
        final String[] parts = version.trim().split("\\D+");
        int index = 0;
        for (int i = 0; i < parts.length && index < numbers.length; i++) {
            if (parts[i].length() > 0) {
                numbers[index++] = Integer.parseInt(parts[i]);
            }
        }
    }

    public SimpleVersionModel(final int major, final int minor, final int micro, final int build) {
        numbers[0] = major;
        numbers[1] = minor;
        numbers[2] = micro;
        numbers[3] = build;
    }

    @Override
    public String toString() {
        return numbers[0] + "." + numbers[1] + "." + numbers[2] + "." + numbers[3];
    }

}
