package com.daltevex.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.time.Instant;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public class SimpleDataModelTest {

    private static final String TEXT = "name\tvalue\tcount\tday\nString\tDouble\tInteger\tjava.util.Date\n"
            + "a\t1.5\t2\tThu, 2 Jan 2020 10:00:00 GMT\nb\tNaN\t3\tn.a.\nc\t\t7\t\n";

    @Test
    public void readsNamesClassesAndMissingValues() {
        final SimpleDataModel model = new SimpleDataModel(new StringReader(TEXT));
        Assert.assertEquals(3, model.getRowCount());
        Assert.assertEquals("day", model.getColumnName(3));
        Assert.assertEquals(Integer.class, model.getColumnClass(2));
        Assert.assertEquals(1.5, model.getValueAt(0, 1));
        Assert.assertEquals(Date.from(Instant.parse("2020-01-02T10:00:00Z")), model.getValueAt(0, 3));
        Assert.assertFalse(model.isAvailable(1, 1));
        Assert.assertFalse(model.isAvailable(1, 3));
        Assert.assertFalse(model.isAvailable(2, 1));
        Assert.assertEquals(7, model.getValueAt(2, 2));
    }

    @Test
    public void externalizableRoundTrip() throws Exception {
        final SimpleDataModel model = new SimpleDataModel(new StringReader(TEXT));
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(model);
        out.close();
        final SimpleDataModel copy = (SimpleDataModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        Assert.assertEquals(model.getRowCount(), copy.getRowCount());
        for (int j = 0; j < model.getColumnCount(); j++) {
            Assert.assertEquals(model.getColumnName(j), copy.getColumnName(j));
            Assert.assertEquals(model.getColumnClass(j), copy.getColumnClass(j));
            for (int i = 0; i < model.getRowCount(); i++) {
                Assert.assertEquals(model.getValueAt(i, j), copy.getValueAt(i, j));
            }
        }
    }

}
