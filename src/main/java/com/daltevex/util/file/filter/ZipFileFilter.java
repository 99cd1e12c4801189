/*
 * Fixed name and extension for plain Zip archives; LipperFileFilter returns the same zip extension
 * under another name.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts Zip archives (*.zip).
 */
public class ZipFileFilter extends AbstractFileFilter {

    @Override
    public String getDefaultExtension() {
        return "zip";
    }

    @Override
    public String getName() {
        return "Zip Archive";
    }

}
