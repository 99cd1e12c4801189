package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;

import java.awt.Component;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.table.TableModel;

import nu.xom.Document;
import nu.xom.Element;

/**
 * A data source provides a data model from a given location.
 * Typical use:
 # Create a data source (e.g. a file)
 # Load the data
 # Display the data/sort/edit/...
 # Save the data
 */
public interface DataSource {

    /**
     * Load and returns the data model from the source.
     * @param parent Parent component (for dialogs etc.)
     * @return Data model.
     * @throws IOException if reading fails
     * @throws SQLException if a database query fails
     */
    public TableModel load(final Component parent) throws IOException, SQLException;

    /**
     * Returns an XML representation of the data source.
     * @param applicationModel application model
     * @return the XML document, or null
     */
    public Document getDocument(final ApplicationModel applicationModel);

    /**
     * Interface methods are implicitly public even without the modifier, so implementations must
     * declare this method public.
     */
    DataSource getOriginalDataSource();
    
    /**
     * Save the data source description to XML.
     * @param root element to append to
     */
    public void save(final Element root);
    
}
