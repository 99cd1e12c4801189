/*
 * Turns text values into typed objects, such as numbers, dates, colors, images, URLs, geometries
 * and arrays, by mapping a type name or class to a builder for that type. At class load a fixed
 * array of factories is indexed into a case-insensitive name map and a class map.
 * getBuilder(String) splits an optional bracketed format off the name and asks the matching
 * factory for a new builder bound to that format. When no name matches, it loads the named class
 * by reflection. getBuilder(Class) tries the class map, then derives a name with getType(Class)
 * and takes the name route, giving null where that fails. The numeric parsers map blank text and
 * the markers n.a. and k.A. to null, and several builders wrap checked parse failures in
 * InvalidValueException.
 */
package com.daltevex.data.typemap;

import com.daltevex.data.array.ArrayModel;
import com.daltevex.data.array.SimpleArrayModel;
import com.daltevex.data.table.TableHelper;
import com.daltevex.data.type.DataFile;
import com.daltevex.data.type.DataURL;
import com.daltevex.data.type.HierarchyElement;
import com.daltevex.data.type.HighLowDouble;
import com.daltevex.data.type.HtmlString;
import com.daltevex.data.type.ScaledDouble;
import com.daltevex.data.type.StringColor;
import com.daltevex.data.type.StringDouble;
import com.daltevex.data.type.series.DoubleSeries;
import com.daltevex.hierarchy.Hierarchy;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang.text.StrMatcher;
import org.apache.commons.lang.text.StrTokenizer;

/**
 * Has no instance fields; every instance reads the same static factory tables, so all instances
 * behave alike.
 */
public class DefaultTypemapModel implements TypemapModel {

    /**
     * This order fixes the rows seen through getType(int) and getTypeCount. The trailing numbers
     * mark array indexes, so Double is row 0, Date row 10 and Geometry, the last, row 27, giving
     * 28 rows. Inserting a factory shifts every later row. The factories hold no state, so one
     * shared instance of each serves all lookups.
     */
    private static final BuilderFactory[] builderFactories = new BuilderFactory[] {
            new DoubleBuilderFactory(),
            new FloatBuilderFactory(),
            new LongBuilderFactory(),
            new IntegerBuilderFactory(),
            new ShortBuilderFactory(),
            new ByteBuilderFactory(),             // 5
            new BigDecimalBuilderFactory(),
            new BooleanBuilderFactory(),
            new StringBuilderFactory(),
            new StringBufferBuilderFactory(),     
            new DateBuilderFactory(),             // 10
            new VectorBuilderFactory(),
            new ColorBuilderFactory(),
            new HtmlStringBuilderFactory(),
            new IconBuilderFactory(),
            new ImageBuilderFactory(),            // 15
            new DoubleSeriesBuilderFactory(),
            new HierarchyBuilderFactory(),
            new HighLowDoubleBuilderFactory(),
            new URLBuilderFactory(),
            new FileBuilderFactory(),             // 20
            new DataURLBuilderFactory(),
            new DataFileBuilderFactory(),
            new StringPathBuilderFactory(),
            new StringDoubleBuilderFactory(),
            new ScaledDoubleBuilderFactory(),     // 25
            new ByteArrayBuilderFactory(),
            new GeometryBuilderFactory()
    };
    /**
     * Keyed by each factory's getName under String.CASE_INSENSITIVE_ORDER, so "double", "DOUBLE"
     * and "Double" all find the Double factory. Being a TreeMap, it also makes getType(Class)
     * visit names in case-insensitive alphabetical order rather than array order.
     */
    private static final Map<String, BuilderFactory> builderFactoriesByName;
    /**
     * Keyed by each factory's getType, which is not always the class its builders return. The
     * Vector factory is keyed by Vector.class yet yields ArrayModel values, Hierarchy.class maps
     * to HierarchyElement values, and BufferedImage.class maps to the Image factory.
     */
    private static final Map<Class, BuilderFactory> builderFactoriesByType;

    static {
        builderFactoriesByName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        builderFactoriesByType = new HashMap<Class, BuilderFactory>();
        // A later factory with the same name (ignoring case) or the same type would replace an
        // earlier one in these maps while keeping its own array row. The names and types listed
        // are all distinct, so each factory is reachable by both keys.
        for (int i = 0; i < builderFactories.length; i++) {
            BuilderFactory builderFactory = builderFactories[i];
            builderFactoriesByName.put(builderFactory.getName(), builderFactory);
            builderFactoriesByType.put(builderFactory.getType(), builderFactory);
        }
    }

    /**
     * Each call resolves a name to a fresh builder, so builders from separate calls share no
     * format state such as a DecimalFormat or SimpleDateFormat.
     */
    public Builder getBuilder(String name) throws Exception {
        String format = null;
        // A name with a bracket but no "[]" carries a format. A name containing "[]", like byte[],
        // is looked up whole with no format.
        if (name != null && !name.contains("[]") && name.contains("[")) {
            // Example: for Double[#,##0.00], pos is 6, the format becomes #,##0.00 and the name
            // Double. The last character is dropped on the assumption that it is the closing
            // bracket.
            int pos = name.indexOf("[");
            format = name.substring(pos + 1, name.length() - 1);
            name = name.substring(0, pos);
        }
        // Case is ignored through the TreeMap comparator, so the name part may be written in any
        // case.
        BuilderFactory builderFactory = builderFactoriesByName.get(name);
        if (builderFactory != null) {
            return builderFactory.create(format);
        } else {
            // Here the reflection factory throws ClassNotFoundException when neither the name nor
            // java.lang plus the name loads, or when the class fails isValueType. It throws
            // NoSuchMethodException when the class has no public String constructor. These
            // exceptions reach the caller unchanged.
            return new ReflectionBuilderFactory(name).create(format);    // Unknown type name: look the value class up by reflection
        }
    }

