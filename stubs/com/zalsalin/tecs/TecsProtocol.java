/* Replacement for the maker's TECS client library (com.zalsalin.tecs): written for CinemaSetup from its callers. */
package com.zalsalin.tecs;

import com.zalsalin.parameter.NumberRangeChecker;
import com.zalsalin.parameter.RangeChecker;
import com.zalsalin.parameter.StringRangeChecker;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.ValueType;
import com.zalsalin.util.UnsignedInt32;

/**
 * The line protocol spoken between {@link TecsClient} and the stand-in cinema
 * processor (com.zalsalin.standin.CinemaProcessorStandIn). One request or
 * message per line of UTF-8 text, fields separated by one space, a value's
 * text always last (the rest of the line, backslash, CR and LF escaped).
 * <pre>
 * client: LIST                  device: PARAM &lt;id&gt; &lt;flags&gt; &lt;checker&gt; &lt;type&gt; &lt;text&gt; ... END
 * client: SET &lt;id&gt; &lt;type&gt; &lt;text&gt;  device: OK &lt;id&gt;  or  ERR &lt;id&gt; &lt;StatusCode&gt;
 * client: USBID                 device: USBID &lt;product id&gt;
 * device, to every client on each change:  CHANGED &lt;id&gt; &lt;type&gt; &lt;text&gt;
 * </pre>
 * type is a ValueType name, text the value's stringValue(); flags are three characters, 'r' readable,
 * 'w' writeable, 'e' enabled, or '-'; checker is "-", "range:&lt;min&gt;:&lt;max&gt;"
 * or "length:&lt;max&gt;". The device sends the CHANGED line of a SET to the
 * requesting client before its OK.
 */
public final class TecsProtocol {

    public static final String LIST = "LIST";
    public static final String PARAM = "PARAM";
    public static final String END = "END";
    public static final String SET = "SET";
    public static final String OK = "OK";
    public static final String ERR = "ERR";
    public static final String CHANGED = "CHANGED";
    public static final String USBID = "USBID";

    private TecsProtocol() {
    }

    /**
     * Returns "&lt;type&gt; &lt;escaped text&gt;" for a value.
     */
    public static String format(Value value) {
        return value.getType().name() + ' ' + escape(value.stringValue());
    }

    /**
     * Rebuilds a value from its type name and escaped text.
     *
     * @throws IllegalArgumentException if the type or the text is not valid
     */
    public static Value parse(String typeName, String escapedText) {
        return ValueFactory.getValue(unescape(escapedText), ValueType.valueOf(typeName));
    }

    /**
     * Returns the checker field for a range checker (null gives "-").
     */
    public static String format(RangeChecker checker) {
        if (checker instanceof NumberRangeChecker) {
            NumberRangeChecker range = (NumberRangeChecker) checker;
            return "range:" + range.getMin().stringValue() + ':' + range.getMax().stringValue();
        } else if (checker instanceof StringRangeChecker) {
            return "length:" + ((StringRangeChecker) checker).getLength().longValue();
        }
        return "-";
    }

    /**
     * Rebuilds a range checker from its field; "-" gives null.
     *
     * @throws IllegalArgumentException if the field is not valid
     */
    public static RangeChecker parseChecker(String field, ValueType type) {
        String[] parts = field.split(":");
        if (parts[0].equals("range") && parts.length == 3) {
            return new NumberRangeChecker(ValueFactory.getValue(parts[1], type),
                    ValueFactory.getValue(parts[2], type));
        } else if (parts[0].equals("length") && parts.length == 2) {
            return new StringRangeChecker(new UnsignedInt32(Long.parseLong(parts[1])));
        } else if (field.equals("-")) {
            return null;
        }
        throw new IllegalArgumentException("Bad range checker field: " + field);
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                sb.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
