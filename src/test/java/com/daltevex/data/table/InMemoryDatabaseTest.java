/*
 * Exercises InMemoryDatabase: main must print a join, and leftOuterSemiJoin must keep each left
 * row, with null where nothing matches, and fail on a right table with a repeated key.
 */
package com.daltevex.data.table;

import com.daltevex.data.table.column.Column;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.table.TableModel;

import org.junit.Assert;
import org.junit.Test;

public class InMemoryDatabaseTest {

    private static TableModel table(final Object[][] rows) {
        return new SimpleTableModel(new String[]{"Id", "Name"}, new Class[]{Integer.class, String.class}, rows);
    }

    @Test
    public void mainPrintsTheJoin() {
        // System.out is swapped for a buffer and restored in finally, so a failing main does not
        // leave later tests printing into it.
        final PrintStream out = System.out;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            InMemoryDatabase.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        final String printed = bytes.toString();
        // Joined rows are printed as right-aligned fields twenty characters wide, so the expected
        // lines are built with the same format; a row without a match shows n.a. in its second
        // field.
        Assert.assertTrue(printed, printed.contains(String.format("%20s%20s", "Steinberg", "Engineering")));
        Assert.assertTrue(printed, printed.contains(String.format("%20s%20s", "John", "n.a.")));
    }

    @Test
    public void keepsRowsWithoutMatchAndRejectsDuplicateKeys() {
        final TableModel people = table(new Object[][]{{1, "Ann"}, {9, "Bob"}});
        final TableModel teams = table(new Object[][]{{1, "Red"}, {2, "Blue"}});
        final InMemoryDatabase database = new InMemoryDatabase();
        // The relation pairs the teams key with the people key, and the wrapping Column renames
        // the team name to Team in the result.
        final TableModel joined = database.leftOuterSemiJoin(people,
                new InMemoryDatabase.Relation[]{new InMemoryDatabase.Relation(database.getColumn(teams, "Id"), database.getColumn(people, "Id"))},
                database.getColumn(people, "Name"), new Column(database.getColumn(teams, "Name"), "Team"));
        Assert.assertEquals("Team", joined.getColumnName(1));
        Assert.assertEquals("Red", joined.getValueAt(0, 1));
        Assert.assertNull(joined.getValueAt(1, 1));

        final TableModel twice = table(new Object[][]{{1, "Red"}, {1, "Blue"}});
        final TableModel rejected = database.leftOuterSemiJoin(people,
                new InMemoryDatabase.Relation[]{new InMemoryDatabase.Relation(new Column(twice, 0), new Column(people, 0))}, new Column(twice, 1));
        try {
            // The duplicate key fails only when a value is read, not when the join is built.
            rejected.getValueAt(0, 0);
            Assert.fail();
        } catch (UnsupportedOperationException expected) {
            // the primary key must be unique
        }
    }

}
