/*
 * Turns a package model tree back into XML in the form DefineXmlParserImpl reads. The public write
 * overloads narrow from a path to a File, then to a byte stream encoded as UTF-8, then to a
 * character Writer. At the Writer, toElement builds a DOM document that XmlBeans writes out. The
 * DefineXmlFile overload writes into a string and stores it on the file object. toElement recurses
 * over the children that children() lists for each model type, so that method decides which parts
 * of a model reach the XML and in what order.
 */
package ces.workflow.core.define;

import ces.workflow.core.util.XmlBeans;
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
import java.util.ArrayList;
import java.util.List;


import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 写入流程定义：one element per model class (Package for WFPackage), one attribute per property
 * (XmlBeans), children for collections, Condition holding its expression as text.
 */
public class DefineXmlWriterImpl implements DefineXmlWriter {

    public void write(WFPackage wfPackage, String pathToFile) throws WFDefineException {
        write(wfPackage, new File(pathToFile));
    }

    public void write(WFPackage wfPackage, File file) throws WFDefineException {
        try {
            // The file is created or truncated before writing starts, and closed in finally even
            // when writing fails, so a failed write can leave it partly written.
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
            // Flushed but not closed, so the caller's stream stays open; without the flush,
            // characters buffered in the writer could be lost when the caller closes the raw
            // stream.
            Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
            write(wfPackage, writer);
            writer.flush();
        } catch (java.io.IOException ex) {
            throw new WFDefineException(ex);
        }
    }

    public void write(WFPackage wfPackage, Writer outputStreamWriter) throws WFDefineException {
        try {
            Document document = XmlBeans.newDocument();
            // The package element is the document's only top-level element.
            document.appendChild(toElement(document, wfPackage));
            XmlBeans.write(document, outputStreamWriter);
        } catch (Exception ex) {
            throw new WFDefineException("写流程定义出错", ex);
        }
    }

    public void write(WFPackage wfPackage, DefineXmlFile defineXmlFile) throws WFDefineException {
        StringWriter writer = new StringWriter();
        write(wfPackage, writer);
        // Replaces the XML text held by the file object; nothing is written to disk.
        defineXmlFile.setXml(writer.toString());
    }

    private Element toElement(Document document, Model model) throws Exception {
        // Tags come from class simple names, so renaming a model class changes the XML, and the
        // parser rejects any tag it does not list.
        String tag = model instanceof WFPackage ? "Package" : model.getClass().getSimpleName();
        Element element;
        if (model instanceof Condition) {
            // A Condition becomes a bare element whose text is the expression, with null written
            // as empty text; no attributes are written for it.
            element = document.createElement(tag);
            String express = ((Condition) model).getExpress();
            element.setTextContent(express == null ? "" : express);
        } else {
            element = XmlBeans.toElement(document, tag, model);
            // Example: ids a and b give DataFieldIds="a,b"; an empty or null list writes no
            // attribute, which the parser reads back as no ids.
            List ids = model instanceof Tool ? ((Tool) model).getDataFieldIds()
                    : model instanceof SubFlow ? ((SubFlow) model).getDataFieldIds() : null;
            if (ids != null && !ids.isEmpty()) {
                String joined = "";
                for (int i = 0; i < ids.size(); i++) {
                    joined += (i == 0 ? "" : ",") + ids.get(i);
                }
                element.setAttribute("DataFieldIds", joined);
            }
        }
        // Child elements are appended in the order children() returns them.
        List children = children(model);
        for (int i = 0; i < children.size(); i++) {
            element.appendChild(toElement(document, (Model) children.get(i)));
        }
        return element;
    }

    private static List children(Model model) {
        List children = new ArrayList();
        // For any BaseModel the extended attributes come first, before the type-specific children.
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
            // Within each group the model's own list order is kept, and groups are written in the
            // order of these calls.
            children.addAll(process.getDataFields());
            children.addAll(process.getFormalParameters());
            children.addAll(process.getActivities());
            children.addAll(process.getTransitions());
        } else if (model instanceof Activity) {
            Activity activity = (Activity) model;
            children.addAll(activity.getActions());
            children.addAll(activity.getTools());
            // Single optional parts are added only when set, so an absent SubFlow, Deadline or
            // join condition leaves no element.
            addIfSet(children, activity.getSubFlow());
            addIfSet(children, activity.getDeadline());
            addIfSet(children, activity.getJoinCondition());
        } else if (model instanceof Action) {
            // An action's condition is written before its results.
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
