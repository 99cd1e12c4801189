/*
 * Checks that FileHelper.addSuffix adds or replaces only the file name's suffix and leaves the dot
 * in the directory data.v2 alone; the File form returns an absolute File, the String form a
 * relative path.
 */
package com.daltevex.util.file;

import java.io.File;

import org.junit.Assert;
import org.junit.Test;

public class FileHelperTest {

    @Test
    public void addSuffixKeepsADottedDirectory() {
        final File directory = new File("data.v2");
        Assert.assertEquals(new File(directory, "table.txt").getAbsoluteFile(), FileHelper.addSuffix(new File(directory, "table"), "txt"));
        Assert.assertEquals(new File(directory, "table.txt").getAbsoluteFile(), FileHelper.addSuffix(new File(directory, "table.csv"), "txt"));
        Assert.assertEquals("data.v2/table.txt", FileHelper.addSuffix("data.v2/table", "txt"));
    }

}
