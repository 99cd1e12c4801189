package com.daltevex.data.table;

import com.daltevex.util.file.FileHelper;
import com.daltevex.util.logging.Logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The files of a zip archive, from the given entry on, with the columns of {@link NIODirectoryStructureTableModel}:
 * the folders of an entry make its path, its size is the uncompressed size, its modified date the entry's time.
 * Folder entries are skipped, as the directory listing shows files only.
 */
public class ZipTableModel extends AbstractTableModel {

    private final List<Object[]> rows = new ArrayList<Object[]>();
    private static final String[] columnNames = {
            "Path", "Name", "Type", "Size", "Modified", "Year", "Month", "Day", "Day of Week", "Hour", "Path"};
    private static final Class<?>[] columnClasses = {String[].class, String.class, String.class, Long.class,
            Date.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, String.class};

    /**
     * Reads the archive to its end.
     *
     * @param zipInputStream archive, positioned on the given entry
     * @param zipEntry       first entry to list, may be null
     */
    public ZipTableModel(final ZipInputStream zipInputStream, final ZipEntry zipEntry) {
        final Calendar calendar = Calendar.getInstance();
        try {
            for (ZipEntry entry = zipEntry; entry != null; entry = zipInputStream.getNextEntry()) {
                zipInputStream.closeEntry(); // reads the entry to its end, which sets its size
                if (!entry.isDirectory()) {
                    final String name = entry.getName();
                    final String[] folders = name.split("/");
                    final int separator = name.lastIndexOf('/');
                    calendar.setTimeInMillis(entry.getTime());
                    rows.add(new Object[]{
                            folders.length > 1 ? Arrays.copyOf(folders, folders.length - 1) : null,
                            FileHelper.getName(name),
                            FileHelper.getSuffix(FileHelper.getName(name)),
                            entry.getSize(),
                            new Date(entry.getTime()),
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.DAY_OF_WEEK),
                            calendar.get(Calendar.HOUR_OF_DAY),
                            separator >= 0 ? name.substring(0, separator) : ""});
                }
            }
        } catch (IOException e) {
            if (Logging.getInstance().process(e)) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(final int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return columnClasses[column];
    }

    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return rows.get(rowIndex)[columnIndex];
    }

}
