/*
 * Loads one worksheet of an Excel workbook, read from a file or URL, into a table model, and
 * records the source as an XML element. load opens a monitored stream and lets WorkbookFactory
 * parse the workbook. It then picks a sheet: the remembered sheet name if the workbook still has
 * it, else a sheet named "TreeMap Data", else a modal SheetSelector dialog when several candidate
 * sheets exist, else the selected or first candidate. A name picked in the dialog is kept in
 * sheetName, which save writes as the sheet attribute, so a later load after saving goes straight
 * to that sheet.
 */
package com.daltevex.data.source;

import com.daltevex.data.table.ExcelXTableModel;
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

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Data source for Excel Worksheets.
 */
public class ExcelDataSource extends FileURLDataSource {
  /**
   * Name of the sheet to load; null means one is chosen at load time. load sets it when the user
   * picks a sheet in the dialog, and save writes it only when it is non-null.
   */
  private String sheetName;

  public ExcelDataSource(File file) {
    this(file, null);
  }

  public ExcelDataSource(URL url) {
    this(url, null);
  }

  /**
   * A null or unknown sheet name makes load fall back to its automatic or interactive choice.
   */
  public ExcelDataSource(File file, String sheetName) {
    super(file);
    this.sheetName = sheetName;
  }

  public ExcelDataSource(URL url, String sheetName) {
    super(url);
    this.sheetName = sheetName;
  }

  @Override
  public String getType() {
    return "Excel";
  }

  @Override
  public void save(Element parent) {
    // Writes the type plus either the file's relative and absolute path or, when no file is set,
    // the URL's external form, so exactly one kind of location is recorded.
    Element element = new Element("DataSource");
    element.addAttribute(new Attribute("type", getType()));
    if (file != null) {
      element.addAttribute(new Attribute("path", file.getPath()));
      element.addAttribute(new Attribute("absolutePath", file.getAbsolutePath()));
    } else {
      element.addAttribute(new Attribute("url", url.toExternalForm()));
    }
    if (sheetName != null) element.addAttribute(new Attribute("sheet", sheetName));
    parent.appendChild(element);
  }

  /**
   * Reads this Excel data source.
   */
  public TableModel load(Component component) throws IOException, SQLException {
    Component contentPane = checkContentPane(component);

    final BufferedInputStream bufferedInputStream = openMonitoredStream(contentPane);
    
    try {
      final Workbook workbook = WorkbookFactory.create(bufferedInputStream);

      final Sheet sheet;
      // A stored name is used only if the workbook still contains that sheet; otherwise the choice
      // below runs as if no name had been given.
      if (sheetName != null && workbook.getSheet(sheetName) != null) {
        sheet = workbook.getSheet(sheetName);
      } else {
        // Get the currently selected sheet, or if not available, the first valid (non-empty) sheet
        final List<Sheet> sheets = new ArrayList<Sheet>();
        Sheet currentSheet = null;
        for (int index = 0; index < workbook.getNumberOfSheets(); index++) {
          // Hidden and very hidden sheets are never offered as candidates.
          if (workbook.isSheetHidden(index) || workbook.isSheetVeryHidden(index)) continue;
          final Sheet sheet1 = workbook.getSheetAt(index);
          // A sheet counts as empty unless its last and first row numbers differ, so a sheet
          // spanning rows 0 to 0 gives 0 and is skipped, while rows 0 to 1 give 1 and it is kept.
          // Only kept sheets can become currentSheet, so a selected but empty sheet is ignored.
          if (sheet1.getLastRowNum() - sheet1.getFirstRowNum() > 0) {
            if (sheet1.isSelected()) {
              currentSheet = sheet1;
            }
            sheets.add(sheet1);
          }
        }
        // With no candidate sheet load returns null, and the finally block still closes the
        // stream.
        if (sheets.isEmpty()) {
          return null;
        }

        // A sheet named "TreeMap Data" wins over all candidates even when it is hidden or empty,
        // because it is looked up directly in the workbook rather than in the filtered list.
        if (workbook.getSheet("TreeMap Data") != null) {
          sheet = workbook.getSheet("TreeMap Data");
        } else if (sheets.size() != 1 && component != null) {
          final Frame parent = JOptionPane.getFrameForComponent(component);
          SheetSelector sheetSelector = new SheetSelector(parent, component,
                  "Select which worksheet to load:", "Choose worksheet", sheets.toArray(), currentSheet);
          // The dialog is modal, so setVisible blocks until Ok, Cancel or a double click hides it,
          // and the selection is read only afterwards.
          sheetSelector.setVisible(true);
          sheet = sheetSelector.getSelectedSheet();
          // Remembering the picked name lets save persist it and makes the next load skip the
          // dialog.
          if (sheet != null) sheetName = sheet.getSheetName();
        } else if (currentSheet != null) {
          sheet = currentSheet;
        } else {
          sheet = sheets.get(0);
        }
      }

      // Null here means the user cancelled, or confirmed with no row selected.
      if (sheet == null) return null;

      final ExcelXTableModel tableModel = new ExcelXTableModel(sheet);
      return new SimpleTableModel(tableModel, true);
    } catch (InvalidFormatException e) {
      // Format failures are rethrown as IOException, so callers deal with one exception type for
      // unreadable input; the message appends the original exception's text.
      throw new IOException("Invalid format"+e);
    } finally {
      // Runs on every exit, including the early null returns and thrown exceptions.
      bufferedInputStream.close();
    }
  }

