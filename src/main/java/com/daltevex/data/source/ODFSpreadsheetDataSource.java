/*
 * Loads one worksheet of an OpenDocument spreadsheet, read from a file or URL, as a table model,
 * and records which sheet was used in the saved description. load opens a monitored stream, parses
 * the document and picks a sheet. It uses the stored sheet name if that sheet still exists.
 * Otherwise it takes the only non-empty sheet, or the first non-empty one when there is no
 * component to anchor a dialog, or else asks the user through the modal SheetSelector. A sheet
 * chosen in the dialog is kept in sheetName, so a later save writes it out and a later load reuses
 * it without asking.
 */
package com.daltevex.data.source;

import com.daltevex.data.table.ODFTableTableModel;
import com.daltevex.data.table.SimpleTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Element;

import org.odftoolkit.odfdom.doc.OdfSpreadsheetDocument;
import org.odftoolkit.odfdom.doc.table.OdfTable;

/**
 * Data source for a spreadsheet document in the OpenDocument format
 * 
 */
public class ODFSpreadsheetDataSource extends FileURLDataSource {
    /**
     * Worksheet to load, or null when none has been chosen. load overwrites it with the user's
     * dialog choice, and save writes it as the sheet attribute only when it is non-null.
     */
    private String sheetName;

    /**
     * Leaves the sheet unset, so load picks one from the document's contents.
     */
    public ODFSpreadsheetDataSource(File file) {
        this(file, null);
    }


    public ODFSpreadsheetDataSource(URL url) {
        this(url, null);
    }

    public ODFSpreadsheetDataSource(File file, String sheetName) {
        super(file);
        this.sheetName = sheetName;
    }

    public ODFSpreadsheetDataSource(URL url, String sheetName) {
        super(url);
        this.sheetName = sheetName;
    }


    public String getType() {
        return "ODFSpreadsheet";
    }

    @Override
    public void save(Element parent) {
        // The file branch is checked first and writes both the path as given and its absolute
        // form; only when there is no file is the URL written in its external form.
        Element e = new Element("DataSource");
        e.addAttribute(new Attribute("type", getType()));
        if (file != null) {
            e.addAttribute(new Attribute("path", file.getPath()));
            e.addAttribute(new Attribute("absolutePath", file.getAbsolutePath()));
        } else {
            e.addAttribute(new Attribute("url", url.toExternalForm()));
        }
        if (sheetName != null) {
            e.addAttribute(new Attribute("sheet", sheetName));
        }

        parent.appendChild(e);
    }

    public TableModel load(Component contentPane) throws IOException, SQLException {
        // The finally block closes this stream on every exit path, including the early null
        // returns and the wrapped exceptions.
        BufferedInputStream bis = openMonitoredStream((checkContentPane(contentPane)));

        try {
            OdfSpreadsheetDocument document = OdfSpreadsheetDocument.loadDocument(bis);
            OdfTable table;
            // A stored name that no longer matches any sheet is ignored, and selection falls
            // through to the automatic rules instead of failing.
            if (sheetName != null && document.getTableByName(sheetName) != null) {
                table = document.getTableByName((sheetName));
            } else {
                List<OdfTable> nonEmptySheets = new ArrayList<OdfTable>();
                OdfTable firstNonEmptySheet = null;

                for (OdfTable sheet : document.getTableList()) {
                    // Sheets reporting zero rows are skipped, so they are never offered in the
                    // dialog or loaded.
                    if (sheet.getRowCount() > 0) {
                        if (firstNonEmptySheet == null) firstNonEmptySheet = sheet;
                        nonEmptySheets.add(sheet);
                    }
                }

                // A document whose sheets are all empty yields null rather than an empty model.
                if (nonEmptySheets.isEmpty()) {
                    return null;
                } else if (nonEmptySheets.size() == 1 || contentPane == null) {
                    // Reached when exactly one sheet qualifies or contentPane is null; for
                    // example, with three non-empty sheets and no component, the first of the
                    // three is loaded without asking. firstNonEmptySheet is set from the same
                    // first qualifying sheet as list element 0, so both branches pick the same
                    // table.
                    if (firstNonEmptySheet != null) {
                        table = firstNonEmptySheet;
                    } else {
                        table = nonEmptySheets.get(0);
                    }
                } else {
                    // Let the user choose which Sheet to load.
                    Frame frame = JOptionPane.getFrameForComponent(contentPane);
                    // The dialog lists only the non-empty sheets, with the first one pre-selected;
                    // because it is modal, setVisible blocks until Ok, Cancel or a double-click
                    // hides it.
                    SheetSelector dialog = new SheetSelector(frame, contentPane,
                            "Select which worksheet to load:",
                            "Choose worksheet", nonEmptySheets.toArray(),
                            firstNonEmptySheet);
                    dialog.setVisible(true);

                    // Null after Cancel; the stored sheetName is then left as it was, and load
                    // returns null.
                    table = dialog.getSelectedTable();

                    // Save current sheet
                    if (table != null) {
                        sheetName = table.getTableName();
                    }
                }
            }

            // Callers must handle a null model here, which comes from a cancelled dialog.
            if (table == null) {
                return null;
            } else {
                return new SimpleTableModel(new ODFTableTableModel(table));
            }
        } catch (Exception ex) {
            // Any failure, including an IOException from the library, is rethrown as an
            // IOException whose message appends the cause's text.
            throw new IOException("Invalid format" + ex);
        } finally {
            bis.close();
        }
    }

