/*
 * Matches files ending in pdf, using the base class's single-extension list, so the description
 * reads PDF (Portable Document Format) (*.pdf).
 */
package com.daltevex.util.file.filter;

public class PdfFileFilter extends AbstractFileFilter {

    public PdfFileFilter() {
    }

    public PdfFileFilter(final boolean acceptDirectories) {
        super(acceptDirectories);
    }

    @Override
    public String getDefaultExtension() {
        return "pdf";
    }

    @Override
    public String getName() {
        return "PDF (Portable Document Format)";
    }

    @Override
    public boolean equals(final Object object) {
        return object != null && getClass().equals(object.getClass());
    }

}