    public Builder getBuilder(Class c) {
        BuilderFactory builderFactory = builderFactoriesByType.get(c);
        return builderFactory != null ? builderFactory.create(null) : findBuilder(getType(c));
    }

    /**
     * Same as getBuilder(String), except that any exception, including an unknown or rejected
     * class name, becomes a null result. Callers must therefore check for null.
     */
    public Builder findBuilder(String name) {
        try {
            return getBuilder(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records nothing: only a message goes to standard error, and the mappings stay fixed to the
     * static factory list.
     */
    public void addMapping(String string, Class cl) {
        System.err.println("Unsupported operation");
    }

    /**
     * Returns the builder's declared type. For registered names this is the factory key rather
     * than the produced value class, for example Vector for the builder that returns ArrayModel.
     * For a reflected class it is the loaded class. Unknown names throw as in getBuilder(String).
     */
    public Class getClass(String type) throws Exception {
        return getBuilder(type).getType();
    }

    /**
     * Makes two passes over the name map. The exact pass runs first, so a registered type wins
     * over a supertype that happens to sort earlier. The second pass takes the first registered
     * supertype of c in case-insensitive name order. With neither, the fully qualified class name
     * is returned, and getBuilder(String) may then resolve it by reflection.
     */
    public String getType(Class c) {
        for (Map.Entry<String, BuilderFactory> stringBuilderEntry : builderFactoriesByName.entrySet()) {
            if (stringBuilderEntry.getValue().getType().equals(c)) {
                return stringBuilderEntry.getValue().getName();
            }
        }

        for (Map.Entry<String, BuilderFactory> stringBuilderEntry : builderFactoriesByName.entrySet()) {
            // Example: java.sql.Timestamp extends Date and has no entry of its own, so this pass
            // returns Date and callers get a Date builder.
            if (stringBuilderEntry.getValue().getType().isAssignableFrom(c)) {
                return stringBuilderEntry.getValue().getName();
            }
        }

        return c.getName();
    }

    /**
     * Tells whether a class named as a type may build its values from text: the types of the builders above and
     * their subclasses, numbers and texts. No other class named in a data file is instantiated.
     *
     * @param c the class
     * @return true if c is such a value type
     */
    public static boolean isValueType(Class c) {
        // Number and CharSequence are accepted up front, so classes such as java.math.BigInteger
        // or java.lang.StringBuilder qualify even though no factory lists them.
        if (Number.class.isAssignableFrom(c) || CharSequence.class.isAssignableFrom(c)) {
            return true;
        }
        // Array order does not matter here: any registered type that is c or a supertype of c
        // suffices.
        for (BuilderFactory builderFactory : builderFactories) {
            if (builderFactory.getType().isAssignableFrom(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * row indexes the factory array directly and is valid from 0 to getTypeCount() - 1; for
     * example, row 10 gives Date. Outside that range the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getType(int row) {
        return builderFactories[row].getName();
    }

    public int getTypeCount() {
        return builderFactories.length;
    }

    /**
     * Every factory below follows this pattern: getName is the key for name lookup, getType the
     * key for class lookup, and create returns a new builder bound to the optional format.
     */
    private static class DoubleBuilderFactory implements BuilderFactory<Double> {

        public Builder<Double> create(String format) {
            return new DoubleBuilder(format);
        }

        public String getName() {
            return "Double";
        }

        public Class getType() {
            return Double.class;
        }

        private static class DoubleBuilder implements Builder<Double> {

            /**
             * Null when no format was given, in which case parse falls back to Double.parseDouble.
             * DecimalFormat is not synchronized, so one builder should not parse on several
             * threads at once.
             */
            NumberFormat format = null;

            private DoubleBuilder(String formatString) {
                if (formatString != null) {
                    // The format string is a DecimalFormat pattern. A malformed pattern throws
                    // IllegalArgumentException here, that is from create(format), before any value
                    // is parsed; through findBuilder that becomes null.
                    format = new DecimalFormat(formatString);
                }
            }

            /**
             * Trims first, then treats null, empty text and the markers n.a. and k.A. as a missing
             * value and returns null. NumberFormat.parse reads from the start and may stop early,
             * so with pattern 0.## the text 1.5x gives 1.5. Without a pattern, Double.parseDouble
             * needs the whole trimmed text and throws an unchecked NumberFormatException, which is
             * not wrapped in InvalidValueException.
             */
            public Double parse(String string) throws InvalidValueException {
                string = string != null ? string.trim() : null;
                if (string != null && !string.equals("") && !string.equals("n.a.") && !string.equals("k.A.")) {
                    if (format != null) {
                        try {
                            return format.parse(string).doubleValue();
                        } catch (ParseException e) {
                            throw new InvalidValueException("Invalid double value " + string, e);
                        }
                    } else {
                        return Double.parseDouble(string);
                    }
                }
                return null;
            }

            public Double create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Double";
            }

            public Class getType() {
                return Double.class;
            }
        }
    }

    private static class ByteArrayBuilderFactory implements BuilderFactory<byte[]> {

        public Builder<byte[]> create(String format) {
            return new ByteArrayBuilder(format);
        }

        /**
         * The name contains "[]", so getBuilder(String) looks it up whole instead of splitting off
         * a format. This factory therefore never receives a format from a name.
         */
        public String getName() {
            return "byte[]";
        }

        public Class getType() {
            return byte[].class;
        }

        private static class ByteArrayBuilder implements Builder<byte[]> {

            private ByteArrayBuilder(String format) {

            }

            /**
             * Hands the whole text, untrimmed and with no missing-value markers, to
             * TableHelper.parseBase64CompressedBinary. Only that method's DataFormatException is
             * wrapped.
             */
            public byte[] parse(String string) throws InvalidValueException {
                try {
                    return TableHelper.parseBase64CompressedBinary(string);
                } catch (DataFormatException e) {
                    throw new InvalidValueException("Invalid byte array format", e);
                }
            }

            public byte[] create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "byte[]";
            }

            public Class getType() {
                return byte[].class;
            }
        }
    }

    private static class FloatBuilderFactory implements BuilderFactory<Float> {

        public Builder<Float> create(String format) {
            return new FloatBuilder(format);
        }

        public String getName() {
            return "Float";
        }

        public Class getType() {
            return Float.class;
        }

        private static class FloatBuilder implements Builder<Float> {

            NumberFormat format = null;

            private FloatBuilder(String formatString) {
                if (formatString != null) {
                    format = new DecimalFormat(formatString);
                }
            }

            /**
             * Follows the same missing-value rules as the Double builder. A pattern result is
             * narrowed with floatValue, and Float.parseFloat throws an unwrapped
             * NumberFormatException for text it cannot read.
             */
            public Float parse(String string) throws InvalidValueException {
                string = string != null ? string.trim() : null;
                if (string != null && !string.equals("") && !string.equals("n.a.") && !string.equals("k.A.")) {
                    if (format != null) {
                        try {
                            return format.parse(string).floatValue();
                        } catch (ParseException e) {
                            throw new InvalidValueException("Invalid float value " + string, e);
                        }
                    } else {
                        return Float.parseFloat(string);
                    }
                }
                return null;
            }

            public Float create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Float";
            }

            public Class getType() {
                return Float.class;
            }
        }
    }

    private static class IntegerBuilderFactory implements BuilderFactory<Integer> {

        public Builder<Integer> create(String format) {
            return new IntegerBuilder(format);
        }

        public String getName() {
            return "Integer";
        }

        public Class getType() {
            return Integer.class;
        }

        private static class IntegerBuilder implements Builder<Integer> {

            NumberFormat format = null;

            private IntegerBuilder(String formatString) {
                if (formatString != null) {
                    format = new DecimalFormat(formatString);
                }
            }

            /**
             * Follows the same missing-value rules as the Double builder. With a pattern, intValue
             * truncates toward zero, so 3.9 gives 3.
             */
            public Integer parse(String string) throws InvalidValueException {
                string = string != null ? string.trim() : null;
                if (string != null && !string.equals("") && !string.equals("n.a.") && !string.equals("k.A.")) {
                    if (format != null) {
                        try {
                            return format.parse(string).intValue();
                        } catch (ParseException e) {
                            throw new InvalidValueException("Invalid integer value " + string, e);
                        }
                    } else {
                        // Without a pattern, everything from the first '.' is dropped, so 3.9
                        // gives 3 and -0.5 gives 0 by way of -0. The text .5 leaves an empty
                        // string, which Integer.parseInt rejects with NumberFormatException. A
                        // comma decimal separator is not stripped, so 3,9 fails.
                        if (string != null && string.contains(".")) {
                            string = string.substring(0, string.indexOf("."));
                        }
                        return Integer.parseInt(string);
                    }
                }
                return null;
            }

            public Integer create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Integer";
            }

            public Class getType() {
                return Integer.class;
            }
        }
    }

    private static class LongBuilderFactory implements BuilderFactory<Long> {

        public Builder<Long> create(String format) {
            return new LongBuilder(format);
        }

        public String getName() {
            return "Long";
        }

        public Class getType() {
            return Long.class;
        }

        private static class LongBuilder implements Builder<Long> {

            NumberFormat format = null;

            private LongBuilder(String formatString) {
                if (formatString != null) {
                    format = new DecimalFormat(formatString);
                }
            }

            /**
             * No text after a '.' is dropped here. Without a pattern, 3.9 throws
             * NumberFormatException; with a pattern, longValue truncates it to 3. A pattern result
             * too large for long comes back from DecimalFormat as a Double, which longValue clamps
             * to Long.MAX_VALUE.
             */
            public Long parse(String string) throws InvalidValueException {
                string = string != null ? string.trim() : null;
                if (string != null && !string.equals("") && !string.equals("n.a.") && !string.equals("k.A.")) {
                    if (format != null) {
                        try {
                            return format.parse(string).longValue();
                        } catch (ParseException e) {
                            throw new InvalidValueException("Invalid long value " + string, e);
                        }
                    } else {
                        return Long.parseLong(string);
                    }
                }
                return null;
            }

            public Long create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Long";
            }

            public Class getType() {
                return Long.class;
            }
        }
    }

    private static class ShortBuilderFactory implements BuilderFactory<Short> {

        public Builder<Short> create(String format) {
            return new ShortBuilder(format);
        }

        public String getName() {
            return "Short";
        }

        public Class getType() {
            return Short.class;
        }

        private static class ShortBuilder implements Builder<Short> {

            NumberFormat format = null;

            private ShortBuilder(String formatString) {
                if (formatString != null) {
                    format = new DecimalFormat(formatString);
                }
            }

            /**
             * The early return applies the same missing-value rules as the other numeric builders.
             * Short.parseShort rejects text outside -32768..32767. A pattern result, however, is
             * narrowed by shortValue, which wraps: 40000 becomes 40000 - 65536 = -25536.
             */
            public Short parse(String string) throws InvalidValueException {
                string = string != null ? string.trim() : null;
                if (string == null || string.equals("") || string.equals("n.a.") || string.equals("k.A.")) {
                    return null;
                }
                if (format != null) {
                    try {
                        return format.parse(string).shortValue();
                    } catch (ParseException e) {
                        throw new InvalidValueException("Invalid short value " + string, e);
                    }
                } else {
                    return Short.parseShort(string);
                }
            }

            public Short create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Short";
            }

            public Class getType() {
                return Short.class;
            }
        }
    }

    private static class ByteBuilderFactory implements BuilderFactory<Byte> {

        public Builder<Byte> create(String format) {
            return new ByteBuilder(format);
        }

        public String getName() {
            return "Byte";
        }

        public Class getType() {
            return Byte.class;
        }

        private static class ByteBuilder implements Builder<Byte> {

            NumberFormat format = null;

            private ByteBuilder(String formatString) {
                if (formatString != null) {
                    format = new DecimalFormat(formatString);
                }
            }

            /**
             * Byte.parseByte accepts only -128..127. With a pattern, byteValue keeps the low eight
             * bits, so 200 becomes 200 - 256 = -56 and 300 becomes 44.
             */
            public Byte parse(String string) throws InvalidValueException {
                string = string != null ? string.trim() : null;
                if (string == null || string.equals("") || string.equals("n.a.") || string.equals("k.A.")) {
                    return null;
                }
                if (format != null) {
                    try {
                        return format.parse(string).byteValue();
                    } catch (ParseException e) {
                        throw new InvalidValueException("Invalid byte value " + string, e);
                    }
                } else {
                    return Byte.parseByte(string);
                }
            }

            public Byte create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Byte";
            }

            public Class getType() {
                return Byte.class;
            }
        }
    }

