/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

import com.zalsalin.parameter.exception.InternalParameterRecordSetException;
import com.zalsalin.parameter.exception.NotADirectoryException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Stores parameter records in a directory, one XML file per parameter named "&lt;id&gt;.xml":
 * {@code <parameter-record id="..." type="INTEGER">42</parameter-record>}.
 * The version is accepted but not used.
 */
public class XmlEncodingRecordSet {

    private static final Log log = LogFactory.getLog(XmlEncodingRecordSet.class);

    private static final String ROOT = "parameter-record";
    private static final String SUFFIX = ".xml";

    private final File directory;

    /**
     * @throws FileNotFoundException if the directory does not exist
     * @throws NotADirectoryException if it exists but is no directory
     */
    public XmlEncodingRecordSet(int version, File directory)
            throws NotADirectoryException, FileNotFoundException {
        if (!directory.exists()) {
            throw new FileNotFoundException(directory.getPath());
        }
        if (!directory.isDirectory()) {
            throw new NotADirectoryException(directory.getPath());
        }
        this.directory = directory;
    }

    /**
     * Writes the record to its file, replacing an older one.
     *
     * @throws InternalParameterRecordSetException if the file cannot be written
     */
    public void put(ParameterRecord record) throws InternalParameterRecordSetException {
        File file = new File(directory, record.getId() + SUFFIX);
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement(ROOT);
            root.setAttribute("id", record.getId().toString());
            root.setAttribute("type", record.getValue().getType().name());
            root.setTextContent(record.getValue().stringValue());
            document.appendChild(root);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (ParserConfigurationException | TransformerException e) {
            throw new InternalParameterRecordSetException("Cannot write " + file, e);
        }
    }

    /**
     * Reads the record of the id back, or all records for "*". Other XML files in the
     * directory are skipped. Returns an empty array if there is no record.
     *
     * @throws IllegalArgumentException if a record file cannot be read
     */
    public ParameterRecord[] getRecords(Id id) {
        File[] files;
        if (id.isWildcard()) {
            files = directory.listFiles((dir, name) -> name.endsWith(SUFFIX));
            Arrays.sort(files);
        } else {
            File file = new File(directory, id + SUFFIX);
            files = file.isFile() ? new File[] {file} : new File[0];
        }
        List<ParameterRecord> records = new ArrayList<ParameterRecord>();
        for (File file : files) {
            ParameterRecord record = read(file);
            if (record != null) {
                records.add(record);
            }
        }
        return records.toArray(new ParameterRecord[0]);
    }

    /**
     * Returns the record in the file, or null if the file holds no record.
     */
    private ParameterRecord read(File file) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(file).getDocumentElement();
            if (!root.getNodeName().equals(ROOT)) {
                log.debug("Skipping " + file + ": not a parameter record");
                return null;
            }
            ValueType type = ValueType.valueOf(root.getAttribute("type"));
            Value value = ValueFactory.getValue(root.getTextContent(), type);
            return new ParameterRecord(new Id(root.getAttribute("id")), null, value, 1, file.lastModified());
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException("Cannot read " + file, e);
        }
    }
}
