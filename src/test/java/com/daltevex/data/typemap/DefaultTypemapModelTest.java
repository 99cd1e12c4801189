/*
 * Exercises DefaultTypemapModel by type name. Each builder must turn a text into the expected
 * value, of the class the typemap gives for that name. Bad text and unknown names must be refused,
 * and getType must map classes, subclasses included, back to names. Values whose equals cannot be
 * relied on are reduced by comparable before they are compared.
 */
package com.daltevex.data.typemap;

import com.daltevex.data.array.SimpleArrayModel;
import com.daltevex.data.table.TableHelper;
import com.daltevex.data.type.DataURL;
import com.daltevex.data.type.HierarchyElement;
import com.daltevex.data.type.HighLowDouble;
import com.daltevex.data.type.HtmlString;
import com.daltevex.data.type.StringColor;
import com.daltevex.hierarchy.Hierarchy;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Arrays;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultTypemapModelTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards; it holds the image file
     * that the Icon and Image cases read.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TypemapModel typemap = new DefaultTypemapModel();

    /** Values without a useful equals, as something that has one. */
    private static Object comparable(final Object value) {
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        } else if (value instanceof byte[]) {
            return new String((byte[]) value);
        } else if (value instanceof Hierarchy) {
            return Arrays.asList(((Hierarchy) value).getPath());
        } else if (value instanceof HighLowDouble) {
            final HighLowDouble range = (HighLowDouble) value;
            return Arrays.asList(range.doubleValue(), range.getHigh(), range.getLow());
        } else if (value instanceof BufferedImage) {
            // Images and icons are compared by width only; the image written in the test is 3
            // pixels wide, hence the expected 3.
            return ((BufferedImage) value).getWidth();
        } else if (value instanceof Icon) {
            return ((Icon) value).getIconWidth();
        } else if (value instanceof Geometry) {
            return ((Geometry) value).toText();
        } else if (value instanceof Number && value.getClass().getPackage().getName().startsWith("com.daltevex")) {
            return ((Number) value).doubleValue();
        } else if (value instanceof CharSequence) {
            return value.toString();
        }
        return value;
    }

    @Test
    public void everyTypeNameBuildsItsValueFromText() throws Exception {
        final File image = folder.newFile("image.png");
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", image);
        // Each case is the type name, the text and the expected value after comparable. A
        // bracketed suffix carries a number or date pattern, so "1,234" as Long needs "#,##0".
        // Text "n.a." or empty gives null, except for StringDouble, which gives NaN, and "7.9" as
        // Integer is expected as 7.
        final Object[][] cases = {
                {"Double", " 2.5", 2.5}, {"Double", "n.a.", null}, {"Double[#,##0.0]", "1,234.5", 1234.5},
                {"Float[0.0]", "1.5", 1.5f}, {"Long[#,##0]", "1,234", 1234L}, {"Integer", "7.9", 7},
                {"Integer[#,##0]", "1,234", 1234}, {"Short[#,##0]", "1,234", (short) 1234}, {"Byte[0]", "-3", (byte) -3},
                {"Short", "n.a.", null}, {"Byte", "", null},
                {"BigDecimal", "1.10", new BigDecimal("1.10")}, {"Boolean", "true", true}, {"String", "n.a.", null},
                {"StringBuffer", "abc", "abc"}, {"Date[yyyy-MM-dd]", "2020-01-31", new GregorianCalendar(2020, 0, 31).getTime()},
                {"Vector", "a,b", Arrays.asList("a", "b")}, {"Color", "#FF8000", new Color(255, 128, 0)},
                {"HtmlString", "<b>x</b>", new HtmlString("<b>x</b>")}, {"Icon", image.getPath(), 3}, {"Image", image.getPath(), 3},
                {"DoubleSeries", "1, 2.5", new com.daltevex.data.type.series.DoubleSeries("1,2.5")},
                {"Hierarchy", "Europe, Zurich", Arrays.asList("Europe", "Zurich")}, {"HighLowDouble", "2, 3, 1", Arrays.asList(2.0, 3.0, 1.0)},
                {"URL", "file:/a.txt", new URL("file:/a.txt")}, {"File", "a.txt", new File("a.txt")},
                {"DataURL", "file:/a.txt", new DataURL(new URL("file:/a.txt"))}, {"DataFile", "a.txt", new File("a.txt")},
                {"StringPath", "a,b c", Arrays.asList("a", "b c")}, {"StringDouble", "1,234.5 kg", 1234.5},
                {"StringDouble", "n.a.", Double.NaN}, {"ScaledDouble[2,1]", "3", 7.0}, {"ScaledDouble", "3", 3.0},
                {"byte[]", TableHelper.printBase64CompressedBinary("data".getBytes()), "data"},
                {"Geometry", "POINT(1 2)", "POINT (1 2)"}, {"java.math.BigInteger", "12", BigInteger.valueOf(12)},
                {"StringBuilder", "abc", "abc"}
        };
        for (final Object[] c : cases) {
            final String type = (String) c[0];
            final Object value = typemap.getBuilder(type).create((String) c[1]);
            Assert.assertEquals(type, c[2], comparable(value));
            Assert.assertTrue(type, value == null || typemap.getClass(type).isInstance(value));
        }
    }

    @Test
    public void unknownTypeOrInvalidTextIsRejected() throws Exception {
        // An unknown name gives null rather than an exception, and so does a loadable class that
        // the typemap has no builder for.
        Assert.assertNull(typemap.findBuilder("NoSuchType"));
        Assert.assertNull(typemap.findBuilder("java.util.StringTokenizer"));
        final String[][] cases = {{"Double[0.0]", "abc"}, {"Date[yyyy-MM-dd]", "31.01.2020"}, {"Color", "red"},
                {"HighLowDouble", "1,2"}, {"DoubleSeries", "1,x"}, {"URL", "a.txt"}, {"byte[]", "AAAA"}};
        for (final String[] c : cases) {
            // Only InvalidValueException counts as a refusal: any other exception fails the test,
            // and so does a returned value, through the fail below.
            try {
                typemap.getBuilder(c[0]).create(c[1]);
                Assert.fail(c[0] + " accepted " + c[1]);
            } catch (InvalidValueException expected) {
                // rejected
            }
        }
    }

    @Test
    public void getTypeNamesTheTypeOfAClassOrOfItsSuperclass() {
        // java.sql.Date, a subclass of java.util.Date, is expected as Date, and the project
        // classes as the names of their mapped types. BigInteger is named by its full class name.
        final Object[][] cases = {{Double.class, "Double"}, {StringColor.class, "Color"}, {HierarchyElement.class, "Hierarchy"},
                {SimpleArrayModel.class, "Vector"}, {java.sql.Date.class, "Date"}, {BigInteger.class, "java.math.BigInteger"}};
        for (final Object[] c : cases) {
            Assert.assertEquals(c[1], typemap.getType((Class) c[0]));
        }
    }

}
