/*
 * Provides static helpers for file-name suffixes, splitting paths into directory and name, and
 * copying streams. The String-based suffix and path methods treat both '/' and '\\' as separators,
 * while addSuffix(File, ...) checks only the platform separator. addSuffix falls back to the name
 * "Untitled" when given null.
 */
package com.daltevex.util.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper methods for files
 */
public class FileHelper {

    public static String getSuffix(final File file) {
        if (file != null) {
            // A null file yields null instead of throwing.
            return getSuffix(file.getPath());
        } else {
            return null;
        }
    }

    public static String getSuffix(final String path) {
        String suffix = null;

        final int lastIndexOf = path.lastIndexOf('.');

        // A dot counts only if it is not the first character, lies after the last separator and is
        // not the last character, so "dir/Data.CSV" gives "csv", while ".bashrc", "a.b/c" and
        // "file." give null.
        if (lastIndexOf > 0 && lastIndexOf > Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) && lastIndexOf < path.length() - 1) {
            suffix = path.substring(lastIndexOf + 1).toLowerCase();
        }

        return suffix;
    }

    public static boolean hasSuffix(final File file, final String suffix) {
        // The match is case-sensitive, unlike getSuffix, which lower-cases its result.
        return file.getAbsolutePath().endsWith("." + suffix);
    }

    public static File addSuffix(final File file, final String suffix) {
        final String path;

        if (file != null) {
            path = file.getAbsolutePath();
        } else {
            path = "Untitled";
        }

        // When the suffix is already present the same File object is returned.
        if (path.endsWith("." + suffix)) {
            return file;
        }

        int lastIndexOf = path.lastIndexOf(".");
        // An existing suffix is replaced, so "/tmp/a.txt" with "csv" becomes "/tmp/a.csv", and a
        // dot in a directory name is ignored because it lies before the last separator.
        if (lastIndexOf > 0 && lastIndexOf > path.lastIndexOf(File.separatorChar)) {
            String baseName = path.substring(0, lastIndexOf);
            return new File(baseName + "." + suffix);
        } else {
            return new File(path + "." + suffix);
        }
    }

    public static String addSuffix(final String fileName, final String suffix) {
        final String path;

        if (fileName != null) {
            path = fileName;
        } else {
            path = "Untitled";
        }

        if (path.endsWith("." + suffix)) {
            return path;
        }

        int lastIndexOf = path.lastIndexOf(".");
        // "notes.txt" with "md" gives "notes.md", and "dir.v2/notes" gives "dir.v2/notes.md".
        if (lastIndexOf > 0 && lastIndexOf > Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'))) {
            String baseName = path.substring(0, lastIndexOf);
            return baseName + "." + suffix;
        } else {
            return path + "." + suffix;
        }
    }

    public static String removeSuffix(final File file, final String suffix) {
        String name = file.getName();

        // Only the file's name is returned, without its directory, and the suffix is removed only
        // on a case-sensitive match.
        if (name.endsWith("." + suffix)) {
            return name.substring(0, name.lastIndexOf("."));
        } else {
            return name;
        }
    }

    public static String removeSuffix(final File file) {
        return removeSuffix(file.getName());
    }

    public static String removeSuffix(final String name) {
        // Cuts at the last dot anywhere in the string, so "archive.tar.gz" gives "archive.tar",
        // ".bashrc" gives "" and "a.b/c" gives "a".
        if (name.contains(".")) {
            return name.substring(0, name.lastIndexOf("."));
        } else {
            return name;
        }
    }

    public static String getName(final String path) {
        if (path.contains("\\") || path.contains("/")) {
            // The later of the two separators decides, so "C:\\x/y.txt" gives "y.txt".
            int i = Math.max(path.lastIndexOf("\\"), path.lastIndexOf("/"));
            return path.substring(i + 1, path.length());
        } else {
            return path;
        }
    }

    public static String getPath(final String path) {
        if (path.contains("\\") || path.contains("/")) {
            int i = Math.max(path.lastIndexOf("\\"), path.lastIndexOf("/"));
            // The trailing separator is dropped, "/file" gives "", and a path without a separator
            // is returned whole, the same as getName returns.
            return path.substring(0, i);
        } else {
            return path;
        }
    }

    /**
     * Helper method to copy streams.
     *
     * @param in  InputStream
     * @param out OutputStream
     * @throws IOException
     */
    @SuppressWarnings("ConstantConditions")
    public static void copy(final InputStream in, final OutputStream out) throws IOException {
        // Both streams stay locked for the whole copy, in first and then out; data moves in
        // 256-byte chunks until read returns -1, and neither stream is flushed or closed here.
        synchronized (in) {
            synchronized (out) {
                byte[] buffer = new byte[256];
                while (true) {
                    int bytesRead = in.read(buffer);
                    if (bytesRead == -1) break;
                    out.write(buffer, 0, bytesRead);
                }
            }
        }
    }

}
