/*
 * Writes the same small plan with two MPXJ writers, MPX and MSPDI XML. It checks that
 * DataSourceFactory picks a MicrosoftProjectDataSource by file extension and reports the matching
 * type. It also checks that the loaded table has one row per task in outline order: the summary
 * first, then its subtasks. Both tests go through check, which builds the project, writes it to
 * the given file name and asserts the columns and the Walls row.
 */
package com.daltevex.data.source;

import java.io.File;
import java.text.SimpleDateFormat;

import javax.swing.table.TableModel;

import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Resource;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mpx.MPXWriter;
import net.sf.mpxj.mspdi.MSPDIWriter;
import net.sf.mpxj.writer.ProjectWriter;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MicrosoftProjectDataSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a summary task with two subtasks, loads it by its extension and checks a row per task.
     */
    private void check(final ProjectWriter writer, final String name, final String type) throws Exception {
        // One pattern both sets the start date and turns the loaded Date back into text, so the
        // comparison does not depend on time of day.
        final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        final ProjectFile project = new ProjectFile();
        final Resource resource = project.addResource();
        resource.setName("Ann");
        final Task summary = project.addTask();
        summary.setName("Build");
        final Task walls = summary.addTask();
        walls.setName("Walls");
        walls.setStart(day.parse("2025-04-07"));
        walls.setDuration(Duration.getInstance(2, TimeUnit.DAYS));
        walls.setPercentageComplete(50);
        walls.setCost(100);
        // The assignment makes Ann appear in the Resources column of the Walls row.
        walls.addResourceAssignment(resource);
        // Roof gets only a name; only its path in row 2 is checked.
        summary.addTask().setName("Roof");
        final File file = folder.newFile(name);
        writer.write(project, file);

        final DataSource dataSource = DataSourceFactory.getDataSource(file);
        Assert.assertEquals(type, ((MicrosoftProjectDataSource) dataSource).getType());
        final TableModel model = dataSource.load(null);
        Assert.assertEquals(3, model.getRowCount());
        Assert.assertEquals("Path Name Start Finish Duration % Complete Cost Resources", columnNames(model));
        // The path includes the task's own name, so the subtask Walls under Build has the path
        // Build, Walls.
        Assert.assertArrayEquals(new String[]{"Build", "Walls"}, (String[]) model.getValueAt(1, 0));
        Assert.assertEquals("Walls", model.getValueAt(1, 1));
        Assert.assertEquals("2025-04-07", day.format(model.getValueAt(1, 2)));
        // Duration, percent complete and cost all come back as Doubles: 2 days gives 2.0, 50 gives
        // 50.0 and 100 gives 100.0.
        Assert.assertEquals(2.0, model.getValueAt(1, 4));
        Assert.assertEquals(50.0, model.getValueAt(1, 5));
        Assert.assertEquals(100.0, model.getValueAt(1, 6));
        Assert.assertEquals("Ann", model.getValueAt(1, 7));
        Assert.assertArrayEquals(new String[]{"Build", "Roof"}, (String[]) model.getValueAt(2, 0));
    }

    /**
     * Joins the column names with single spaces so one assertion checks both names and order; "%
     * Complete" itself contains a space.
     */
    private static String columnNames(final TableModel model) {
        final StringBuilder names = new StringBuilder();
        for (int column = 0; column < model.getColumnCount(); column++) {
            names.append(column > 0 ? " " : "").append(model.getColumnName(column));
        }
        return names.toString();
    }

    @Test
    public void loadsMpx() throws Exception {
        // The expected type is the name the data source reports for the .mpx extension, and the
        // MSPDI test does the same for .xml.
        check(new MPXWriter(), "plan.mpx", "MicrosoftProjectExchange");
    }

    @Test
    public void loadsMspdi() throws Exception {
        check(new MSPDIWriter(), "plan.xml", "MicrosoftProjectDataInterchange");
    }
}
