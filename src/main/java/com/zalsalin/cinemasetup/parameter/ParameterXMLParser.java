package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdInfo;
import com.zalsalin.parameter.LocalParameterFactory;
import com.zalsalin.parameter.LocalParameterSet;
import com.zalsalin.parameter.NullParameterOwner;
import com.zalsalin.parameter.NumberRangeChecker;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.RangeChecker;
import com.zalsalin.parameter.StringRangeChecker;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.ValueType;
import com.zalsalin.parameter.exception.IdInfoStatusException;
import com.zalsalin.parameter.exception.IllegalAddParameterSetTreeNodeException;
import com.zalsalin.util.UnsignedInt32;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds a ParameterSet from a parameters.xml stream. The types section must come before the
 * categories section, because a parameter-type-ref is looked up in typeTable at the moment its
 * parameter is parsed. State such as deviceId, typeTable and paramSet is kept between calls.
 */
public class ParameterXMLParser {
    private static final Log log = LogFactory.getLog(ParameterXMLParser.class);
    
    /**
     * The parameter IDs that are to be ignored.
     */
    private Set<String> ignoredParameterNames = new HashSet<String>();
    
    /**
     * The parameters loaded from the parameters.xml file.
     */
    private ParameterSet paramSet = new LocalParameterSet();
    
    private String deviceId;
    
    private String fileVersion;
    
    private boolean forceWritable;
    
    /**
     * Entries in this hashtable are from types in the parameters.xml file that
     * are defined outside the parameters/category section. The key is the fully
     * qualified Id name (eg, CinemaProcessor.Audio.AudioMode) and the value is
     * the ParameterType for that parameter.
     */
    private Map<String, ParameterType> typeTable = new HashMap<String, ParameterType>();
    
    /**
     * We keep a mapping between all enumerated IDs and their values. The key for
     * each entry is is "PARAM_CATEGORY_PARAMNAME_ENUMNAME" and the value is ENUMNAME.
     */
    private Map<String, String> enumeratedValuesTable = new HashMap<String, String>();
    
    /**
     * Returns this instance's own paramSet, so a second call on the same parser adds to the set
     * the first call returned. Call ignoreParameter and setForceWritable before this for them to
     * take effect.
     */
    public ParameterSet parse(InputStream paramXmlStream)
            throws IOException, ParserConfigurationException, SAXException {
        parseParameterXML(paramXmlStream);
        return paramSet;
    }

    public boolean isForceWritable() {
        return forceWritable;
    }

