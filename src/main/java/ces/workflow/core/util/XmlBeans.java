/*
 * Parses XML with external entities and external DTD loading switched off, writes documents as
 * indented UTF-8, and maps beans to elements by reflection. toElement copies each public getter
 * that has a matching setter into an attribute, and fromElement feeds attributes back through
 * those setters, so an element written by one can be read by the other. children picks direct
 * child elements for callers walking a parsed tree.
 */
package ces.workflow.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The XML files of the core: read and write a document, and copy a bean's String and int
 * properties (those with a getter and a setter) to and from an element's attributes, each named as
 * its property with a capital first letter.
 */
public class XmlBeans {

	private XmlBeans() {
	}

	public static Element read(InputSource source) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This feature name belongs to the Apache parser; a factory that does not know it throws
		// from setFeature, so read fails instead of loading the DTD.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(source).getDocumentElement();
	}

	public static Element read(File file) throws Exception {
		// The file URI becomes the system id, so relative references in the document resolve
		// against the file's own location.
		return read(new InputSource(file.toURI().toString()));
	}

	public static Document newDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	public static void write(Document document, Writer writer) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Indent width for the Apache-derived transformer: two spaces per level.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.transform(new DOMSource(document), new StreamResult(writer));
	}

	public static void write(Document document, File file) throws Exception {
		OutputStream out = new FileOutputStream(file);
		try {
			Writer writer = new OutputStreamWriter(out, "UTF-8");
			write(document, writer);
			// The OutputStreamWriter buffers characters, so flushing before the stream closes gets
			// them into the file; finally closes the stream even when the transform fails.
			writer.flush();
		} finally {
			out.close();
		}
	}

	/** The child elements with this tag name, in document order. */
	public static List children(Element element, String tag) {
		List children = new ArrayList();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Only direct children are taken; a null tag keeps every child element.
			if (node instanceof Element && (tag == null || tag.equals(((Element) node).getTagName()))) {
				children.add(node);
			}
		}
		return children;
	}

	private static Method setter(Object bean, String property, Class type) {
		try {
			// Looks for a public method, inherited ones included, that takes exactly one parameter
			// of this type, and returns null when there is none.
			return bean.getClass().getMethod("set" + property, new Class[] { type });
		} catch (NoSuchMethodException ex) {
			return null;
		}
	}

	/** A new element holding the bean's properties; null values are left out. */
	public static Element toElement(Document document, String tag, Object bean) throws Exception {
		Element element = document.createElement(tag);
		Method[] methods = bean.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			String name = methods[i].getName();
			Class type = methods[i].getReturnType();
			if (name.startsWith("get") && methods[i].getParameterTypes().length == 0
					&& (type == String.class || type == int.class) && setter(bean, name.substring(3), type) != null) {
				Object value = methods[i].invoke(bean, new Object[0]);
				if (value != null) {
					element.setAttribute(name.substring(3), String.valueOf(value));
				}
			}
		}
		return element;
	}

	/** Sets each attribute that names a property of the bean; the others are left to the caller. */
	public static Object fromElement(Element element, Object bean) throws Exception {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			Method setter = setter(bean, attribute.getName(), String.class);
			if (setter != null) {
				setter.invoke(bean, new Object[] { attribute.getValue() });
			} else if ((setter = setter(bean, attribute.getName(), int.class)) != null) {
				setter.invoke(bean, new Object[] { Integer.valueOf(attribute.getValue()) });
			}
		}
		return bean;
	}
}
