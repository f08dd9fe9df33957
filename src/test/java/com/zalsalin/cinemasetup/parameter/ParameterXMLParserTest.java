/*
 * Parses one embedded device description before each test and checks the ParameterSet that
 * ParameterXMLParser builds from it. The checks cover which dotted ids appear, where each default
 * comes from, how setValue enforces ranges, enumerations, string lengths and writability, and how
 * change events and unknown ids behave. The tests also cover what main prints and how it fails.
 * The parser and set fields are rebuilt in @BeforeEach, so each test starts from the parsed
 * defaults. The param, value and refusal helpers read from that shared set.
 */
package com.zalsalin.cinemasetup.parameter;

import static com.zalsalin.parameter.ValueFactory.getValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.StatusCode;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.IdValueStatusException;
import com.zalsalin.parameter.exception.ParameterNotFoundException;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParameterXMLParserTest {

    /**
     * Spliced into XML at every %1$s by formatted(), so level, trim, secret, gain and hidden all
     * use type Dev.Level: range -10..10 with default 3.
     */
    private static final String REF =
        "<parameter-type><parameter-type-ref>Dev.Level</parameter-type-ref></parameter-type>";
    /**
     * Category a is readable and writable, ro is read-only and off is disabled. Parameter
     * attributes override their category: trim is writable="false", and gain is writable="true"
     * inside ro. trim also replaces the type's default with -2.
     */
    private static final String XML = """
        <device id="Dev"><parameter-file-version>2.1</parameter-file-version>
          <types><type id="Level">
            <restriction><range><min-number><int-value>-10</int-value></min-number>
              <max-number><int-value>10</int-value></max-number></range></restriction>
            <default-value><int-value>3</int-value></default-value>
          </type></types>
          <categories>
            <category id="a" readable="true" writable="true"><parameters>
              <parameter id="level">%1$s</parameter>
              <parameter id="trim" writable="false">%1$s
                <default-value><int-value>-2</int-value></default-value></parameter>
              <parameter id="input"><parameter-type><parameter-type-def>
                <enumeration>
                  <enumerated-value id="dig"/><enumerated-value id="ana"/><enumerated-value id="mic"/>
                </enumeration>
                <default-value><enumerated-value-ref>ana</enumerated-value-ref></default-value>
              </parameter-type-def></parameter-type></parameter>
              <parameter id="name"><parameter-type><parameter-type-def>
                <restriction><max-string-length>5</max-string-length></restriction>
                <default-value><string-value>abc</string-value></default-value>
              </parameter-type-def></parameter-type></parameter>
              <parameter id="secret">%1$s</parameter>
              <parameter id="count"><parameter-type><parameter-type-def>
                <default-value><int-value>4</int-value></default-value>
              </parameter-type-def></parameter-type></parameter>
            </parameters></category>
            <category id="ro" readable="true" writable="false"><parameters>
              <parameter id="serial"><parameter-type><parameter-type-def>
                <default-value><string-value>SN1</string-value></default-value>
              </parameter-type-def></parameter-type></parameter>
              <parameter id="gain" writable="true">%1$s</parameter>
            </parameters></category>
            <category id="off" enabled="false">
              <parameters><parameter id="hidden">%1$s</parameter></parameters></category>
          </categories>
        </device>
        """.formatted(REF);

    /**
     * The ids the tests expect from the parser, as device.category.parameter in document order.
     * Dev.a.secret is ignored and Dev.off.hidden sits in a disabled category, so neither is
     * listed.
     */
    private static final List<String> IDS =
        List.of("Dev.a.level", "Dev.a.trim", "Dev.a.input", "Dev.a.name", "Dev.a.count", "Dev.ro.serial", "Dev.ro.gain");

    private ParameterXMLParser parser;
    private ParameterSet set;

    @BeforeEach
    void parse() throws Exception {
        parser = new ParameterXMLParser();
        // Registered before parse with the bare parameter id "secret", not the dotted one. The
        // tests then expect Dev.a.secret to be missing from the set.
        parser.ignoreParameter("secret");
        // A fresh parse per test keeps values set in one test from leaking into the next.
        set = parser.parse(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
    }

    private Parameter param(String id) throws Exception {
        return set.getSingleParameter(new Id(id));
    }

    private Value value(String id) throws Exception {
        return param(id).getValue();
    }

    /** Sets the value, expecting a refusal; returns its status code. */
    private StatusCode refusal(String id, Value value) throws Exception {
        Parameter p = param(id);
        IdStatusException e = assertThrows(IdStatusException.class, () -> p.setValue(value));
        // The first status must carry the parameter's own id, so the refusal is tied to the
        // parameter that was set.
        assertEquals(p.getId(), e.getStatusArray()[0].getId());
        return e.getStatusArray()[0].getStatusCode();
    }

    @Test
    void parsesIdsTypesAndDefaults() throws Exception {
        // The wildcard "*" returns the info of every parameter; the ids are compared in order as
        // strings.
        List<String> ids =
            Arrays.stream(set.getInfo(new Id[] {new Id("*")})).map(i -> i.getId().toString()).toList();
        assertEquals(IDS, ids);                          // not the ignored one, nor the disabled category
        assertEquals("2.1", parser.getFileVersion());
        assertEquals(getValue(3), value("Dev.a.level"));      // the type's default
        assertEquals(getValue(-2), value("Dev.a.trim"));      // the parameter's own
        // Enumerated values become ints by position (dig 0, ana 1, mic 2), so the default "ana"
        // reads back as 1.
        assertEquals(getValue(1), value("Dev.a.input"));      // enum ref "ana"
        assertEquals(getValue("abc"), value("Dev.a.name"));
        assertEquals(getValue("SN1"), value("Dev.ro.serial"));
    }

    @Test
    void setValueKeepsRangesAndWritability() throws Exception {
        // 11 is one above the type's max of 10, so it is refused with VALUE_OUT_OF_RANGE.
        assertEquals(StatusCode.VALUE_OUT_OF_RANGE, refusal("Dev.a.level", getValue(11)));
        // The refused value leaves the old default 3 in place.
        assertEquals(getValue(3), value("Dev.a.level"));
        param("Dev.a.level").setValue(getValue(-10));                   // bounds are inside

        // Three enumerated values allow only 0..2, so 3 is out of range, and 2, the last index, is
        // accepted.
        assertEquals(StatusCode.VALUE_OUT_OF_RANGE, refusal("Dev.a.input", getValue(3))); // 0..2
        param("Dev.a.input").setValue(getValue(2));
        // "abcdef" has 6 characters against max-string-length 5, while "abcde" with exactly 5
        // passes.
        assertEquals(StatusCode.VALUE_OUT_OF_RANGE, refusal("Dev.a.name", getValue("abcdef")));
        param("Dev.a.name").setValue(getValue("abcde"));
        param("Dev.a.count").setValue(getValue(-4));                    // no restriction: any int

        // writable="false" in a writable category; a read-only category; writable="true" in it
        assertEquals(StatusCode.NOT_WRITEABLE, refusal("Dev.a.trim", getValue(0)));
        // The refused write leaves trim's own default -2.
        assertEquals(getValue(-2), value("Dev.a.trim"));
        assertEquals(StatusCode.NOT_WRITEABLE, refusal("Dev.ro.serial", getValue("x")));
        // gain overrides its read-only category with writable="true", so 7 (inside -10..10) is
        // accepted.
        param("Dev.ro.gain").setValue(getValue(7));
    }

    @Test
    void changeFiresEventFromTheOneParameter() throws Exception {
        Parameter level = param("Dev.a.level");
        // Both lookups must return the same instance, so a listener added through the set hears
        // changes made on this object.
        assertSame(level, param("Dev.a.level"));
        assertSame(level, set.getParameter(new Id[] {new Id("Dev.a.level")})[0]);
        assertEquals(IDS.size(), set.getParameter(new Id[] {new Id("*")}).length);

        List<PropertyChangeEvent> events = new ArrayList<>();
        // One listener is added to every parameter through "*".
        set.addListener(new Id[] {new Id("*")}, events::add);
        level.setValue(getValue(5));
        level.setValue(getValue(5));                                    // no change, no event
        param("Dev.a.name").setValue(getValue("xy"));

        // Only two changes occurred: level 3→5 and name abc→xy. The second setValue(5) matched the
        // stored value.
        assertEquals(2, events.size());
        assertSame(level, events.get(0).getSource());
        assertEquals(getValue(5), events.get(0).getNewValue());
        assertSame(param("Dev.a.name"), events.get(1).getSource());
        assertEquals(getValue("xy"), events.get(1).getNewValue());
    }

    @Test
    void unknownIdIsNotFound() throws Exception {
        // secret was ignored at parse time, so its full id is unknown to the set.
        Id ignored = new Id("Dev.a.secret");
        assertThrows(ParameterNotFoundException.class, () -> set.getSingleParameter(ignored));
        // getValues fails as a whole when any id is missing, even if the other id is valid.
        assertThrows(IdValueStatusException.class, () -> set.getValues(new Id[] {new Id("Dev.a.level"), ignored}));

        // setValues goes on past a missing id. The exception lists only the failing pair, and the
        // valid pair is still applied, which leaves level at 4.
        IdStatusException e = assertThrows(IdStatusException.class, () -> set.setValues(new IdValue[] {
            new IdValue(new Id("Dev.a.level"), getValue(4)),
            new IdValue(ignored, getValue(4))}));
        assertEquals(ignored, e.getStatusArray()[0].getId());
        assertEquals(StatusCode.PARAMETER_NOT_FOUND, e.getStatusArray()[0].getStatusCode());
        assertEquals(getValue(4), value("Dev.a.level"));
    }

    @Test
    void mainPrintsIdsAndFailsOnMissingFile(@TempDir Path dir) throws Exception {
        // main takes a file path, so the same XML is written to a temporary file.
        Path xml = Files.writeString(dir.resolve("parameters.xml"), XML);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Captures main's output; the finally block restores System.out even if main throws.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            ParameterXMLParser.main(new String[] {xml.toString()});
        } finally {
            System.setOut(stdout);
        }
        List<String> all = new ArrayList<>(IDS);
        // Without ignoreParameter, secret comes back at its document position, between name (index
        // 3) and count. hidden stays out with its disabled category.
        all.add(4, "Dev.a.secret");                                     // main ignores nothing
        assertEquals(all, out.toString(StandardCharsets.UTF_8).lines().toList());

        String missing = dir.resolve("missing.xml").toString();
        // The missing file's FileNotFoundException propagates out of main.
        assertThrows(FileNotFoundException.class, () -> ParameterXMLParser.main(new String[] {missing}));
    }
}
