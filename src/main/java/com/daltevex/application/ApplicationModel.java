package com.daltevex.application;

/**
 * An application, in one of its versions, that opens data sources: a data source builds the XML document that
 * configures it for the data (DataSource.getDocument). The known applications are the constants of
 * {@link ApplicationModelFactory}, compared by identity.
 */
public interface ApplicationModel {

}
