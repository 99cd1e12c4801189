package com.daltevex.util.file.filter;

/**
 * Accepts Lipper fund data archives (*.zip), which DataSourceFactory reopens by type only.
 */
public class LipperFileFilter extends AbstractFileFilter {

    @Override
    public String getDefaultExtension() {
        return "zip";
    }

    @Override
    public String getName() {
        return "Lipper Fund Data";
    }

}
