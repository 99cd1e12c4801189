/*
 * Holds dataset-level settings: a database model that stores data models under names such as "raw"
 * and "matrix", a properties model for view and language settings, and access rules for export,
 * modification, expiration, required version and logo display. Property getters go through
 * getPropertyOrDefault, which tries the plain key, then the same key behind a fixed prefix, then a
 * given default. readExternal restores fields from a stream, and a leading int decides which
 * fields are read.
 */
package com.daltevex.data.source;

import com.daltevex.application.SimpleVersionModel;
import com.daltevex.application.VersionModel;
import com.daltevex.data.DataModel;
import com.daltevex.data.SimpleDataModel;
import com.daltevex.data.matrix.MatrixModel;
import com.daltevex.data.matrix.SimpleMatrixModel;
import com.daltevex.data.properties.SimplePropertiesModel;
import com.daltevex.database.DatabaseModel;
import com.daltevex.database.SimpleDatabaseModel;
import com.daltevex.resources.properties.PropertiesModel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * A model holding the information for the DatasetModel.
 * 
 */
public class SimpleInfoModel implements Externalizable {
    static final long serialVersionUID = 116221269031126973L;
    private GisModel gisModel;
    private PropertiesModel propertiesModel;
    private SimpleDatabaseModel databaseModel;

    /**
     * Expiration date of the dataset.
     */
    private Date expirationDate;

    /**
     * The minimum version required to read this dataset.
     */
    private VersionModel requiredVersion;
    private Boolean allowExport;

    private Boolean allowModification;
    private transient boolean defaultDatabase = true;
    private Locale locale;
    private ImageIcon logoImageIcon;
    private Boolean showDaltevexLogo;

    /**
     * Fills every non-transient field except locale, expirationDate and logoImageIcon, so the
     * other getters return non-null values until a setter or readExternal replaces them.
     */
    public SimpleInfoModel() {
        databaseModel = new SimpleDatabaseModel();
        gisModel = new GisModel();
        requiredVersion = new SimpleVersionModel("3.3.2");
        allowExport = Boolean.TRUE;
        allowModification = Boolean.TRUE;
        logoImageIcon = null;
        showDaltevexLogo = Boolean.TRUE;
        propertiesModel = new SimplePropertiesModel();
    }

    /**
     * this() first builds a fresh database model, which is then replaced by the given one, and
     * defaultDatabase is cleared to record that substitution.
     */
    public SimpleInfoModel(SimpleDatabaseModel databaseModel) {
        this();
        this.databaseModel = databaseModel;
        defaultDatabase = false;
    }

    /**
     * this() runs first so that databaseModel exists before setRawDataModel adds to it.
     */
    public SimpleInfoModel(DataModel dataModel) {
        this();
        setRawDataModel(dataModel);
    }

    public DatabaseModel getDatabaseModel() {
        return databaseModel;
    }

    /**
     * Wraps any model that is not already a SimpleDataModel, so the entry stored under "raw" is
     * always a SimpleDataModel.
     */
    public void setRawDataModel(DataModel dataModel) {
        if (!(dataModel instanceof SimpleDataModel)) {
            dataModel = new SimpleDataModel(dataModel);
        }
        databaseModel.addDataModel("raw", dataModel);
    }

    public DataModel getRawDataModel() {
        return databaseModel.getDataModel("raw");
    }

    /**
     * Prefers a stored "matrix" entry, cast to MatrixModel; otherwise a new SimpleMatrixModel over
     * the raw data is built on each call and not stored in this object.
     */
    public MatrixModel getRawMatrixModel() {
        if (databaseModel.getDataModel("matrix") != null) {
            return (MatrixModel) databaseModel.getDataModel("matrix");
        } else {
            return new SimpleMatrixModel(getRawDataModel());
        }
    }

    public GisModel getGisModel() {
        return gisModel;
    }

    public PropertiesModel getPropertiesModel() {
        return this.propertiesModel;
    }


    /**
     * Setters write only the plain key, while getters also accept the prefixed key, so a setter
     * call takes precedence over any value stored under the prefixed form.
     */
    public void setProbeColumn(Object probeColumn) {
        propertiesModel.setValue("selectionview.probecolumn", probeColumn);
    }

