/*
 * Turns the XML of a workflow package into its model tree. Each public parse overload wraps its
 * input in a SAX InputSource and reaches the private parse, which reads the DOM root through
 * XmlBeans, requires it to be Package and hands it to toModel. toModel builds one model object per
 * element, then recurses into the child elements in document order with the new object as their
 * parent. An unknown element, an attribute that cannot be applied or a read error ends the whole
 * parse with WFDefineException.
 */
package ces.workflow.core.define;

import ces.workflow.core.util.XmlBeans;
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
import java.util.List;
import java.util.StringTokenizer;


import org.w3c.dom.Element;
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
            // Closed in finally even when parsing fails; a failure to open or close the file is
            // reported as a read error.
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
        // Only the XML text of the file object is parsed; its file name plays no part.
        return parse(defineXmlFile.getXml());
    }

    private WFPackage parse(InputSource source) throws WFDefineException {
        Element root;
        try {
            root = XmlBeans.read(source);
        } catch (Exception ex) {
            throw new WFDefineException("解析流程定义出错: " + ex.getMessage(), ex);
        }
        // Checked before toModel so that a document rooted at any other element, such as a lone
        // Activity, is rejected here with its tag in the message.
        if (!"Package".equals(root.getTagName())) {
            throw new WFDefineException("流程定义的根元素应为Package: " + root.getTagName());
        }
        return (WFPackage) toModel(root, null);
    }

    private Model toModel(Element element, Model parent) throws WFDefineException {
        String tag = element.getTagName();
        Model model;
        // Each recognised tag maps to one model class; the list has to cover every tag
        // DefineXmlWriterImpl emits, which are model class names, with Package for WFPackage.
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
            // The expression is the element's whole text, which is where the writer puts it
            // instead of an attribute.
            model = new Condition(parent);
            ((Condition) model).setExpress(element.getTextContent());
        } else if ("ExtendedAttribute".equals(tag)) {
            model = new ExtendedAttribute(parent);
        } else {
            // An unknown tag at any depth fails the whole parse.
            throw new WFDefineException("流程定义中未知的元素: " + tag);
        }

        // getAttribute gives an empty string when the attribute is absent, so no tokens arise.
        // Example: "a,b" adds ids a and b, and "a,,b" gives the same because the tokenizer skips
        // empty parts. Only Tool and SubFlow keep the ids.
        StringTokenizer ids = new StringTokenizer(element.getAttribute("DataFieldIds"), ",");
        while (ids.hasMoreTokens()) {
            String id = ids.nextToken();
            if (model instanceof Tool) {
                ((Tool) model).addDataFieldId(id);
            } else if (model instanceof SubFlow) {
                ((SubFlow) model).addDataFieldId(id);
            }
        }
        try {
            // Properties are applied after the DataFieldIds step and before any child element is
            // built.
            XmlBeans.fromElement(element, model);
        } catch (Exception ex) {
            throw new WFDefineException("元素" + tag + "的属性有错误", ex);
        }

        List children = XmlBeans.children(element, null);
        for (int i = 0; i < children.size(); i++) {
            // The child gets this model as its parent through its constructor; the value returned
            // here is not used.
            toModel((Element) children.get(i), model);
        }
        return model;
    }
}
