package com.daltevex.data.writer;

import com.daltevex.data.DataModel;

/**
 * Writes a table of values to a destination in some format.
 */
public interface DataWriter {

    void write(DataModel dataModel);

    void close();

}
