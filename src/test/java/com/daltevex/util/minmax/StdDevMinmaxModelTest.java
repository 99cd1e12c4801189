/*
 * Checks that StdDevMinmaxModel bounds a column's range to two standard deviations around the mean
 * and leaves missing cells out of the statistics.
 */
package com.daltevex.util.minmax;

import com.daltevex.data.SimpleDataModel;
import com.daltevex.data.matrix.SimpleMatrixModel;

import java.io.StringReader;

import org.junit.Assert;
import org.junit.Test;

public class StdDevMinmaxModelTest {

    @Test
    public void clipsToTwoStandardDeviationsAndSkipsMissingCells() {
        // Tab-separated text: names, a row of types, then an n.a. cell, 100 and nine zeros. The
        // n.a. must be skipped, since counted as a value it would shift the mean.
        final StringBuilder text = new StringBuilder("Name\tValue\nString\tDouble\nx\tn.a.\ny\t100\n");
        for (int i = 0; i < 9; i++) {
            text.append("z\t0\n");
        }
        final MinmaxModel minmax = new StdDevMinmaxModel(new SimpleMatrixModel(new SimpleDataModel(new StringReader(text.toString()))), "Value");
        // mean 10, standard deviation 30: the maximum 100 is cut to 70, the minimum 0 lies within -50
        Assert.assertEquals(0, minmax.getMinimum(), 1e-9);
        Assert.assertEquals(70, minmax.getMaximum(), 1e-9);
    }

}
