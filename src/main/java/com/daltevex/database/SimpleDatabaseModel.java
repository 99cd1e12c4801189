package com.daltevex.database;

import com.daltevex.data.DataModel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Database model holding its named data models in memory; it is serialized with them, so the data models it holds
 * must be serializable.
 */
public class SimpleDatabaseModel implements DatabaseModel, Serializable {
    static final long serialVersionUID = 1L;

    private final Map<String, DataModel> dataModels = new LinkedHashMap<String, DataModel>();

    public void addDataModel(final String name, final DataModel dataModel) {
        dataModels.put(name, dataModel);
    }

    public DataModel getDataModel(final String name) {
        return dataModels.get(name);
    }

}