    public void setForceWritable(boolean forceWritable) {
        this.forceWritable = forceWritable;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    /**
     * A small container for a Parameter's value.
     */
    private class ValueContainer {
        /**
         * The value, if the value element contains a numeric or string value, else null.
         */
        Value value;
        
        /**
         * If the parameter's value refers to an enumeration instead of a
         * numeric or string value, then enumerationRef refers to it.
         * If this was non-null, then value is null.
         */
        String enumerationRef;
        
        public ValueContainer(Value value, String enumerationRef) {
            this.value = value;
            this.enumerationRef = enumerationRef;
        }
    }
    
    /**
     * Each of these correspond to an item in our parameter-type listing.
     */
    private class ParameterType {
        /**
         * May be null.
         */
        public Value defaultValue;
        
        /**
         * May be null.
         */
        public List<EnumeratedValue> enumeratedValues;
        
        /**
         * May be null.
         */
        public RangeChecker rangeChecker;
        
        public ParameterType(Value defaultValue,
                             List<EnumeratedValue> enumerationIds,
                             RangeChecker rangeChecker) {
            this.defaultValue = defaultValue;
            this.enumeratedValues = enumerationIds;
            this.rangeChecker = rangeChecker;
        }
    }
    
    private void parseTypesElement(Element typesElement) {
        NodeList children = typesElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeName().equals("type")) {
                Element typeElement = (Element)child;
                String typeId = typeElement.getAttribute("id");
                // The key is the root id joined to the type id, for example "Dev" and "Mode" give
                // "Dev.Mode". A parameter-type-ref must hold this exact text to be found.
                String fullyQualifiedId = deviceId + '.' + typeId;
                // With a null category, enumeration keys from this type take the form
                // "PARAM_<TYPEID>_<ENUMVAL>".
                ParameterType type = parseTypeDefElement(typeElement, null, null);
                typeTable.put(fullyQualifiedId, type);
            }
        }
    }
    
    /**
     * Returns the first recognised value child in document order, or null if there is none. Text
     * is passed on untrimmed. An enumerated-value-ref yields a container with a null value and the
     * ref text.
     */
    private ValueContainer findValueElement(Element parentElement) {
        NodeList children = parentElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getNodeName();
            String text = child.getTextContent();
            if (name.equals("int-value")) {
                return new ValueContainer(ValueFactory.getValue(text, ValueType.INTEGER), null);
            } else if (name.equals("unsigned-int-value")) {
                return new ValueContainer(ValueFactory.getValue(text, ValueType.UNSIGNEDINT), null);
            } else if (name.equals("string-value")) {
                return new ValueContainer(ValueFactory.getValue(text), null);
            } else if (name.equals("number-value")) {
                // Recurse into number-value.
                return findValueElement((Element)child);
            } else if (name.equals("enumerated-value-ref")) {
                return new ValueContainer(null, text);
            }
        }
        return null;
    }
    
    private RangeChecker parseRestrictionElement(Element restElement) {
        RangeChecker rangeChecker = null;
        NodeList children = restElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String typeName = child.getNodeName();
            // If several restriction children are present, each one replaces the checker, so the
            // last one in document order wins.
            if (typeName.equals("range")) {
                // getElementsByTagName searches the whole range subtree and takes the first
                // min-number and max-number. The checker's value type follows the type of these
                // bounds.
                Value minValue = findValueElement(
                    (Element)((Element)child).getElementsByTagName("min-number").item(0)).value;
                Value maxValue = findValueElement(
                    (Element)((Element)child).getElementsByTagName("max-number").item(0)).value;
                rangeChecker = new NumberRangeChecker(minValue, maxValue);
            } else if (typeName.equals("max-string-length")) {
                // Integer.parseInt does not trim, so whitespace around the length throws
                // NumberFormatException.
                int maxLen = Integer.parseInt(child.getTextContent());
                rangeChecker = new StringRangeChecker(new UnsignedInt32(maxLen));
            }
        }
        return rangeChecker;
    }
    
    /**
     * An entry marked valueReference stays in the list and so still takes up an index, but it is
     * never added to enumeratedValuesTable.
     */
    private class EnumeratedValue {
        public String valueString;
        public boolean valueReference;
        
        public EnumeratedValue(String valueString, boolean valueReference) {
            this.valueString = valueString;
            this.valueReference = valueReference;
        }
    }
    
    private List<EnumeratedValue> parseEnumerationElement(Element enumElement) {
        List<EnumeratedValue> enumIds = new ArrayList<EnumeratedValue>();
        // The search goes to any depth in document order. An entry's position in this list becomes
        // its numeric value in getValueForEnumValueRef.
        NodeList valueList = enumElement.getElementsByTagName("enumerated-value");
        for (int i = 0; i < valueList.getLength(); i++) {
            Element valueElement = (Element)valueList.item(i);
            String id = valueElement.getAttribute("id");
            boolean valueReference = false;
            // If the value of this id is -1 then it is a reference to an externally defined
            // enumeration element, not an actual enumeration element.
            ValueContainer enumValue = findValueElement(valueElement);
            if (enumValue != null) {
                // Only an int-value of -1 marks a reference. An unsigned or string -1 is kept as
                // an ordinary entry.
                if (enumValue.value != null && enumValue.value.getType().equals(ValueType.INTEGER)) {
                    int intVal = enumValue.value.intValue();
                    if (intVal == -1) {
                        valueReference = true;
                    }
                }
            }
            enumIds.add(new EnumeratedValue(id, valueReference));
        }
        return enumIds;
    }
    
    /**
     * Uses a) the given string (ie, the reference string), and b) the type
     * of given rangeChecker, to deduce the correct value that
     * this reference string refers to.
     * @param enumIds A list of enumerated values.
     * @param enumValueRef The ref string.
     * @param rangeChecker The ParameterType's range checker, or null for the enum's index.
     * @return The corresponding Value for the given ref string.
     */
    private Value getValueForEnumValueRef(
            List<EnumeratedValue> enumIds,
            String enumValueRef,
            RangeChecker rangeChecker) {
        
        // A string-typed checker uses the name itself as the value. Otherwise the value is the
        // list index, so with [Off, On, Auto] the ref "On" gives 1. Matching is case-sensitive,
        // and an unmatched ref returns null.
        if (rangeChecker != null && rangeChecker.getValueType().equals(ValueType.STRING)) {
            return ValueFactory.getValue(enumValueRef);
        } else {
            for (int i = 0; i < enumIds.size(); i++) {
                if (enumIds.get(i).valueString.equals(enumValueRef)) {
                    return ValueFactory.getValue(i);
                }
            }
        }
        return null;
    }
    
    /**
     * Besides building the type, this registers every non-reference enumeration name in
     * enumeratedValuesTable. The tag searches below reach nested elements at any depth.
     */
    private ParameterType parseTypeDefElement(Element typeElement, String categoryId, String paramName) {
        // The range checker mostly determines the value-type.
        RangeChecker rangeChecker = null;
        ValueContainer defaultValueContainer = null;
        List<EnumeratedValue> enumeratedValues = null;
        
        // Can be blank if this section describes the parameter-type for a parameter,
        // as opposed to describing a reference to a pre-existing type.
        String typeId = typeElement.getAttribute("id");
        
        // Only the first restriction element is used.
        NodeList restElements = typeElement.getElementsByTagName("restriction");
        if (restElements.getLength() > 0) {
            rangeChecker = parseRestrictionElement((Element)restElements.item(0));
        }
        
        NodeList enumElements = typeElement.getElementsByTagName("enumeration");
        if (enumElements.getLength() > 0) {
            enumeratedValues = parseEnumerationElement((Element)enumElements.item(0));
            if (enumeratedValues != null) {
                boolean enumReference = false;
                for (EnumeratedValue enumeratedValue : enumeratedValues) {
                    if (!enumeratedValue.valueReference) {
                        // Add values to enumerated value table.
                        // Create keys that look like "PARAM_<CATEGORY_ID>_<TYPE_ID>_<ENUM_VAL>"
                        // or "PARAM_<CATEGORY_ID>_<PARAMETER_NAME>_<ENUM_VAL>
                        StringBuffer valueKey = new StringBuffer("PARAM_");
                        if (categoryId != null) {
                            valueKey.append(categoryId.toUpperCase());
                            valueKey.append('_');
                        }
                        // An inline type has a blank id, so the parameter name is used instead.
                        // For example, category "audio", parameter "mode" and value "off" give the
                        // key "PARAM_AUDIO_MODE_OFF", which maps to "off".
                        if (typeId.length() > 0) {
                            valueKey.append(typeId.toUpperCase());
                            valueKey.append('_');
                        } else {
                            valueKey.append(paramName.toUpperCase());
                            valueKey.append('_');
                        }
                        valueKey.append(enumeratedValue.valueString.toUpperCase());
                        // A later type producing the same key overwrites the earlier mapping.
                        enumeratedValuesTable.put(valueKey.toString(), enumeratedValue.valueString);                        
                    } else {
                        enumReference = true;
                    }
                }
                // If any entry is a reference, no implicit checker is made. The type then needs a
                // restriction or a default, or parseParameterElement rejects the parameter.
                if (!enumReference) {
                    // If there was no restriction element, but there was an enumeration,
                    // create a range checker.
                    if (rangeChecker == null) {
                        // The bounds match the indexes from getValueForEnumValueRef: three values
                        // give the range 0..2.
                        rangeChecker = new NumberRangeChecker(
                                  ValueFactory.getValue(0),
                                  ValueFactory.getValue(enumeratedValues.size() - 1));
                    }
                }
            }
        }
        
        // Get the default value for this type def.
        NodeList defaultElements = typeElement.getElementsByTagName("default-value");
        if (defaultElements.getLength() > 0) {
            defaultValueContainer = findValueElement((Element)defaultElements.item(0));                
        }
        
        Value defaultValue = null;
        if (defaultValueContainer != null) {
            defaultValue = defaultValueContainer.value;

            // The default value is probably a reference to an enumerated value.
            // Dereference it to get the real value.
            if (defaultValue == null) {
                String valueRef = defaultValueContainer.enumerationRef;
                if ((enumeratedValues != null) && valueRef != null) {                    
                    defaultValue = getValueForEnumValueRef(enumeratedValues, valueRef, rangeChecker);
                }
            } else if (enumeratedValues != null) {
                // The value is an Id string, but it refers to the key in the enumeratedValuesTable
                // to get the actual value.
                String enumValueString = enumeratedValuesTable.get(defaultValue.stringValue());
                if (enumValueString == null) {
                    throw new IllegalArgumentException(
                        "Can't find value for enum id " + defaultValue.stringValue());
                }
                defaultValue = getValueForEnumValueRef(enumeratedValues, enumValueString, rangeChecker);
            }
        }
        
        // Infers a checker from the default's type when neither a restriction nor an enumeration
        // supplied one.
        if (rangeChecker == null && defaultValue != null) {
            ValueType paramType = defaultValue.getType();
            if (paramType.equals(ValueType.STRING)) {
                // The maximum length is arbitrary, we need something here.
                rangeChecker = new StringRangeChecker(new UnsignedInt32(127));
            } else {
                // Any int, or unsigned int, value.
                boolean unsigned = paramType.equals(ValueType.UNSIGNEDINT);
                // Bounds cover the full 32-bit range: 0..4294967295 for unsigned,
                // -2147483648..2147483647 otherwise. The strings are parsed in paramType so the
                // unsigned upper bound fits.
                rangeChecker = new NumberRangeChecker(
                    ValueFactory.getValue(unsigned ? "0" : String.valueOf(Integer.MIN_VALUE), paramType),
                    ValueFactory.getValue(unsigned ? "4294967295" : String.valueOf(Integer.MAX_VALUE), paramType));
            }
        }
        return new ParameterType(defaultValue, enumeratedValues, rangeChecker);
    }
    
    /**
     * Looks only at direct element children, unlike getElementsByTagName. Returns the first match,
     * or null.
     */
    private Element getImmediateChildByName(Element parentElement,String name) {
        // Get a node by name
        NodeList paramChildren = parentElement.getChildNodes();
        for (int i = 0; i < paramChildren.getLength(); i++) {
            Node childNode = paramChildren.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element)childNode;
                String childName = childElement.getNodeName();
                if (childName.equals(name))
                    return childElement;
            }
        }
        return null;
    }
    
    /**
     * Ignored names are compared with the bare id attribute, so an ignored name is skipped in
     * every category.
     */
    private void parseParameterElement(Element paramElement, String categoryId, boolean categoryReadable, boolean categoryWritable) {
        String name = paramElement.getAttribute("id");

        if(ignoredParameterNames.contains(name)) {
            return;
        }

        // Gives ids like "Dev.Audio.Mode". This is also the typeRefId of an inline type.
        String id = deviceId + '.' + categoryId + '.' + name;
        
        // Every parameter needs a direct parameter-type child, since its children are read next.
        Element typeElement = getImmediateChildByName(paramElement, "parameter-type");
        String typeRefId = null;
        ParameterType type = null;
        ValueContainer defaultValueContainer = null;
        
        NodeList typeChildren = typeElement.getChildNodes();
        for (int i = 0; i < typeChildren.getLength(); i++) {
            Node typeChild = typeChildren.item(i);
            String childName = typeChild.getNodeName();
            if (childName.equals("parameter-type-def")) {
                // Inline type.
                type = parseTypeDefElement((Element)typeChild, categoryId, name);
                // Setting the parameter's own id here lets the prefix stripping below work for
                // inline types too: "Dev.Audio.Mode.Off" becomes "Off".
                typeRefId = id;
            } else if (childName.equals("parameter-type-ref")) {
                // Type refering to a previously defined type element.
                typeRefId = typeChild.getTextContent();
            }
        }
        
        // A <parameter> can have a default value. Else inherit its type's default.
        Element defaultElement = getImmediateChildByName(paramElement, "default-value");
        if (defaultElement != null) {
            defaultValueContainer = findValueElement(defaultElement);
        }
        
        if (type == null) {
            if (typeRefId == null)
                throw new IllegalArgumentException("Can't find type for " + id);
            // The referenced type must already be in typeTable, so it must come from a types
            // section that appears earlier in the document.
            type = typeTable.get(typeRefId);
        }
        
        RangeChecker rangeChecker = type.rangeChecker;
        if (rangeChecker == null) {
            throw new IllegalArgumentException("No range checker for parameter id " + id);
        }
        
        Value defaultValue = null;
        if (defaultValueContainer != null) {
            // A plain value given on the parameter is used as is. Unlike a type's default, it is
            // not looked up in enumeratedValuesTable.
            defaultValue = defaultValueContainer.value;

            // The default value is probably a reference to an enumerated value.
            // Dereference it to get the real value.
            if (defaultValue == null) {
                String enumRefId = defaultValueContainer.enumerationRef;
                
                // It's an enumerated value ref., but the ref. is prefixed with the
                // type's id. Remove that prefix and the following '.'.
                if (typeRefId != null) {
                    // Only the length of the prefix is used, and its text is not compared. With
                    // typeRefId "Dev.Mode", the ref "Dev.Mode.On" becomes "On". A shorter ref
                    // throws StringIndexOutOfBoundsException.
                    enumRefId = enumRefId.substring(typeRefId.length() + 1);
                }
                
                List<EnumeratedValue> enumerationIds = type.enumeratedValues;
                if (enumerationIds == null) {
                    throw new IllegalArgumentException("Can't find enumeration reference for " + id);
                }
                
                // May return null for an unknown name. The type's default then applies below.
                defaultValue = getValueForEnumValueRef(enumerationIds, enumRefId, rangeChecker);
            }
        }

        // If this was not specified specifically, use the category's definition.
        boolean writable;
        Attr writableAttribute = paramElement.getAttributeNode("writable");
        if (writableAttribute == null) {
            writable = categoryWritable;
        } else {
            // Only the exact, case-sensitive "true" counts. Any other text means not writable.
            writable = writableAttribute.getValue().equals("true");
        }
        // Applied after the attribute, so it overrides writable="false". Readability is
        // unaffected.
        writable |= forceWritable;
        
        boolean readable;
        Attr readableAttribute = paramElement.getAttributeNode("readable");
        if (readableAttribute == null) {
            readable = categoryReadable;
        } else {
            readable = readableAttribute.getValue().equals("true");
        }

        boolean enabled = true;
        Attr enabledAttribute = paramElement.getAttributeNode("enabled");
        if (enabledAttribute != null) {
            enabled = enabledAttribute.getValue().equals("true");
        }

        // Fallback order: the parameter's default, then the type's default, then zero or the empty
        // string.
        if (defaultValue == null) {
            defaultValue = type.defaultValue;                
        }

        if (defaultValue == null) {
            ValueType checkerType = type.rangeChecker.getValueType();
            if (checkerType.equals(ValueType.STRING)) {
                defaultValue = ValueFactory.getValue("");
            } else {
                // "0" is parsed in the checker's value type, so an unsigned type gets an unsigned
                // zero.
                defaultValue = ValueFactory.getValue("0", type.rangeChecker.getValueType());
            }
        }
        
        // A failure to add is logged, and parsing goes on with the next parameter.
        try {
            LocalParameterFactory.getInstance().createParameter(new Id(id),
                                             defaultValue,
                                             rangeChecker,
                                             readable, writable,
                                             enabled,
                                             NullParameterOwner.getInstance(),
                                             paramSet);
        } catch (IllegalAddParameterSetTreeNodeException e) {
            log.error("Error adding param " + id, e);
        }
    }
    
    private void parseParametersElement(Element paramsElement, String categoryId, boolean readable, boolean writable) {
        NodeList children = paramsElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeName().equals("parameter")) {
                parseParameterElement((Element)child, categoryId, readable, writable);
            }
        }        
    }
    
    private void parseCategoryElement(Element catElement) {
        // For a missing attribute getAttribute returns an empty string, so only an explicit
        // "false" skips the category.
        String enabledAtt = catElement.getAttribute("enabled");
        if (enabledAtt != null && enabledAtt.equals("false"))
            return;
        
        String id = catElement.getAttribute("id");
        // Boolean.parseBoolean is case-insensitive and gives false for a missing attribute, which
        // differs from the exact match used on parameters.
        boolean readable = Boolean.parseBoolean(catElement.getAttribute("readable"));
        boolean writable = Boolean.parseBoolean(catElement.getAttribute("writable"));
        
        // Takes the first parameters element anywhere below the category, and one must be present.
        Element paramNode = (Element)catElement.getElementsByTagName("parameters").item(0);
        parseParametersElement(paramNode, id, readable, writable);
    }
    
    private void parseCategoriesElement(Element catElement) {
        NodeList children = catElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getNodeName();
            if (name.equals("category")) {
                parseCategoryElement((Element)child);
            }
        }
    }
    
    private void parseParameterXML(InputStream paramXmlStream)
            throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // Keep external entities and external DTDs out of the parsed document.
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        Document paramDoc = docBuilder.parse(paramXmlStream);
        Element rootNode = paramDoc.getDocumentElement();
        
        // Set before the children are read, because every qualified type and parameter id is
        // prefixed with it.
        deviceId = rootNode.getAttribute("id");
        
        // Children are handled in document order, which is why types must come before categories.
        NodeList children = rootNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getNodeName();
            if (name.equals("parameter-file-version")) {
                // Stored untrimmed, and a later element of this name replaces an earlier one.
                fileVersion = child.getTextContent();
            } else if (name.equals("types")) {
                parseTypesElement((Element)child);                
            } else if (name.equals("categories")) {
                parseCategoriesElement((Element)child);
            }
        }
    }
    
    /**
     * Allows the name of a parameter to be given. This
     * parameter will be ignored and not included in the list of parameters
     * returned by {@link #parse(InputStream)}.
     * @param paramName The name of the parameter whose definition is to be ignored.
     */
    public void ignoreParameter(String paramName) {
        // Matched exactly against a parameter's id attribute. It only affects parse calls made
        // afterwards.
        ignoredParameterNames.add(paramName);
    }
    
    public static void main(String[] args) 
    throws IOException, ParserConfigurationException, SAXException, IdInfoStatusException {
        // The file path is the first command-line argument.
        String xmlPath = args[0];

        InputStream paramXmlStream = new FileInputStream(xmlPath);
        ParameterXMLParser parser = new ParameterXMLParser();
        ParameterSet set = parser.parse(paramXmlStream);
        paramXmlStream.close();

        // Asks for info on "*", as TrackingParameterSet does when it walks every parameter.
        IdInfo[] idInfo = set.getInfo(new Id[] { new Id("*") });
        for (IdInfo info : idInfo) {
            System.out.println(info.getId());
        }
    }
}
