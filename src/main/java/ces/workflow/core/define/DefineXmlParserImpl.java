package ces.workflow.core.define;

import ces.workflow.wapi.define.Action;
import ces.workflow.wapi.define.Activity;
import ces.workflow.wapi.define.Application;
import ces.workflow.wapi.define.Condition;
import ces.workflow.wapi.define.DataField;
import ces.workflow.wapi.define.Deadline;
import ces.workflow.wapi.define.DefineXmlFile;
import ces.workflow.wapi.define.DefineXmlParser;
import ces.workflow.wapi.define.ExtendedAttribute;
import ces.workflow.wapi.define.FormalParameter;
import ces.workflow.wapi.define.Model;
import ces.workflow.wapi.define.Participant;
import ces.workflow.wapi.define.Result;
import ces.workflow.wapi.define.SubFlow;
import ces.workflow.wapi.define.Tool;
import ces.workflow.wapi.define.Transition;
import ces.workflow.wapi.define.WFDefineException;
import ces.workflow.wapi.define.WFPackage;
import ces.workflow.wapi.define.WorkflowProcess;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * 解析流程定义：the form that DefineXmlWriterImpl writes.
 */
public class DefineXmlParserImpl implements DefineXmlParser {

    public WFPackage parse(String xmlString) throws WFDefineException {
        return parse(new StringReader(xmlString));
    }

    public WFPackage parse(File file) throws WFDefineException {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } catch (java.io.IOException ex) {
            throw new WFDefineException("读流程定义文件出错: " + file, ex);
        }
    }

    public WFPackage parse(InputStream inputStream) throws WFDefineException {
        return parse(new InputSource(inputStream));
    }

    public WFPackage parse(Reader reader) throws WFDefineException {
        return parse(new InputSource(reader));
    }

    public WFPackage parse(DefineXmlFile defineXmlFile) throws WFDefineException {
        return parse(defineXmlFile.getXml());
    }

    private WFPackage parse(InputSource source) throws WFDefineException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            root = builder.parse(source).getDocumentElement();
        } catch (Exception ex) {
            throw new WFDefineException("解析流程定义出错: " + ex.getMessage(), ex);
        }
        if (!"Package".equals(root.getTagName())) {
            throw new WFDefineException("流程定义的根元素应为Package: " + root.getTagName());
        }
        return (WFPackage) toModel(root, null);
    }

    private Model toModel(Element element, Model parent) throws WFDefineException {
        String tag = element.getTagName();
        Model model;
        if ("Package".equals(tag)) {
            model = new WFPackage();
        } else if ("Application".equals(tag)) {
            model = new Application(parent);
        } else if ("FormalParameter".equals(tag)) {
            model = new FormalParameter(parent);
        } else if ("Participant".equals(tag)) {
            model = new Participant(parent);
        } else if ("WorkflowProcess".equals(tag)) {
            model = new WorkflowProcess(parent);
        } else if ("DataField".equals(tag)) {
            model = new DataField(parent);
        } else if ("Activity".equals(tag)) {
            model = new Activity(parent);
        } else if ("Action".equals(tag)) {
            model = new Action(parent);
        } else if ("Result".equals(tag)) {
            model = new Result(parent);
        } else if ("Tool".equals(tag)) {
            model = new Tool(parent);
        } else if ("SubFlow".equals(tag)) {
            model = new SubFlow(parent);
        } else if ("Deadline".equals(tag)) {
            model = new Deadline(parent);
        } else if ("Transition".equals(tag)) {
            model = new Transition(parent);
        } else if ("Condition".equals(tag)) {
            model = new Condition(parent);
            ((Condition) model).setExpress(element.getTextContent());
        } else if ("ExtendedAttribute".equals(tag)) {
            model = new ExtendedAttribute(parent);
        } else {
            throw new WFDefineException("流程定义中未知的元素: " + tag);
        }

        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            if ("DataFieldIds".equals(attribute.getName())) {
                StringTokenizer ids = new StringTokenizer(attribute.getValue(), ",");
                while (ids.hasMoreTokens()) {
                    String id = ids.nextToken();
                    if (model instanceof Tool) {
                        ((Tool) model).addDataFieldId(id);
                    } else if (model instanceof SubFlow) {
                        ((SubFlow) model).addDataFieldId(id);
                    }
                }
                continue;
            }
            try {
                model.getClass().getMethod("set" + attribute.getName(), new Class[] { String.class })
                        .invoke(model, new Object[] { attribute.getValue() });
            } catch (Exception ex) {
                throw new WFDefineException("元素" + tag + "不支持属性" + attribute.getName(), ex);
            }
        }

        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                toModel((Element) child, model);
            }
        }
        return model;
    }
}