  /**
   * Modal list dialog for picking one Sheet; whatever is selected in the list when it closes is
   * the result.
   */
  private class SheetSelector extends JDialog {
    private JList list;

    private SheetSelector(final Frame parent, Component component, String labelText, String title, Object [] items,
                          Sheet currentSheet) {
      super(parent, title, true);

      //Create and initialize the buttons.
      final JButton cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(new ActionListener() {
        /**
         * Invoked when a control action occurs.
         *
         * @param e The action.
         */
        public void actionPerformed(ActionEvent e) {
          // Clearing the selection before hiding makes getSelectedSheet return null, which load
          // treats as a cancel.
          list.clearSelection();
          setVisible(false);
        }
      });
      final JButton okButton = new JButton("Ok");
      okButton.setActionCommand("Ok");
      okButton.addActionListener(new ActionListener() {
        /**
         * Invoked when a control action occurs.
         *
         * @param e The action.
         */
        public void actionPerformed(ActionEvent e) {
          // Ok only hides the dialog; the row currently selected becomes the answer.
          setVisible(false);
        }
      });
      // Pressing Enter in the dialog triggers Ok.
      getRootPane().setDefaultButton(okButton);

      //Main part of the dialog is a list with a scroll pane.
      list = new JList(items) {
        // When scrolling up by one unit while the top visible row starts exactly at the viewport's
        // top edge, the step is the height of the row just above it, so one whole previous row
        // comes into view. Other cases use JList's default step.
        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect,
                                              int orientation,
                                              int direction) {
          int row;
          if (orientation == SwingConstants.VERTICAL &&
                  direction < 0 && (row = getFirstVisibleIndex()) != -1) {
            Rectangle r = getCellBounds(row, row);
            if ((r.y == visibleRect.y) && (row != 0)) {
              Point loc = r.getLocation();
              loc.y--;
              int prevIndex = locationToIndex(loc);
              Rectangle prevR = getCellBounds(prevIndex, prevIndex);

              // If the point one pixel above maps to a row that does not start higher, there is
              // nothing further up to reveal, so the step is 0.
              if (prevR == null || prevR.y >= r.y) {
                return 0;
              }
              return prevR.height;
            }
          }
          return super.getScrollableUnitIncrement(
                  visibleRect, orientation, direction);
        }
      };
      list.setCellRenderer(new DefaultListCellRenderer() {
        /**
         * Renders the sheet by its name.
         *
         * @param list         The JList we're painting.
         * @param value        The value returned by list.getModel().getElementAt(index).
         * @param index        The cells index.
         * @param isSelected   True if the specified cell was selected.
         * @param cellHasFocus True if the specified cell has the focus.
         * @return A component whose paint() method will render the specified value.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
          // List items are the Sheet objects themselves, so the renderer passes the sheet name on
          // as the displayed text.
          return super.getListCellRendererComponent(list, ((Sheet) value).getSheetName(), index, isSelected, cellHasFocus);
        }
      });
      list.setSelectionMode(
              ListSelectionModel.SINGLE_SELECTION);
      list.setVisibleRowCount(-1);
      list.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          // A double click confirms the clicked row by running the Ok button's own handler.
          if (e.getClickCount() == 2) {
            okButton.doClick(); //emulate button click
          }
        }
      });
      JScrollPane listScroller = new JScrollPane(list);
      listScroller.setPreferredSize(new Dimension(250, 80));
      listScroller.setAlignmentX(LEFT_ALIGNMENT);

      //Lay out the label and scroll pane from top to bottom.
      JPanel listPane = new JPanel();
      listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
      JLabel label = new JLabel(labelText);
      label.setLabelFor(list);
      listPane.add(label);
      listPane.add(Box.createRigidArea(new Dimension(0, 5)));
      listPane.add(listScroller);
      listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      //Lay out the buttons from left to right.
      JPanel buttonPane = new JPanel();
      buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
      buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
      buttonPane.add(Box.createHorizontalGlue());
      buttonPane.add(cancelButton);
      buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
      buttonPane.add(okButton);

      //Put everything together, using the content pane's BorderLayout.
      Container contentPane = getContentPane();
      contentPane.add(listPane, BorderLayout.CENTER);
      contentPane.add(buttonPane, BorderLayout.PAGE_END);

      // Preselects the workbook's selected sheet and scrolls it into view; with a null sheet no
      // row starts selected, so pressing Ok at once yields null.
      setSelectedSheet(currentSheet);

      // pack sizes the dialog around the 250 by 80 list area before it is positioned relative to
      // the resolved content pane.
      pack();
      setLocationRelativeTo(checkContentPane(component));
    }

    private void setSelectedSheet(Sheet currentSheet) {
      list.setSelectedValue(currentSheet, true);
    }

    /**
     * Returns the selected Sheet, or null after Cancel or when nothing was chosen.
     */
    public Sheet getSelectedSheet() {
      return (Sheet) list.getSelectedValue();
    }
  }
}
