/*
 * Counts the words of a document and serves them as a two-column table, most frequent first. The
 * constructor picks a Swing editor kit by the type of the file filter and reads the stream into a
 * document through CharsetToolkit's reader. It then takes the document's plain text and matches
 * WORD over it. counts maps each lower-cased word to its count, and words holds the same keys in
 * sorted order. Both are filled once here and then only read by getValueAt.
 */
package com.daltevex.data.table;

import com.daltevex.util.file.CharsetToolkit;
import com.daltevex.util.file.filter.HtmlFileFilter;
import com.daltevex.util.file.filter.RtfFileFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * The words of a text and how often each occurs, most frequent first: columns "Word" (lower case) and "Count".
 * A word is a run of letters, with apostrophes inside. The file filter tells how the text is read: HTML without its
 * markup, RTF through Swing's RTF reader, anything else as plain text in the encoding the bytes show.
 */
public class TagCloudTableModel extends AbstractTableModel {

    /**
     * Letters of any script; an apostrophe, straight or typographic, counts only between letters,
     * so "don't" is one word and "'quoted'" gives "quoted". Digits and hyphens split words, so
     * "e-mail" gives "e" and "mail".
     */
    private static final Pattern WORD = Pattern.compile("\\p{L}+(?:['\u2019]\\p{L}+)*");

    private final List<String> words;
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    public TagCloudTableModel(final InputStream inputStream, final FileFilter fileFilter) throws IOException {
        final EditorKit editorKit;
        if (fileFilter instanceof HtmlFileFilter) {
            editorKit = new HTMLEditorKit();
        } else if (fileFilter instanceof RtfFileFilter) {
            editorKit = new RTFEditorKit();
        } else {
            editorKit = new DefaultEditorKit();
        }
        final Document document = editorKit.createDefaultDocument();
        // The text arrives already decoded by CharsetToolkit's reader, so a charset named in an
        // HTML meta tag must not make the HTML reader stop and ask for the text to be read again.
        document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        final String text;
        try {
            editorKit.read(new CharsetToolkit(inputStream).getReader(), document, 0);
            text = document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            // getText or read can throw BadLocationException; it is rethrown as IOException so the
            // constructor declares one kind of failure.
            throw new IOException(e);
        }
        final Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            // Locale.ROOT keeps lower-casing the same in any default locale, so "The" and "THE"
            // both count toward "the".
            final String word = matcher.group().toLowerCase(Locale.ROOT);
            final Integer count = counts.get(word);
            counts.put(word, count == null ? 1 : count + 1);
        }
        words = new ArrayList<String>(counts.keySet());
        // Ties are broken by String.compareTo, so counts {the: 5, be: 2, a: 2} give the order the,
        // a, be whatever the map's iteration order.
        Collections.sort(words, new Comparator<String>() {
            public int compare(final String word1, final String word2) {
                final int order = counts.get(word2).compareTo(counts.get(word1));
                return order != 0 ? order : word1.compareTo(word2);
            }
        });
    }

    public int getRowCount() {
        return words.size();
    }

    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(final int column) {
        return column == 0 ? "Word" : "Count";
    }

    @Override
    public Class getColumnClass(final int column) {
        return column == 0 ? String.class : Integer.class;
    }

    /**
     * Column 0 gives the word; any other column gives its count from the map.
     */
    public Object getValueAt(final int row, final int column) {
        final String word = words.get(row);
        return column == 0 ? word : counts.get(word);
    }
}
