/*
 * Builds a table of the regular files under a directory with a depth-first walk done once, in the
 * constructor. toRow computes each row when the file is found, so getValueAt only indexes into the
 * stored list. The progress monitor gets a single step: its maximum is set to 1 before the walk
 * and its progress to 1 after it, so it shows nothing while the walk runs. The two static arrays
 * give names and classes by index and must match the order of the arrays toRow builds.
 */
package com.daltevex.data.table;

import com.daltevex.util.file.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ProgressMonitor;

/**
 * The files of a directory tree, one row each, read with java.io: the fallback of NIODirectoryStructureTableModel,
 * with the same columns.
 */
public class DirectoryStructureTableModel extends AbstractTableModel {
    /**
     * The 11 entries of each toRow array follow this order.
     */
    private static final String[] columnNames = {"Path", "Name", "Type", "Size", "Modified", "Year", "Month", "Day",
            "Day of Week", "Hour", "Path"};
    private static final Class[] columnClasses = {String[].class, String.class, String.class, Long.class, Date.class,
            Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, String.class};
    private final List<Object[]> rows = new ArrayList<Object[]>();
    /**
     * One Calendar serves every toRow call and is reset for each file, so rows must be built one
     * at a time, as the constructor does.
     */
    private final Calendar calendar = Calendar.getInstance();

    public DirectoryStructureTableModel(final File directory, final ProgressMonitor progressMonitor) {
        if (progressMonitor != null) {
            progressMonitor.setMaximum(1);
        }
        visit(directory);
        if (progressMonitor != null) {
            progressMonitor.setProgress(1);
        }
    }

    private void visit(final File directory) {
        // listFiles gives null for a directory it cannot read, so that subtree adds no rows;
        // entries that are neither files nor directories are skipped.
        final File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    visit(file);
                } else if (file.isFile()) {
                    rows.add(toRow(file.getAbsoluteFile()));
                }
            }
        }
    }

    private Object[] toRow(final File file) {
        final List<String> names = new ArrayList<String>();
        // The loop stops at the root, whose name is empty, so /home/ann/a.txt gives {"home",
        // "ann"} and a file in the root gives null; interning lets rows share repeated folder
        // names.
        for (File parent = file.getParentFile(); parent != null && parent.getName().length() > 0; parent = parent.getParentFile()) {
            names.add(0, parent.getName().intern());
        }
        final String suffix = FileHelper.getSuffix(file.getName());
        // Calendar months start at 0, hence the +1 (1 to 12); Day of Week keeps Calendar's
        // numbering (Sunday 1 to Saturday 7), and Hour runs 0 to 23 in the default time zone.
        calendar.setTimeInMillis(file.lastModified());
        return new Object[]{names.isEmpty() ? null : names.toArray(new String[names.size()]), file.getName(),
                suffix != null ? suffix.intern() : null, file.length(), new Date(file.lastModified()),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.HOUR_OF_DAY), FileHelper.getPath(file.getPath())};
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return rows.get(rowIndex)[columnIndex];
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class getColumnClass(final int columnIndex) {
        return columnClasses[columnIndex];
    }
}