    private static class BooleanBuilderFactory implements BuilderFactory<Boolean> {

        public Builder<Boolean> create(String format) {
            return new BooleanBuilder(format);
        }

        public String getName() {
            return "Boolean";
        }

        public Class getType() {
            return Boolean.class;
        }

        private static class BooleanBuilder implements Builder<Boolean> {

            /**
             * Any format is ignored.
             */
            private BooleanBuilder(String format) {

            }

            /**
             * Never returns null. Boolean.parseBoolean yields true only for true in any letter
             * case, and false for null, empty text, n.a., yes or 1. Trimming first lets " TRUE "
             * count as true.
             */
            public Boolean parse(String string) throws InvalidValueException {
                string = string != null ? string.trim() : null;
                return Boolean.parseBoolean(string);
            }

            public Boolean create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Boolean";
            }

            public Class getType() {
                return Boolean.class;
            }
        }
    }

    private static class BigDecimalBuilderFactory implements BuilderFactory<BigDecimal> {

        public Builder<BigDecimal> create(String format) {
            return new BigDecimalBuilder(format);
        }

        public String getName() {
            return "BigDecimal";
        }

        public Class getType() {
            return BigDecimal.class;
        }

        private static class BigDecimalBuilder implements Builder<BigDecimal> {

            private BigDecimalBuilder(String format) {
            }

            /**
             * Only null maps to null. Empty text or n.a. reach new BigDecimal and throw an
             * unchecked NumberFormatException. The format is ignored, and the result keeps the
             * scale written in the text, so 1.50 keeps scale 2.
             */
            public BigDecimal parse(String string) throws InvalidValueException {
                string = string != null ? string.trim() : null;
                if (string != null) {
                    return new BigDecimal(string);
                } else {
                    return null;
                }
            }

            public BigDecimal create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "BigDecimal";
            }

            public Class getType() {
                return BigDecimal.class;
            }
        }
    }

    private static class StringBuilderFactory implements BuilderFactory<String> {

        public Builder<String> create(String format) {
            return new StringBuilder(format);
        }

        public String getName() {
            return "String";
        }

        public Class getType() {
            return String.class;
        }

        private static class StringBuilder implements Builder<String> {

            private StringBuilder(String format) {
                
            }

            /**
             * Returns the text untouched and untrimmed. Only the exact marker n.a. becomes null,
             * so k.A. and empty text stay as given.
             */
            public String parse(String string) throws InvalidValueException {
                if (string != null && string.equals("n.a.")) {
                    return null;
                } else {
                    return string;
                }
            }

            public String create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "String";
            }

            public Class getType() {
                return String.class;
            }
        }
    }

    private static class StringPathBuilderFactory implements BuilderFactory<String[]> {

        public Builder<String[]> create(String format) {
            return new StringPathBuilder(format);
        }

        public String getName() {
            return "StringPath";
        }

        public Class getType() {
            return String[].class;
        }

        private static class StringPathBuilder implements Builder<String[]> {

            private StringPathBuilder(String format) {

            }

            public String[] parse(String string) throws InvalidValueException {
                // Splits on commas with commons-lang StrTokenizer, so a,b,c gives three elements.
                // Null gives an empty array rather than null.
                return string != null ? new StrTokenizer(string, StrMatcher.charMatcher(',')).getTokenArray() : new String[0];
            }

            public String[] create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "StringPath";
            }

            public Class getType() {
                return String[].class;
            }
        }
    }

    private static class StringDoubleBuilderFactory implements BuilderFactory<StringDouble> {

        public Builder<StringDouble> create(String format) {
            return new StringDoubleBuilder(format);
        }

        public String getName() {
            return "StringDouble";
        }

        public Class getType() {
            return StringDouble.class;
        }

        private static class StringDoubleBuilder implements Builder<StringDouble> {

            private StringDoubleBuilder(String format) {

            }

            /**
             * Passes the raw text, untrimmed and possibly null, to the StringDouble constructor,
             * which decides what is valid. The format is ignored.
             */
            public StringDouble parse(String string) throws InvalidValueException {
                return new StringDouble(string);
            }

            public StringDouble create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "StringDouble";
            }

            public Class getType() {
                return StringDouble.class;
            }
        }
    }

    private static class ScaledDoubleBuilderFactory implements BuilderFactory<ScaledDouble> {

        public Builder<ScaledDouble> create(String format) {
            return new ScaledDoubleBuilder(format);
        }

        public String getName() {
            return "ScaledDouble";
        }

        public Class getType() {
            return ScaledDouble.class;
        }

        private static class ScaledDoubleBuilder implements Builder<ScaledDouble> {

            /**
             * Both stay null when no format was given; otherwise they are read from a format of
             * the form scale,offset.
             */
            private Double scale;
            private Double offset;

            private ScaledDoubleBuilder(String format) {
                if (format != null) {
                    // Example: the name ScaledDouble[2.5,10] gives the format 2.5,10, so scale 2.5
                    // and offset 10.0. A format with one number leaves strings[1] out of range,
                    // and create(format) throws ArrayIndexOutOfBoundsException. A non-numeric
                    // token throws NumberFormatException the same way. Through findBuilder, both
                    // become null.
                    StrTokenizer tokenizer = new StrTokenizer(format, StrMatcher.charMatcher(','));
                    final String[] strings = tokenizer.getTokenArray();
                    scale = Double.parseDouble(strings[0]);
                    offset = Double.parseDouble(strings[1]);
                } else {
                    scale = null;
                    offset = null;
                }
            }

            /**
             * Only null and empty text give null; n.a. gets no special handling.
             * Double.parseDouble ignores surrounding whitespace and throws NumberFormatException
             * for other text. Scale and offset go to ScaledDouble as they are, possibly null.
             */
            public ScaledDouble parse(String string) throws InvalidValueException {
                if (string != null && !string.equals("")) {
                    return new ScaledDouble(Double.parseDouble(string), scale, offset);
                } else {
                    return null;
                }
            }

            public ScaledDouble create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "ScaledDouble";
            }

            public Class getType() {
                return ScaledDouble.class;
            }
        }
    }

    private static class StringBufferBuilderFactory implements BuilderFactory<StringBuffer> {

        public Builder<StringBuffer> create(String format) {
            return new StringBufferBuilder(format);
        }

        public String getName() {
            return "StringBuffer";
        }

        public Class getType() {
            return StringBuffer.class;
        }

        private static class StringBufferBuilder implements Builder<StringBuffer> {

            private StringBufferBuilder(String format) {

            }

            /**
             * Each call returns a new buffer, so editing one value does not touch another. Null
             * text makes the StringBuffer constructor throw NullPointerException.
             */
            public StringBuffer parse(String string) throws InvalidValueException {
                return new StringBuffer(string);
            }

            public StringBuffer create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "StringBuffer";
            }

            public Class getType() {
                return StringBuffer.class;
            }
        }
    }

    private static class ColorBuilderFactory implements BuilderFactory<Color> {

        public Builder<Color> create(String format) {
            return new ColorBuilder(format);
        }

        public String getName() {
            return "Color";
        }

        public Class getType() {
            return Color.class;
        }

        private static class ColorBuilder implements Builder<Color> {

            private ColorBuilder(String format) {

            }

            /**
             * Builds a StringColor from the text and returns it typed as Color, so values made
             * here are StringColor instances. The format is ignored.
             */
            public Color parse(String string) throws InvalidValueException {
                return new StringColor(string);
            }

            public Color create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Color";
            }

            public Class getType() {
                return Color.class;
            }
        }
    }

    private static class VectorBuilderFactory implements BuilderFactory<ArrayModel> {

        public Builder<ArrayModel> create(String format) {
            return new VectorBuilder(format);
        }

        public String getName() {
            return "Vector";
        }

        public Class getType() {
            return Vector.class;
        }

        private static class VectorBuilder implements Builder<ArrayModel> {

            private VectorBuilder(String format) {
            }

            /**
             * Only the exact marker n.a. gives null; all other text, null included, goes to
             * SimpleArrayModel. The builder reports Vector as its type although the value is an
             * ArrayModel.
             */
            public ArrayModel parse(String string) throws InvalidValueException {
                if (string != null && string.equals("n.a.")) {
                    return null;
                } else {
                    return new SimpleArrayModel(string);
                }
            }

            public ArrayModel create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Vector";
            }

            public Class getType() {
                return Vector.class;
            }
        }
    }

    private static class IconBuilderFactory implements BuilderFactory<Icon> {

        public Builder<Icon> create(String format) {
            return new IconBuilder(format);
        }

        public String getName() {
            return "Icon";
        }

        public Class getType() {
            return Icon.class;
        }

        private static class IconBuilder implements Builder<Icon> {

            private IconBuilder(String format) {

            }

            /**
             * ImageIcon(String) takes the text as a file name. The format is ignored.
             */
            public Icon parse(String string) throws InvalidValueException {
                return new ImageIcon(string);    //NOTE: This does not check if the icon is invalid
            }

            public Icon create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Icon";
            }

            public Class getType() {
                return Icon.class;
            }
        }
    }

    private static class ImageBuilderFactory implements BuilderFactory<Image> {

        public Builder<Image> create(String format) {
            return new ImageBuilder(format);
        }

        public String getName() {
            return "Image";
        }

        /**
         * Registered under BufferedImage.class, so getBuilder(BufferedImage.class) finds this
         * factory directly. getBuilder(Image.class) finds no exact or supertype match, falls to
         * reflection on java.awt.Image, fails isValueType there, and returns null.
         */
        public Class getType() {
            return BufferedImage.class;
        }

        private static class ImageBuilder implements Builder<Image> {

            private ImageBuilder(String format) {

            }

            public Image parse(String string) throws InvalidValueException {
                BufferedImage bufferedImage = null;
                if (string != null) {
                    if (string.startsWith("http://") || string.startsWith("https://")) {
                        try {
                            bufferedImage = ImageIO.read(new URL(string));
                        } catch (IOException e) {
                            throw new InvalidValueException("Invalid image value " + string, e);
                        }
                    } else {
                        try {
                            bufferedImage = ImageIO.read(new File(string));
                        } catch (IOException e) {
                            throw new InvalidValueException("Invalid image value " + string, e);
                        }
                    }
                }
                return bufferedImage;
            }

            public Image create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Image";
            }

            public Class getType() {
                return BufferedImage.class;
            }
        }
    }

    private static class HtmlStringBuilderFactory implements BuilderFactory<HtmlString> {

        public Builder<HtmlString> create(String format) {
            return new HtmlStringBuilder(format);
        }

        public String getName() {
            return "HtmlString";
        }

        public Class getType() {
            return HtmlString.class;
        }

        private static class HtmlStringBuilder implements Builder<HtmlString> {

            private HtmlStringBuilder(String format) {

            }

            /**
             * Passes the raw text to HtmlString; the format is ignored.
             */
            public HtmlString parse(String string) throws InvalidValueException {
                return new HtmlString(string);
            }

            public HtmlString create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "HtmlString";
            }

            public Class getType() {
                return HtmlString.class;
            }
        }
    }

    private static class DoubleSeriesBuilderFactory implements BuilderFactory<DoubleSeries> {

        public Builder<DoubleSeries> create(String format) {
            return new DoubleSeriesBuilder(format);
        }

        public String getName() {
            return "DoubleSeries";
        }

        public Class getType() {
            return DoubleSeries.class;
        }

        private static class DoubleSeriesBuilder implements Builder<DoubleSeries> {

            private DoubleSeriesBuilder(String format) {

            }

            /**
             * The whole text goes to the DoubleSeries constructor unchanged, with no trimming or
             * missing-value check.
             */
            public DoubleSeries parse(String string) throws InvalidValueException {
                return new DoubleSeries(string);
            }

            public DoubleSeries create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "DoubleSeries";
            }

            public Class getType() {
                return DoubleSeries.class;
            }
        }
    }

    private static class GeometryBuilderFactory implements BuilderFactory<Geometry> {

        public Builder<Geometry> create(String format) {
            return newBuilder(format);
        }

        public String getName() {
            return "Geometry";
        }

        public Class getType() {
            return Geometry.class;
        }

        /**
         * This public helper returns the concrete builder type, and create goes through it.
         */
        public GeometryBuilder newBuilder(String format) {
            return new GeometryBuilder(format);
        }

        private static class GeometryBuilder implements Builder<Geometry> {

            private GeometryBuilder(String format) {

            }

            /**
             * Reads the text as Well-Known Text with a new JTS WKTReader per call, so POINT (1 2)
             * gives a Point and no parser state is kept between calls. A JTS ParseException is
             * wrapped in InvalidValueException.
             */
            public Geometry parse(String string) throws InvalidValueException {
                Geometry geometry = null;
                try {
                    final WKTReader reader = new WKTReader();
                    geometry = reader.read(string);
                } catch (com.vividsolutions.jts.io.ParseException e) {
                    throw new InvalidValueException("Invalid geometry format", e);
                }
                return geometry;
            }

            public Geometry create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Geometry";
            }

            public Class getType() {
                return Geometry.class;
            }
        }
    }

    private static class HierarchyBuilderFactory implements BuilderFactory<HierarchyElement> {

        public Builder<HierarchyElement> create(String format) {
            return new HierarchyBuilder(format);
        }

        public String getName() {
            return "Hierarchy";
        }

        /**
         * Keyed under Hierarchy.class although its builders return HierarchyElement values, so
         * getBuilder(Hierarchy.class) finds this factory by the exact match.
         */
        public Class getType() {
            return Hierarchy.class;
        }

        private static class HierarchyBuilder implements Builder<HierarchyElement> {

            private HierarchyBuilder(String format) {

            }

            /**
             * Passes the raw text to HierarchyElement; the format is ignored.
             */
            public HierarchyElement parse(String string) throws InvalidValueException {
                return new HierarchyElement(string);
            }

            public HierarchyElement create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Hierarchy";
            }

            public Class getType() {
                return Hierarchy.class;
            }
        }
    }

    private static class HighLowDoubleBuilderFactory implements BuilderFactory<HighLowDouble> {

        public Builder<HighLowDouble> create(String format) {
            return new HighLowDoubleBuilder(format);
        }

        public String getName() {
            return "HighLowDouble";
        }

        public Class getType() {
            return HighLowDouble.class;
        }

        private static class HighLowDoubleBuilder implements Builder<HighLowDouble> {

            private HighLowDoubleBuilder(String format) {

            }

            /**
             * Passes the raw text to HighLowDouble, which decides what is valid; the format is
             * ignored.
             */
            public HighLowDouble parse(String string) throws InvalidValueException {
                return new HighLowDouble(string);
            }

            public HighLowDouble create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "HighLowDouble";
            }

            public Class getType() {
                return HighLowDouble.class;
            }
        }
    }

    private static class URLBuilderFactory implements BuilderFactory<URL> {

        public Builder<URL> create(String format) {
            return new URLBuilder(format);
        }

        public String getName() {
            return "URL";
        }

        public Class getType() {
            return URL.class;
        }

        private static class URLBuilder implements Builder<URL> {

            private URLBuilder(String format) {

            }

            /**
             * new URL checks only the form of the text and opens no connection. A malformed value,
             * such as text with no scheme, is wrapped in InvalidValueException.
             */
            public URL parse(String string) throws InvalidValueException {
                try {
                    return new URL(string);
                } catch (MalformedURLException e) {
                    throw new InvalidValueException("Invalid URL value " + string, e);
                }
            }

            public URL create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "URL";
            }

            public Class getType() {
                return URL.class;
            }
        }
    }

    private static class FileBuilderFactory implements BuilderFactory<File> {

        public Builder<File> create(String format) {
            return new FileBuilder(format);
        }

        public String getName() {
            return "File";
        }

        public Class getType() {
            return File.class;
        }

        private static class FileBuilder implements Builder<File> {

            private FileBuilder(String format) {

            }

            /**
             * Builds a path object only; the file is not checked for existence. Null text makes
             * the File constructor throw NullPointerException.
             */
            public File parse(String string) throws InvalidValueException {
                return new File(string);
            }

            public File create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "File";
            }

            public Class getType() {
                return File.class;
            }
        }
    }

    private static class DataURLBuilderFactory implements BuilderFactory<DataURL> {

        public Builder<DataURL> create(String format) {
            // URLBuilder here names this factory's own nested class, not the one in
            // URLBuilderFactory, so the builder yields DataURL values.
            return new URLBuilder(format);
        }

        public String getName() {
            return "DataURL";
        }

        public Class getType() {
            return DataURL.class;
        }

        private static class URLBuilder implements Builder<DataURL> {

            private URLBuilder(String format) {

            }

            /**
             * Applies the same URL form check as the plain URL builder, then wraps the URL in a
             * DataURL.
             */
            public DataURL parse(String string) throws InvalidValueException {
                try {
                    return new DataURL(new URL(string));
                } catch (MalformedURLException e) {
                    throw new InvalidValueException("Invalid url value " + string, e);
                }
            }

            public DataURL create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "DataURL";
            }

            public Class getType() {
                return DataURL.class;
            }
        }
    }

    private static class DataFileBuilderFactory implements BuilderFactory<DataFile> {

        public Builder<DataFile> create(String format) {
            // FileBuilder here names this factory's own nested class, so the builder yields
            // DataFile values wrapping a File.
            return new FileBuilder(format);
        }

        public String getName() {
            return "DataFile";
        }

        public Class getType() {
            return DataFile.class;
        }

        private static class FileBuilder implements Builder<DataFile> {

            private FileBuilder(String format) {

            }

            public DataFile parse(String string) throws InvalidValueException {
                return new DataFile(new File(string));
            }

            public DataFile create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "DataFile";
            }

            public Class getType() {
                return DataFile.class;
            }
        }
    }

    /**
     * Declared with the raw BuilderFactory and Builder types, so create and parse return
     * DateBuilder, Date and Object without generic checks.
     */
    private static class DateBuilderFactory implements BuilderFactory {

        public DateBuilder create(String format) {
            return new DateBuilder(format);
        }

        public String getName() {
            return "Date";
        }

        public Class getType() {
            return Date.class;
        }

        private static class DateBuilder implements Builder {

            /**
             * Never null after construction: it holds a pattern when one is given, otherwise
             * SimpleDateFormat's default pattern for the default locale. SimpleDateFormat is not
             * synchronized, so one builder must not parse on several threads at once.
             */
            DateFormat format = null;

            private DateBuilder(String formatString) {
                if (formatString != null) {
                    // An invalid pattern throws IllegalArgumentException from create(format).
                    format = new SimpleDateFormat(formatString);
                } else {
                    format = new SimpleDateFormat();
                }
            }

            /**
             * Trims, then DateFormat.parse reads from the start of the text and may ignore
             * trailing characters; failures are wrapped in InvalidValueException. There is no
             * missing-value handling, so n.a. fails. The format is lenient by default, so
             * out-of-range fields roll over instead of failing.
             */
            public Date parse(String string) throws InvalidValueException {
                string = string != null ? string.trim() : null;
                try {
                    return format.parse(string);
                } catch (ParseException e) {
                    throw new InvalidValueException("Invalid date value " + string, e);
                }
            }

            public Object create(String string) throws InvalidValueException {
                return parse(string);
            }

            public String getName() {
                return "Date";
            }

            public Class getType() {
                return Date.class;
            }
        }
    }

