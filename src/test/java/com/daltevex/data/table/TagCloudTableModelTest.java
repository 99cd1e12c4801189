/*
 * Checks that a file loaded through DataSourceFactory becomes a Word and Count table for plain
 * text, HTML and RTF, with markup left out of the words. The load helper writes the text as UTF-8
 * under the given file name and flattens the table to one string.
 */
package com.daltevex.data.table;

import com.daltevex.data.source.DataSourceFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.table.TableModel;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TagCloudTableModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Loads the file through the factory and gives its words with their counts, as "word=count ...".
     */
    private String load(final String name, final String text) throws Exception {
        final File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        final TableModel model = DataSourceFactory.getDataSource(file).load(null);
        Assert.assertEquals("Word Count", model.getColumnName(0) + " " + model.getColumnName(1));
        final StringBuilder words = new StringBuilder();
        for (int row = 0; row < model.getRowCount(); row++) {
            words.append(row > 0 ? " " : "").append(model.getValueAt(row, 0)).append('=').append(model.getValueAt(row, 1));
        }
        return words.toString();
    }

    @Test
    public void countsWordsOfText() throws Exception {
        // case ignored, most frequent first then alphabetical, apostrophes inside a word, digits and signs no words
        Assert.assertEquals("the=3 café=2 don't=1 end=1", load("words.text", "The café, THE end: 42 - don't CAFÉ the"));
    }

    @Test
    public void countsWordsOfHtmlWithoutMarkup() throws Exception {
        // Style and script bodies, the comment, and tag and attribute names are left out, and both
        // &eacute; and &#233; decode to é, so café counts twice.
        Assert.assertEquals("café=2 bold=1", load("page.html", "<html><head><style>p { color: red }</style>"
                + "<script>var x;</script></head><body><p class=\"a\">Caf&eacute; caf&#233; <b>bold</b></p><!-- note --></body></html>"));
    }

    @Test
    public void countsWordsOfRtfWithoutControlWords() throws Exception {
        // The font table and control words such as \b are left out, and the hex escape \'e9 gives
        // é; "Hello" and "hello" count as one word.
        Assert.assertEquals("hello=2 café=1 world=1", load("letter.rtf",
                "{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\pard Hello {\\b hello} world caf\\'e9\\par}"));
    }
}
