package com.daltevex.data.table;

/**
 * Base of the table models of the data layer.
 */
public abstract class AbstractTableModel extends javax.swing.table.AbstractTableModel {

}
