/*
 * Base class for file filters that match by extension, usable both as a Swing chooser filter and
 * as a java.io.FileFilter. Subclasses supply a default extension and a name, and may override
 * getExtensions to match several. Each accept overload takes the suffix from FileHelper and
 * compares it case-insensitively with every extension. buildDescription turns the same extension
 * list into the text the chooser shows.
 */
package com.daltevex.util.file.filter;

import com.daltevex.util.file.FileHelper;

import java.io.File;
import java.net.URL;

import javax.swing.filechooser.FileFilter;

/**
 * Abstract file filter
 */
public abstract class AbstractFileFilter extends FileFilter implements java.io.FileFilter {

    /**
     * Only the File overload looks at this flag; the URL and String overloads never treat a path
     * as a directory.
     */
    private boolean acceptDirectories = true;

    public AbstractFileFilter() {
    }

    public AbstractFileFilter(final boolean acceptDirectories) {
        this.acceptDirectories = acceptDirectories;
    }

    /**
     * A directory passes without a suffix check when the flag is on. Otherwise a suffix of PDF
     * matches the extension pdf. A null suffix or a null extension never matches, and null input
     * returns false.
     */
    @Override
    public boolean accept(final File f) {
        if (f != null) {
            boolean b = f.isDirectory() && acceptDirectories;

            if (!b) {
                String suffix = FileHelper.getSuffix(f);

                for (String extension : getExtensions()) {
                    if (suffix != null && extension != null) {
                        b = suffix.compareToIgnoreCase(extension) == 0;
                        if (b) {
                            return true;
                        }
                    }
                }
            }

            return b;
        } else {
            return false;
        }
    }

    /**
     * Uses URL.getFile, which includes any query string, so that text is part of what the suffix
     * is taken from.
     */
    public boolean accept(final URL url) {
        if (url != null) {
            String suffix = FileHelper.getSuffix(url.getFile());
            boolean b = false;

            for (String extension : getExtensions()) {
                if (suffix != null && extension != null) {
                    b = suffix.compareToIgnoreCase(extension) == 0;
                    if (b) {
                        return true;
                    }
                }
            }

            return b;
        } else {
            return false;
        }
    }

    public boolean accept(final String fileName) {
        if (fileName != null) {
            String suffix = FileHelper.getSuffix(fileName);
            boolean b = false;

            for (String extension : getExtensions()) {
                if (suffix != null && extension != null) {
                    b = suffix.compareToIgnoreCase(extension) == 0;
                    if (b) {
                        return true;
                    }
                }
            }

            return b;
        } else {
            return false;
        }
    }

    public abstract String getDefaultExtension();

    /**
     * By default the list holds just the default extension, so subclasses with one extension only
     * need getDefaultExtension.
     */
    public String[] getExtensions() {
        return new String[]{getDefaultExtension()};
    }

    public abstract String getName();

    @Override
    public String getDescription() {
        return buildDescription(getName());
    }

    /**
     * For the name Java Archive and the extensions jar and war this yields Java Archive
     * (*.jar;*.war). A null description throws from the StringBuffer constructor.
     */
    public String buildDescription(String description) {
        final StringBuffer buffer = new StringBuffer(description);

        buffer.append(" (");

        boolean first = true;

        for (String extension : getExtensions()) {
            if (!first) {
                buffer.append(";");
            }
            buffer.append("*.");
            buffer.append(extension);
            first = false;
        }

        buffer.append(")");

        return buffer.toString();
    }

    /**
     * Any two instances of the same class are equal, whatever their acceptDirectories setting.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

}