    /**
     * Modal chooser over OdfTable objects; the caller reads getSelectedTable after
     * setVisible(true) returns.
     */
    private class SheetSelector extends JDialog {
        private JList list;

        private SheetSelector(Frame frame, Component contentPane, String headerText, String title,
                              Object[] choices, OdfTable defaultTable) {
            // The third argument makes the dialog modal, which is what lets load wait for the
            // choice.
            super(frame, title, true);
            final JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Clearing the selection is what makes getSelectedTable return null for a
                    // cancel.
                    list.clearSelection();
                    SheetSelector.this.setVisible(false);
                }
            });

            final JButton okButton = new JButton("Ok");
            okButton.setActionCommand("Ok");
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Ok only hides the dialog, so whatever row is selected at that moment becomes
                    // the result.
                    SheetSelector.this.setVisible(false);
                }
            });

            // The default button is Cancel, so pressing Enter hides the dialog with no sheet
            // selected.
            getRootPane().setDefaultButton(cancelButton);

            list = new JList(choices) {
                /**
                 * When scrolling up and the first visible row is aligned with the top,
                 * scrolls by exactly the height of the previous row.
                 */
                public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
                    // Only upward vertical scrolling is special-cased; every other direction
                    // defers to JList.
                    if (orientation == SwingConstants.VERTICAL && direction < 0) {
                        int index = getFirstVisibleIndex();
                        if (index != -1) {
                            Rectangle currentBounds = getCellBounds(index, index);
                            // Row 0 has no row above it, so it uses the default increment.
                            if (currentBounds.y == visibleRect.y && index != 0) {
                                Point loc = currentBounds.getLocation();
                                // One pixel above the top of the current row falls inside the
                                // previous row. With 20-pixel rows and row 3 at y=60 aligned with
                                // the view, y=59 maps to row 2 at y=40, and the increment is 20.
                                loc.y--;
                                int prevIndex = locationToIndex(loc);
                                Rectangle prevBounds = getCellBounds(prevIndex, prevIndex);
                                // If no row is found above, or the row found is not higher,
                                // scrolling up moves by zero.
                                if (prevBounds == null || prevBounds.y >= currentBounds.y) {
                                    return 0;
                                } else {
                                    return prevBounds.height;
                                }
                            } else {
                                return super.getScrollableUnitIncrement(visibleRect, orientation,
                                        direction);
                            }
                        }
                    }

                    return super.getScrollableUnitIncrement(visibleRect, orientation, direction);
                }
            };

            list.setCellRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                              boolean cellHasFocus) {
                    // The list holds OdfTable objects, so the renderer substitutes each table's
                    // name for the value it displays.
                    return super.getListCellRendererComponent(list, ((OdfTable) value).getTableName(), index, isSelected,
                            cellHasFocus);
                }
            });

            // Single selection guarantees that getSelectedValue yields at most one table.
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.setVisibleRowCount(-1); // Best fit for the available height
            list.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A double-click confirms through the Ok button's action, so the clicked row,
                    // already selected by the first click, becomes the result.
                    if (e.getClickCount() == 2) {
                        //Double-click detected
                        okButton.doClick();
                    }
                }
            });

            JScrollPane listScrollPane = new JScrollPane(list);
            listScrollPane.setPreferredSize(new Dimension(250, 80));
            listScrollPane.setAlignmentX(LEFT_ALIGNMENT);

            // Instructions
            JPanel listPane = new JPanel();
            listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
            JLabel label = new JLabel(headerText);
            label.setLabelFor(list);
            listPane.add(label);
            listPane.add(Box.createRigidArea(new Dimension(0, 5)));
            listPane.add(listScrollPane);
            listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Buttons
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
            buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
            buttonPane.add(Box.createHorizontalGlue());
            buttonPane.add(cancelButton);
            buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
            buttonPane.add(okButton);

            Container contentPanel = getContentPane();
            contentPanel.add(listPane, BorderLayout.CENTER);
            contentPanel.add(buttonPane, BorderLayout.PAGE_END);

            // Pre-selects and scrolls to the default table before packing, so pressing Ok without
            // clicking returns it.
            selectTable(defaultTable);

            pack();
            // Centers the dialog over the component passed to load.
            setLocationRelativeTo(contentPane);
        }

        private void selectTable(OdfTable table) {
            // The true argument scrolls the list so that the selected entry is visible.
            list.setSelectedValue(table, true);
        }

        public OdfTable getSelectedTable() {
            return (OdfTable) list.getSelectedValue();
        }
    }
}
