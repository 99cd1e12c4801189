/*
 * Loads a Microsoft Project file into a table with one row per task. load opens the source through
 * the monitored stream it inherits, and MPXJ's UniversalProjectReader picks the format and parses
 * it. The task list is then walked, and each task's outline path is built by climbing its parent
 * tasks and its resource names are joined. The two static arrays name and type the columns by
 * index, so they must keep the order of the values row built in load. getType names the format by
 * suffix only and is not used by load.
 */
package com.daltevex.data.source;

import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.util.file.FileHelper;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.TableModel;

import net.sf.mpxj.Duration;
import net.sf.mpxj.MPXJException;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.reader.UniversalProjectReader;

/**
 * Reads a Microsoft Project file (MPX, MSPDI XML or MPP) through MPXJ: a row per task with its outline path (the names
 * of its outline parents and its own) and the fields a planner reads; durations are given in days.
 */
public class MicrosoftProjectDataSource extends FileURLDataSource {

    /**
     * Each values row in load must follow this column order, and COLUMN_CLASSES matches it by
     * index.
     */
    private static final String[] COLUMN_NAMES = {"Path", "Name", "Start", "Finish", "Duration", "% Complete", "Cost", "Resources"};
    private static final Class[] COLUMN_CLASSES = {String[].class, String.class, Date.class, Date.class, Double.class, Double.class, Double.class, String.class};

    public MicrosoftProjectDataSource(final File file) {
        super(file);
    }

    public MicrosoftProjectDataSource(final URL url) {
        super(url);
    }

    /**
     * The type of the format, by the extension: MPX, MSPDI (xml) or MPP.
     */
    public String getType() {
        // Case is ignored, so "plan.MPX" gives MicrosoftProjectExchange; any other suffix, or
        // none, gives MicrosoftProject.
        final String suffix = FileHelper.getSuffix(getSourceName());
        if ("mpx".equalsIgnoreCase(suffix)) {
            return "MicrosoftProjectExchange";
        } else if ("xml".equalsIgnoreCase(suffix)) {
            return "MicrosoftProjectDataInterchange";
        }
        return "MicrosoftProject";
    }

    public TableModel load(final Component contentPane) throws IOException, SQLException {
        // The finally block closes the stream whether parsing succeeds or throws, and
        // MPXJException is rethrown as IOException to fit the declared exceptions.
        final BufferedInputStream inputStream = openMonitoredStream(checkContentPane(contentPane));
        final ProjectFile projectFile;
        try {
            projectFile = new UniversalProjectReader().read(inputStream);
        } catch (MPXJException e) {
            throw new IOException(e);
        } finally {
            inputStream.close();
        }
        // A null result becomes an IOException naming the source, instead of failing later at
        // getTasks.
        if (projectFile == null) {
            throw new IOException("Not a Microsoft Project file: " + getSourceName());
        }
        final List<Task> tasks = projectFile.getTasks();
        final Object[][] values = new Object[tasks.size()][];
        for (int i = 0; i < values.length; i++) {
            final Task task = tasks.get(i);
            final List<String> path = new ArrayList<String>();
            // Each ancestor's name is inserted at the front, so a task "Design" under "Phase 1"
            // gives {"Phase 1", "Design"}, with the task's own name last.
            for (Task parent = task; parent != null; parent = parent.getParentTask()) {
                path.add(0, parent.getName());
            }
            final Duration duration = task.getDuration();
            final StringBuilder resources = new StringBuilder();
            // Assignments without a resource are skipped, and ", " goes only between names, e.g.
            // "Ann, Bob"; with no resources the cell is an empty string, not null.
            for (ResourceAssignment assignment : task.getResourceAssignments()) {
                if (assignment.getResource() != null) {
                    resources.append(resources.length() > 0 ? ", " : "").append(assignment.getResource().getName());
                }
            }
            // The duration is converted to days with the project's own properties, so 16 hours
            // with 8-hour days gives 2.0; a missing duration stays null.
            values[i] = new Object[]{path.toArray(new String[path.size()]), task.getName(), task.getStart(), task.getFinish(),
                    duration == null ? null : duration.convertUnits(TimeUnit.DAYS, projectFile.getProjectProperties()).getDuration(),
                    toDouble(task.getPercentageComplete()), toDouble(task.getCost()), resources.toString()};
        }
        return new SimpleTableModel(COLUMN_NAMES, COLUMN_CLASSES, values);
    }

    /**
     * Keeps null as null and widens any Number to Double, matching the Double column classes.
     */
    private static Double toDouble(final Number number) {
        return number == null ? null : number.doubleValue();
    }
}
