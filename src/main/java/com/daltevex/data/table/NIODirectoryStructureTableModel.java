/*
 * Builds an in-memory Swing table model listing every regular file under a directory tree. The
 * constructor walks the tree once with the nested visitor, and toRow turns each regular,
 * non-symlink file into an eleven-element row. The table methods then only read those stored rows
 * by index. Progress reporting is optional and coarse: the monitor's maximum is one, and it is
 * advanced once after the whole walk ends. One calendar instance is shared by every toRow call, so
 * rows must be built one at a time, as the sequential walk does.
 */
package com.daltevex.data.table;

import com.daltevex.util.file.FileHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ProgressMonitor;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableModel;

public class NIODirectoryStructureTableModel extends AbstractTableModel {
    /**
     * Filled only during construction; each array holds eleven values in the order named by
     * getColumnName and typed by getColumnClass.
     */
    final private List<Object[]> rows;
    final private FileSystemView fileSystemView;
    final private ProgressMonitor progressMonitor;

    /**
     * Only regular files become rows. Returning CONTINUE from visitFileFailed means an unreadable
     * entry is skipped rather than ending the walk.
     */
    public class PrintFiles extends SimpleFileVisitor<Path> {
        @Override
        public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) {

            // Regular files only
            if (!attrs.isSymbolicLink() && attrs.isRegularFile()) {
                rows.add(toRow(path, attrs));
            }

            attrs.size();
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(Path file, IOException exc) {
            return FileVisitResult.CONTINUE;
        }

    }

    private int progress = 0;

    /**
     * Reset to each file's modification time in toRow, which then reads the date fields in the
     * default time zone.
     */
    private final Calendar calendar = Calendar.getInstance(); 

    public NIODirectoryStructureTableModel(File directory, ProgressMonitor progressMonitor) {
        this(directory.toPath(), progressMonitor);
    }

    public NIODirectoryStructureTableModel(Path directory, ProgressMonitor progressMonitor) {
        this.rows = new ArrayList<Object[]>();

        this.progressMonitor = progressMonitor;

        fileSystemView = FileSystemView.getFileSystemView();

        if (progressMonitor != null) {
            progressMonitor.setMaximum(1);
        }

        // An IOException from the walk is printed and swallowed, so the model may hold a partial
        // list while progress still reaches its maximum.
        try {
            Files.walkFileTree(directory, new PrintFiles());
        } catch (IOException e) {
            e.printStackTrace();
        }
        progress++;
        if (progressMonitor != null) {
            progressMonitor.setProgress(progress);
        }

        System.out.println("Loaded " + getRowCount() + " files");
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return 11;
    }

    /**
     * There is no bounds check, so an index out of range throws from the list or the row array.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows.get(rowIndex)[columnIndex];
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0: return "Path";
            case 1: return "Name";
            case 2: return "Type";
            case 3: return "Size";
            case 4: return "Modified";
            case 5: return "Year";
            case 6: return "Month";
            case 7: return "Day";
            case 8: return "Day of Week";
            case 9: return "Hour";
            // Column 10 repeats the header Path but holds a String built from the absolute path,
            // while column 0 holds the array of directory names.
            case 10: return "Path";
            default:
                return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0: return String[].class;
            case 1: return String.class;
            case 2: return String.class;
            case 3: return Long.class;
            case 4: return Date.class;
            case 5: return Integer.class;
            case 6: return Integer.class;
            case 7: return Integer.class;
            case 8: return Integer.class;
            case 9: return Integer.class;
            case 10: return String.class;
            default:
                return null;
        }
    }

    private Object[] toRow(Path path, BasicFileAttributes attrs) {
        final File file = path.toFile();

        calendar.setTimeInMillis(attrs.lastModifiedTime().toMillis());

        Object[] row = new Object[11];

        // For a/b/c.txt, getNameCount is 3, so nameCount is 2 and the names become a and b. With a
        // single name component, nameCount is 0 and the array stays null. A root is never part of
        // the names.
        int nameCount = Math.max(0, path.getNameCount() - 1);

        String[] names = null;
        if (nameCount > 0) {
            final Path subpath = path.subpath(0, nameCount);
            names = new String[subpath.getNameCount()];
            for (int i = 0; i < subpath.getNameCount(); i++) {
                // Interning lets a directory name that repeats across many rows share one String
                // instance.
                names[i] = subpath.getName(i).toString().intern();
            }
        }
        row[0] = names;

        row[1] = FileHelper.getName(file.getName());

        String suffix = FileHelper.getSuffix(file.getName());
        if (suffix != null)
            suffix = suffix.intern();
        row[2] = suffix;

        row[3] = attrs.size();

        row[4] = new Date(attrs.lastModifiedTime().toMillis());

        row[5] = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so adding one gives 1 to 12. DAY_OF_WEEK keeps
        // Calendar's own 1 to 7 numbering.
        row[6] = calendar.get(Calendar.MONTH) + 1;
        row[7] = calendar.get(Calendar.DAY_OF_MONTH);
        row[8] = calendar.get(Calendar.DAY_OF_WEEK);
        row[9] = calendar.get(Calendar.HOUR_OF_DAY);

        row[10] = FileHelper.getPath(file.getAbsolutePath());

        return row;
    }

    public static void main(String[] args) {
        long now = System.currentTimeMillis();
        FileSystem fileSystem = FileSystems.getDefault();
        // Walks the first root of the default file system with no monitor, then prints heap in use
        // after a GC request, the table size, and the elapsed time in whole seconds.
        TableModel tableModel = new NIODirectoryStructureTableModel(fileSystem.getRootDirectories().iterator().next(), null);
        System.gc();
        System.err.println(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        System.err.println(tableModel.getRowCount() + " x " + tableModel.getColumnCount());
        System.err.println("Completed in " + ((System.currentTimeMillis() - now) / 1000) + " seconds");
    }
}
