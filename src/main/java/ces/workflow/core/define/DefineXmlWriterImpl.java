package ces.workflow.core.define;

import ces.workflow.wapi.define.Action;
import ces.workflow.wapi.define.Activity;
import ces.workflow.wapi.define.Application;
import ces.workflow.wapi.define.BaseModel;
import ces.workflow.wapi.define.Condition;
import ces.workflow.wapi.define.DefineXmlFile;
import ces.workflow.wapi.define.DefineXmlWriter;
import ces.workflow.wapi.define.Model;
import ces.workflow.wapi.define.SubFlow;
import ces.workflow.wapi.define.Tool;
import ces.workflow.wapi.define.Transition;
import ces.workflow.wapi.define.WFDefineException;
import ces.workflow.wapi.define.WFPackage;
import ces.workflow.wapi.define.WorkflowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 写入流程定义：one element per model class (Package for WFPackage), one attribute per String
 * property that has a setter, children for collections, Condition holding its expression as text.
 */
public class DefineXmlWriterImpl implements DefineXmlWriter {

    public void write(WFPackage wfPackage, String pathToFile) throws WFDefineException {
        write(wfPackage, new File(pathToFile));
    }

    public void write(WFPackage wfPackage, File file) throws WFDefineException {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                write(wfPackage, out);
            } finally {
                out.close();
            }
        } catch (java.io.IOException ex) {
            throw new WFDefineException("写流程定义文件出错: " + file, ex);
        }
    }

    public void write(WFPackage wfPackage, OutputStream outputStream) throws WFDefineException {
        try {
            Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
            write(wfPackage, writer);
            writer.flush();
        } catch (java.io.IOException ex) {
            throw new WFDefineException(ex);
        }
    }

    public void write(WFPackage wfPackage, Writer outputStreamWriter) throws WFDefineException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(toElement(document, wfPackage));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(document), new StreamResult(outputStreamWriter));
        } catch (Exception ex) {
            throw new WFDefineException("写流程定义出错", ex);
        }
    }

    public void write(WFPackage wfPackage, DefineXmlFile defineXmlFile) throws WFDefineException {
        StringWriter writer = new StringWriter();
        write(wfPackage, writer);
        defineXmlFile.setXml(writer.toString());
    }

    private Element toElement(Document document, Model model) throws Exception {
        Element element = document.createElement(model instanceof WFPackage ? "Package"
                : model.getClass().getSimpleName());
        if (model instanceof Condition) {
            String express = ((Condition) model).getExpress();
            element.setTextContent(express == null ? "" : express);
        } else {
            TreeMap attributes = new TreeMap();
            Method[] methods = model.getClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                String name = methods[i].getName();
                if (name.startsWith("get") && methods[i].getParameterTypes().length == 0
                        && methods[i].getReturnType() == String.class && hasSetter(model, name.substring(3))) {
                    Object value = methods[i].invoke(model, new Object[0]);
                    if (value != null) {
                        attributes.put(name.substring(3), value);
                    }
                }
            }
            List ids = model instanceof Tool ? ((Tool) model).getDataFieldIds()
                    : model instanceof SubFlow ? ((SubFlow) model).getDataFieldIds() : null;
            if (ids != null && !ids.isEmpty()) {
                String joined = "";
                for (int i = 0; i < ids.size(); i++) {
                    joined += (i == 0 ? "" : ",") + ids.get(i);
                }
                attributes.put("DataFieldIds", joined);
            }
            for (java.util.Iterator it = attributes.keySet().iterator(); it.hasNext();) {
                String name = (String) it.next();
                element.setAttribute(name, (String) attributes.get(name));
            }
        }
        List children = children(model);
        for (int i = 0; i < children.size(); i++) {
            element.appendChild(toElement(document, (Model) children.get(i)));
        }
        return element;
    }

    private static boolean hasSetter(Model model, String property) {
        try {
            model.getClass().getMethod("set" + property, new Class[] { String.class });
            return true;
        } catch (NoSuchMethodException ex) {
            return false;
        }
    }

    private static List children(Model model) {
        List children = new ArrayList();
        if (model instanceof BaseModel) {
            children.addAll(((BaseModel) model).getExtendedAttributes());
        }
        if (model instanceof WFPackage) {
            WFPackage wfPackage = (WFPackage) model;
            children.addAll(wfPackage.getApplications());
            children.addAll(wfPackage.getParticipants());
            children.addAll(wfPackage.getWorkflowProcesses());
        } else if (model instanceof Application) {
            children.addAll(((Application) model).getFormalParameters());
        } else if (model instanceof WorkflowProcess) {
            WorkflowProcess process = (WorkflowProcess) model;
            children.addAll(process.getDataFields());
            children.addAll(process.getFormalParameters());
            children.addAll(process.getActivities());
            children.addAll(process.getTransitions());
        } else if (model instanceof Activity) {
            Activity activity = (Activity) model;
            children.addAll(activity.getActions());
            children.addAll(activity.getTools());
            addIfSet(children, activity.getSubFlow());
            addIfSet(children, activity.getDeadline());
            addIfSet(children, activity.getJoinCondition());
        } else if (model instanceof Action) {
            addIfSet(children, ((Action) model).getCondition());
            children.addAll(((Action) model).getResults());
        } else if (model instanceof Transition) {
            addIfSet(children, ((Transition) model).getCondition());
        }
        return children;
    }

    private static void addIfSet(List children, Model model) {
        if (model != null) {
            children.add(model);
        }
    }
}
