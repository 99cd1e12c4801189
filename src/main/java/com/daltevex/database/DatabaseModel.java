package com.daltevex.database;

import com.daltevex.data.DataModel;

/**
 * A set of data models, each stored under a name (e.g. "raw" for the data of a dataset).
 */
public interface DatabaseModel {

    /**
     * Stores the data model under the name, replacing the one stored there before.
     *
     * @param name      name of the data model
     * @param dataModel data model to store
     */
    void addDataModel(final String name, final DataModel dataModel);

    /**
     * @param name name of the data model
     * @return the data model stored under the name, or null
     */
    DataModel getDataModel(final String name);

}