    public String getProbeColumn() {
        // No default is given, so this returns null when neither the plain nor the prefixed key is
        // available.
        return (String) getPropertyOrDefault("selectionview.probecolumn", null);
    }


    public void setLanguage(String language) {
        propertiesModel.setValue("language", language);
    }

    public String getLanguage() {
        // For example, with neither "language" nor its prefixed key stored, this returns "en".
        return (String) getPropertyOrDefault("language", "en");
    }

    public void setLanguageMenu(Boolean languageMenu) {
        propertiesModel.setValue("languageMenu", languageMenu);
    }

    public Boolean getLanguageMenu() {
        return (Boolean) getPropertyOrDefault("languageMenu", Boolean.FALSE);
    }

    public void setSingular(String singular) {
        propertiesModel.setValue("selectionview.singular", singular);
    }

    public String getSingular() {
        return (String) getPropertyOrDefault("selectionview.singular", "object");
    }

    public void setPlural(String plural) {
        propertiesModel.setValue("selectionview.plural", plural);
    }

    public String getPlural() {
        return (String) getPropertyOrDefault("selectionview.plural", "objects");
    }


    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public VersionModel getRequiredVersion() {
        return requiredVersion;
    }

    public void setRequiredVersion(VersionModel requiredVersion) {
        this.requiredVersion = requiredVersion;
    }

    public Boolean getAllowExport() {
        return allowExport;
    }

    public void setAllowExport(Boolean allowExport) {
        this.allowExport = allowExport;
    }

    public Boolean getAllowModification() {
        return allowModification;
    }

    public void setAllowModification(Boolean allowModification) {
        this.allowModification = allowModification;
    }

    public ImageIcon getLogoImageIcon() {
        return logoImageIcon;
    }

    public void setLogoImageIcon(ImageIcon logoImageIcon) {
        this.logoImageIcon = logoImageIcon;
    }

    public Boolean getShowDaltevexLogo() {
        return showDaltevexLogo;
    }

    public void setShowDaltevexLogo(Boolean showDaltevexLogo) {
        this.showDaltevexLogo = showDaltevexLogo;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The leading int picks one of three layouts; any other value reads nothing more and
        // leaves every field as it was.
        final int type = in.readInt();
        // Only the database model is read; the remaining fields get fixed values, with the
        // required version set to 3.0.1.
        if (type == 10000) {
            databaseModel = (SimpleDatabaseModel) in.readObject();
            locale = null;
            expirationDate = null;
            requiredVersion = new SimpleVersionModel("3.0.1");
            allowExport = Boolean.TRUE;
            allowModification = Boolean.TRUE;
        } else if (type == 20000) {
            // Reads the locale and expiration date after the database model, in that order, and
            // still uses the fixed required version.
            databaseModel = (SimpleDatabaseModel) in.readObject();
            locale = (Locale) in.readObject();
            expirationDate = (Date) in.readObject();
            requiredVersion = new SimpleVersionModel("3.0.1");
            allowExport = Boolean.TRUE;
            allowModification = Boolean.TRUE;
        } else if (type == 20100) {
            // Also reads the required version as a string and then two primitive booleans, which
            // are autoboxed into the Boolean fields.
            databaseModel = (SimpleDatabaseModel) in.readObject();
            locale = (Locale) in.readObject();
            expirationDate = (Date) in.readObject();
            requiredVersion = new SimpleVersionModel((String) in.readObject());
            allowExport = in.readBoolean();
            allowModification = in.readBoolean();
        }
    }


    /**
     * For key "language", the plain key is checked first, then the prefix followed by "language".
     * If neither is available, defaultValue is returned.
     */
    private Object getPropertyOrDefault(String key, Object defaultValue) {
        // First check if we have the value stored in the new format
        if (propertiesModel.isAvailable(key)) {
            return propertiesModel.getValue(key);
        }

        // Next check if we have it in the old format
        String oldKey = "com.daltevex.GenericOScope.GenericDatasetModel." + key;
        if (propertiesModel.isAvailable(oldKey)) {
            return propertiesModel.getValue(oldKey);
        }

        // Return the default value
        return defaultValue;
    }
}
