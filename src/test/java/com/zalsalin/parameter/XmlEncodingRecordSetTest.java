/*
 * Writes one ParameterRecord per value type through an XmlEncodingRecordSet in a temporary folder.
 * It then reads them back through a second instance on the same folder, so the values come from
 * the written files rather than from memory.
 */
package com.zalsalin.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlEncodingRecordSetTest {

    @Test
    void roundTripsEveryValueType(@TempDir Path dir) throws Exception {
        Map<Id, Value> values = new HashMap<>();
        values.put(new Id("Dev.int"), ValueFactory.getValue(-42));
        // 4294967295 is the largest 32-bit unsigned value, above int's maximum, so it is given as
        // a string.
        values.put(new Id("Dev.uint"), ValueFactory.getValue("4294967295", ValueType.UNSIGNEDINT));
        values.put(new Id("Dev.float"), ValueFactory.getValue("1.5", ValueType.FLOAT));
        values.put(new Id("Dev.double"), ValueFactory.getValue("-0.125", ValueType.DOUBLE));
        // XML markup characters, quotes and a non-ASCII letter must survive encoding.
        values.put(new Id("Dev.string"), ValueFactory.getValue("Screen 1 <&> \"é\""));
        values.put(new Id("Dev.empty"), ValueFactory.getValue(""));
        values.put(new Id("Dev.null"), ValueFactory.getValue("", ValueType.NULL));

        XmlEncodingRecordSet records = new XmlEncodingRecordSet(1, dir.toFile());
        for (Map.Entry<Id, Value> e : values.entrySet()) {
            records.put(new ParameterRecord(e.getKey(), null, e.getValue(), 1, 0L));
        }

        Map<Id, Value> read = new HashMap<>();
        // A new instance on the same folder with "*" reads all records back.
        for (ParameterRecord r : new XmlEncodingRecordSet(1, dir.toFile()).getRecords(new Id("*"))) {
            read.put(r.getId(), r.getValue());
        }
        // Map equality ignores order, so only the pairs themselves must match.
        assertEquals(values, read);
    }
}
