package com.daltevex.data.table;

import com.daltevex.data.table.column.Column;

import javax.swing.table.TableModel;

/**
 * Joins of table models.
 */
public interface Database {

    /**
     * Keeps every row of the table model and adds, for each relation, the row of its primary table whose key
     * equals the row's secondary key, or nothing where no such row exists.
     *
     * @param tableModel the table whose rows are kept
     * @param relations  the key columns that link the other tables to it
     * @param columns    the columns of the result, from any of the tables
     * @return the joined table
     */
    TableModel leftOuterSemiJoin(TableModel tableModel, InMemoryDatabase.Relation[] relations, Column... columns);

}
