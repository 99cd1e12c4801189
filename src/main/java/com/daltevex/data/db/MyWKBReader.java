package com.daltevex.data.db;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

/**
 * Reads MySQL's internal geometry bytes: a 4-byte little-endian SRID followed by standard WKB. The SRID is set on the
 * geometry read.
 */
public class MyWKBReader extends WKBReader {

    @Override
    public Geometry read(final byte[] bytes) throws ParseException {
        if (bytes.length < 5) {
            throw new ParseException("MySQL geometry too short: " + bytes.length + " bytes");
        }
        int srid = 0;
        for (int i = 0; i < 4; i++) {
            srid += (bytes[i] & 0xff) << 8 * i;
        }
        final byte[] wkb = new byte[bytes.length - 4];
        System.arraycopy(bytes, 4, wkb, 0, wkb.length);
        final Geometry geometry = super.read(wkb);
        geometry.setSRID(srid);
        return geometry;
    }
}
