/*
 * Round-trip tests: deflating then inflating, and Base64 packing then unpacking, must return the
 * original bytes, and WKT converted to SRID-prefixed WKB and back must return the same text, both
 * without and with an SRID prefix.
 */
package com.daltevex.data.table;

import org.junit.Assert;
import org.junit.Test;

public class TableHelperTest {

    @Test
    public void testDeflateByteArray() throws Exception {
        byte[] buffer = "test".getBytes();
        byte[] test = TableHelper.inflateByteArray(TableHelper.deflateByteArray(buffer));
        Assert.assertArrayEquals(buffer, test);
    }

    @Test
    public void testPrintBase64CompressedBinary() throws Exception {
        byte[] buffer = "test".getBytes();
        byte[] test = TableHelper.parseBase64CompressedBinary(TableHelper.printBase64CompressedBinary(buffer));
        Assert.assertArrayEquals(buffer, test);
    }

    @Test
    public void testConvertMySQLWKBtoWKT() throws Exception {
        // The expected text must match the WKT writer's output exactly; without a prefix the SRID
        // is 0, so none is written back.
        String wkt = "POINT (0 0)";
        String test = TableHelper.convertMySQLWKBtoWKT(TableHelper.convertWKTtoMySQLWKB(wkt));
        Assert.assertEquals(wkt, test);
    }

    @Test
    public void testConvertMySQLWKBtoWKTKeepsTheSRID() throws Exception {
        String wkt = "SRID=4326;POINT (1 2)";
        Assert.assertEquals(wkt, TableHelper.convertMySQLWKBtoWKT(TableHelper.convertWKTtoMySQLWKB(wkt)));
    }

}