//-------------------------------------------------------------------------

    private static class ReflectionBuilderFactory implements BuilderFactory<Object> {

        /**
         * Holds the class loaded by the constructor; every builder this factory creates shares it.
         */
        private Class type;
        /**
         * Holds the public one-String constructor of type, the only way values are built for a
         * reflected class.
         */
        private Constructor constructor = null;

        /**
         * Resolves className in two tries with the class loader of DefaultTypemapModel: first as
         * given, then under java.lang, so StringBuilder loads java.lang.StringBuilder. Passing
         * false to Class.forName defers static initialisation, so a class rejected by isValueType
         * never runs its initialisers here. If both tries fail, the exception of the first try is
         * kept as the cause.
         */
        private ReflectionBuilderFactory(String className) throws Exception {
            Class cl;
            try {
                cl = Class.forName(className, false, DefaultTypemapModel.class.getClassLoader());
            } catch (ClassNotFoundException e1) {
                try {
                    cl = Class.forName("java.lang." + className, false, DefaultTypemapModel.class.getClassLoader());
                } catch (ClassNotFoundException e2) {
                    throw new ClassNotFoundException("Invalid class " + className, e1);
                }
            }
            if (cl != null) {
                // Example: Character loads from java.lang but is no Number, CharSequence or
                // registered type, so it is rejected; java.math.BigInteger passes as a Number.
                if (!isValueType(cl)) {
                    throw new ClassNotFoundException("Invalid class " + className);
                }
                // getConstructor finds only public constructors. A value type without one taking a
                // String, such as java.util.concurrent.atomic.AtomicInteger, throws
                // NoSuchMethodException out of getBuilder(String).
                constructor = cl.getConstructor(new Class[]{String.class});
                this.type = cl;
            }
        }

        /**
         * Every builder reuses the same constructor and type. The format is passed on but not
         * kept.
         */
        public ReflectionBuilder create(String format) {
            return new ReflectionBuilder(constructor, type, format);
        }

        /**
         * This fixed name is never a key in builderFactoriesByName, so the factory is reached only
         * as the fallback of getBuilder(String).
         */
        public String getName() {
            return "Reflection";
        }

        public Class getType() {
            return type;
        }

        private static class ReflectionBuilder implements Builder<Object> {

            private Constructor constructor;
            private Class type;

            private ReflectionBuilder(Constructor constructor, Class type, String format) {
                this.constructor = constructor;
                this.type = type;
            }

            /**
             * Calls the String constructor with the text, null included. A constructor that throws
             * surfaces as InvocationTargetException and is wrapped. For example, BigInteger with
             * text abc becomes an InvalidValueException whose cause holds the
             * NumberFormatException.
             */
            public Object parse(String string) throws InvalidValueException {
                Object[] args = new Object[]{string};
                try {
                    return constructor.newInstance(args);
                } catch (InstantiationException e) {
                    throw new InvalidValueException("Invalid " + type.getName() + " value " + string, e);
                } catch (IllegalAccessException e) {
                    throw new InvalidValueException("Invalid " + type.getName() + " value " + string, e);
                } catch (InvocationTargetException e) {
                    throw new InvalidValueException("Invalid " + type.getName() + " value " + string, e);
                }
            }

            public Object create(String string) throws InvalidValueException {
                return parse(string);
            }

            /**
             * Uses the simple class name, so a builder for java.math.BigInteger reports
             * BigInteger, while its factory always reports Reflection.
             */
            public String getName() {
                return type.getSimpleName();
            }

            public Class getType() {
                return type;
            }
        }
    }
}
