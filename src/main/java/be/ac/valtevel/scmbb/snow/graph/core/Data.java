/*
 * Reads and writes an annotation table as XML. A data tag with an id attribute holds element tags,
 * each with an id and annotation children, and each annotation holds one typed value tag. Reading
 * goes through init(Element), which walks those tags and decodes each value with elementToObject,
 * recursing through elementToVector and elementToHashTable for array and struct tags. Writing goes
 * through toElement, which encodes each value with objectToElement, recursing through
 * collectionToElement and mapToElement. Storage comes from DataImpl, with a Hashtable per element
 * created by initInternalMap.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

// ----------------------------------------------------------------------------------------------------
public class Data
// ====================================================================================================
extends DataImpl<String, String, Object>
{
    // ------------------------------------------------------------------------------------------------
    protected Data()
    // ------------------------------------------------------------------------------------------------
    {
        super();
    }

    // ------------------------------------------------------------------------------------------------
    public static Data newData(final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        assert identifier != null;

        final Data result = new Data();
        result.init(identifier);

        assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    public static Data newData(final Element element)
    // ------------------------------------------------------------------------------------------------
    {
        assert element != null;

        final Data result = new Data();
        result.init(element);

        assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    protected void init(final Element element)
    // ------------------------------------------------------------------------------------------------
    {
        assert element != null;

        // The identifier is set before any annotation is put, because getIdentifier asserts that
        // it is present.
        this.init(element.getAttribute(DATA_ID_ATTRIBUTE));

        // getElementsByTagName matches descendants at any depth, not only direct children, so tags
        // of these names nested deeper are visited as well.
        final NodeList elementElementList = element.getElementsByTagName(ELEMENT_ELEMENT);
        for (int i = 0; i < elementElementList.getLength(); i++)
        {
            final Element elementElement = (Element) elementElementList.item(i);

            final NodeList annotationElementList = elementElement.getElementsByTagName(ANNOTATION_ELEMENT);
            for (int j = 0; j < annotationElementList.getLength(); j++)
            {
                final Element annotationElement = (Element) annotationElementList.item(j);

                final String elementId = elementElement.getAttribute(ELEMENT_ID_ATTRIBUTE);
                final String annotationKey = annotationElement.getAttribute(ANNOTATION_ID_ATTRIBUTE);

                // Only element children of the annotation carry its value; text nodes are skipped.
                final NodeList annotationChildrenList = annotationElement.getChildNodes();
                for (int k = 0; k < annotationChildrenList.getLength(); k++)
                {
                    final org.w3c.dom.Node annotationChild = annotationChildrenList.item(k);

                    if (annotationChild.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
                    {
                        final Object annotationValue = Data.elementToObject((Element) annotationChild);
                        // put refuses a key already present for the element. A second value tag
                        // under one annotation, or two annotations with the same id in one
                        // element, therefore ends in IllegalArgumentException.
                        this.put(elementId, annotationKey, annotationValue);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------------
    @Override protected void initInternalMap(final String elementIdentifier)
    // ------------------------------------------------------------------------------------------------
    {
        // Chooses Hashtable as the per-element map, so keys and values in it can never be null.
        // DataImpl.put and force call this lazily when an element receives its first annotation.
        assert elementIdentifier != null;
        assert !this.hasElement(elementIdentifier);

        final Hashtable<String, Object> map = new Hashtable<String, Object>();
        this.getElementsTable().put(elementIdentifier, map);

        assert this.hasElement(elementIdentifier);
    }

    // ------------------------------------------------------------------------------------------------
    protected static Hashtable elementToHashTable(final Element element)
    // ------------------------------------------------------------------------------------------------
    {
        // Decodes a struct tag whose element children are member tags, each holding a name tag
        // with the key text and a value tag with one typed tag. Every key comes back as a String,
        // whatever its type was when written.
        assert element != null;

        final Hashtable<String, Object> result = new Hashtable<String, Object>();

        org.w3c.dom.Node currentChild = null;
        Element member = null, name = null, value = null;
        Object tableValue = null;

        for (currentChild = element.getFirstChild(); currentChild != null; currentChild = currentChild.getNextSibling())
        {
            if (currentChild.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
            {
                member = (Element) currentChild;
                name = (Element) member.getElementsByTagName(NAME_ELEMENT).item(0);
                value = (Element) member.getElementsByTagName(VALUE_ELEMENT).item(0);

                final String tableKey = name.getFirstChild().getNodeValue();
                tableValue = null;

                final NodeList nodeList = value.getChildNodes();
                org.w3c.dom.Node node = null;
                boolean validValue = false;
                // elementToObject either returns a non-null value or throws, so the loop stops at
                // the first element child of the value tag and ignores any later ones.
                for (int i = 0; i < nodeList.getLength() && !validValue; i++)
                {
                    node = nodeList.item(i);

                    if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
                    {
                        tableValue = Data.elementToObject((Element) node);
                        validValue = tableValue != null;
                    }
                }

                // A value tag with no element child leaves tableValue null, and Hashtable.put then
                // throws NullPointerException. A repeated name overwrites the earlier member.
                result.put(tableKey, tableValue);
            }
        }

        assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    protected static Vector elementToVector(final Element element)
    // ------------------------------------------------------------------------------------------------
    {
        // Decodes each element child in document order into a Vector and skips the text between
        // them, so an empty array tag yields an empty Vector.
        assert element != null;

        final Vector<Object> result = new Vector<Object>();

        org.w3c.dom.Node currentChild = null;
        Object object = null;
        for (currentChild = element.getFirstChild(); currentChild != null; currentChild = currentChild.getNextSibling())
        {
            if (currentChild.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
            {
                object = Data.elementToObject((Element) currentChild);
                result.add(object);
            }
        }

        assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    protected static Object elementToObject(final Element element)
    // ------------------------------------------------------------------------------------------------
    {
        // The tag name selects the type, and the text comes from the first child. An empty string
        // element reads as ""; another empty element has no child and gets a NullPointerException.
        assert element != null;

        Object result = null;
        final String valueType = element.getTagName();

        if (valueType.equals(Data.DATE_ELEMENT))
        {
            // The pattern has no time-zone field, so the text is read in the JVM's default time
            // zone. SimpleDateFormat is lenient by default, so out-of-range fields roll over
            // instead of failing.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            try
            {
                result = dateFormat.parse(element.getFirstChild().getNodeValue());
            }
            catch (ParseException e)
            {
                throw new IllegalStateException("Unexpected date format: '" +
                                                element.getFirstChild().getNodeValue() + "'!");
            }
        }
        else if (valueType.equals(Data.DOUBLE_ELEMENT))
        {
            // Malformed text throws NumberFormatException from the constructor, and it is not
            // caught here.
            result = new Double(element.getFirstChild().getNodeValue());
        }
        else if (valueType.equals(Data.BOOLEAN_ELEMENT))
        {
            // Never fails: only the text true, in any letter case, yields TRUE, and any other text
            // yields FALSE.
            result = new Boolean(element.getFirstChild().getNodeValue());
        }
        else if (valueType.equals(Data.INTEGER_ELEMENT))
        {
            // Integer parsing is strict: text such as 3.0, or a number outside the int range,
            // throws NumberFormatException.
            result = new Integer(element.getFirstChild().getNodeValue());
        }
        else if (valueType.equals(Data.STRING_ELEMENT))
        {
            result = element.getFirstChild() == null ? "" : element.getFirstChild().getNodeValue();
        }
        else if (valueType.equals(Data.ARRAY_ELEMENT))
        {
            result = Data.elementToVector(element);
        }
        else if (valueType.equals(Data.STRUCT_ELEMENT))
        {
            result = Data.elementToHashTable(element);
        }
        else
        {
            throw new IllegalStateException("Unexpected tag name (for the moment): '" + valueType + "'!");
        }

        assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    protected static Element objectToElement(final Document document,
                                          final Object value)
    // ------------------------------------------------------------------------------------------------
    {
        assert document != null;
        assert value != null;

        // The order of the tests decides the encoding. The five plain types come first, then
        // IExportable, so a collection or map that implements IExportable writes itself; only
        // after that come Collection and Map. Any other type, such as Long or Float, ends in
        // IllegalStateException.
        Element result = null;
        if (value instanceof Integer)
        {
            result = document.createElement(Data.INTEGER_ELEMENT);
            Text integerText = document.createTextNode(((Integer) value).toString());
            result.appendChild(integerText);
        }
        else if (value instanceof String)
        {
            result = document.createElement(Data.STRING_ELEMENT);
            Text stringText = document.createTextNode((String) value);
            result.appendChild(stringText);
        }
        else if (value instanceof Boolean)
        {
            result = document.createElement(Data.BOOLEAN_ELEMENT);
            Text booleanText = document.createTextNode(((Boolean) value).toString());
            result.appendChild(booleanText);
        }
        else if (value instanceof Date)
        {
            result = document.createElement(Data.DATE_ELEMENT);
            // Uses the same pattern as elementToObject so that a written date reads back. The
            // default time zone is applied on both sides, so a reader running in a different zone
            // gets a shifted instant.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            Text dateText = document.createTextNode(dateFormat.format((Date) value));
            result.appendChild(dateText);
        }
        else if (value instanceof Double)
        {
            result = document.createElement(Data.DOUBLE_ELEMENT);
            // Double.toString may produce scientific notation such as 1.0E10, which the Double
            // constructor parses back to the same value.
            Text doubleText = document.createTextNode(((Double) value).toString());
            result.appendChild(doubleText);
        }
        else if (value instanceof IExportable)
        {
            result = ((IExportable) value).toElement(document);
        }
		else if (value instanceof Collection)
		{
			// Any Collection, a Set included, is written as an array tag and comes back as a
			// Vector. Element order follows the collection's iterator, and set semantics are lost
			// on reading.
			result = Data.collectionToElement(document, (Collection) value);
		}
		else if (value instanceof Map)
		{
			result = Data.mapToElement(document, (Map) value);
		}
        else
        {
            throw new IllegalStateException("Impossible to serialize attribute '" +
                                            value + "'. '" + value + "' class doesn't" +
                                            " implement IExportable interface.");
        }

        assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    protected static Element collectionToElement(final Document   document,
                                                 final Collection value)
    // ------------------------------------------------------------------------------------------------
    {
        assert document != null;
        assert value != null;

        Element result = document.createElement(Data.ARRAY_ELEMENT);

        Element element = null;
        Object object = null;
        for (Iterator iter = value.iterator(); iter.hasNext(); )
        {
            object = iter.next();
            // A null member gets no special handling: with assertions off, it falls through every
            // test in objectToElement and ends in IllegalStateException.
            element = Data.objectToElement(document, object);
            result.appendChild(element);
        }

        assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    protected static Element mapToElement(final Document document,
                                          final Map      value)
    // ------------------------------------------------------------------------------------------------
    {
        assert document != null;
        assert value != null;

        Element result = document.createElement(Data.STRUCT_ELEMENT);

        Element member = null, name = null, el = null, object = null;
        Text nameValue = null;
        Object currentKey = null;

        for (final Iterator iter = value.keySet().iterator(); iter.hasNext(); )
        {
            currentKey = iter.next();

			member = document.createElement(Data.MEMBER_ELEMENT);

			name = document.createElement(Data.NAME_ELEMENT);
			// Keys are written through toString. A map from the Integer 1 to the string a produces
			// a name tag with text 1, which reads back with the String key "1" rather than the
			// Integer 1.
			nameValue = document.createTextNode(currentKey.toString());
			name.appendChild(nameValue);
			el = document.createElement(Data.VALUE_ELEMENT);
			object = Data.objectToElement(document, value.get(currentKey));
			el.appendChild(object);

			member.appendChild(name);
			member.appendChild(el);

			result.appendChild(member);
        }

        assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    public Element toElement(final Document document)
    // ------------------------------------------------------------------------------------------------
    {
        assert document != null;

        final Element dataElt = document.createElement(Data.DATA_ELEMENT);
        dataElt.setAttribute(Data.DATA_ID_ATTRIBUTE, this.getIdentifier());

        Element annotationElt = null;
        Element attributeElt = null;
        Element attributeChild = null;
        Object attributeValue = null;

        String elementId = null;
        String attributeKey = null;
        // Iteration follows the Hashtable key order, which is unspecified. An element whose
        // annotations were all removed still writes an empty element tag, and reading that tag
        // puts nothing, so the element disappears after a round trip.
        for (final Iterator iter = this.getElements().iterator(); iter.hasNext(); )
        {
            elementId = (String) iter.next();

            annotationElt = document.createElement(Data.ELEMENT_ELEMENT);
            annotationElt.setAttribute(Data.ELEMENT_ID_ATTRIBUTE, elementId);

            for (Iterator iterator = this.getAnnotations(elementId).iterator(); iterator.hasNext();)
            {
                attributeKey = (String) iterator.next();
                // getAnnotation cannot throw here, because the key comes straight from the same
                // element's key set.
                attributeValue = this.getAnnotation(elementId, attributeKey);

                attributeElt = document.createElement(Data.ANNOTATION_ELEMENT);
                attributeElt.setAttribute(Data.ANNOTATION_ID_ATTRIBUTE, attributeKey);

                attributeChild = Data.objectToElement(document, attributeValue);
                attributeElt.appendChild(attributeChild);
                annotationElt.appendChild(attributeElt);
            }

            dataElt.appendChild(annotationElt);
        }

        assert dataElt != null;
        return dataElt;
    }

    // ------------------------------------------------------------------------------------------------
    public String toString()
    // ------------------------------------------------------------------------------------------------
    {
        // Returns only the identifier, not the annotations.
        return this.getIdentifier();
    }

    /**
     * Tag and attribute names of the XML format. The three id attributes share the name id on
     * different tags; the value tag names are public, while the structural ones other than
     * DATA_ELEMENT are private.
     */
    protected static final String DATA_ELEMENT = "data";

    private static final String DATA_ID_ATTRIBUTE = "id";

    private static final String ELEMENT_ELEMENT = "element";

    private static final String ELEMENT_ID_ATTRIBUTE = "id";

    private static final String ANNOTATION_ELEMENT = "annotation";

    private static final String ANNOTATION_ID_ATTRIBUTE = "id";

    public static final String INTEGER_ELEMENT = "integer";

    public static final String STRING_ELEMENT = "string";

    public static final String BOOLEAN_ELEMENT = "boolean";

    public static final String DATE_ELEMENT = "date";

    public static final String DOUBLE_ELEMENT = "double";

    public static final String ARRAY_ELEMENT = "array";

    public static final String STRUCT_ELEMENT = "struct";

	public static final String MEMBER_ELEMENT = "member";

	public static final String NAME_ELEMENT = "name";

	public static final String VALUE_ELEMENT = "value";
}
// ====================================================================================================
