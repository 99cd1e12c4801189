package com.daltevex.util.file.filter;

/**
 * Accepts Rich Text Format files (*.rtf).
 */
public class RtfFileFilter extends AbstractFileFilter {

    /**
     * Returned without the leading dot, as in *.rtf.
     */
    @Override
    public String getDefaultExtension() {
        return "rtf";
    }

    @Override
    public String getName() {
        return "Rich Text Format";
    }

}
