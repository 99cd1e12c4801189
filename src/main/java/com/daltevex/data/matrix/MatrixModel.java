package com.daltevex.data.matrix;

import com.daltevex.data.DataModel;

/**
 * Data model whose cells are read as numbers.
 */
public interface MatrixModel extends DataModel {

    /**
     * @param columnIdentifier the name of the column
     * @return the index of the column, or -1 if no column has that name
     */
    int getColumnIndex(Object columnIdentifier);

    /**
     * @return the value of the cell as a number, NaN where it is missing or not a number
     */
    double getDouble(int rowIndex, int columnIndex);

}
