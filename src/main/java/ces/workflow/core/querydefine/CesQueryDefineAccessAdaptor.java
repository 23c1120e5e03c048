/*
 * Loads QueryDefine.xml from the cesHome directory into a map of meta models and a list of package
 * definitions. Each package holds processes, and each process holds query models with condition
 * and display fields. The file is parsed once, by the first call that needs either, and later
 * reads return the same cached objects. Callers that change those objects and then call
 * saveQueryDefine therefore persist their changes. Every save rebuilds the whole document from the
 * cache: meta models with their actions first, then packages, processes and queries.
 */
package ces.workflow.core.querydefine;

import ces.workflow.core.util.XmlBeans;
import ces.workflow.util.Globals;
import ces.workflow.wapi.querydefine.DataField;
import ces.workflow.wapi.querydefine.PackageDefineModel;
import ces.workflow.wapi.querydefine.ProcessDefineModel;
import ces.workflow.wapi.querydefine.QueryActionModel;
import ces.workflow.wapi.querydefine.QueryDefineAccess;
import ces.workflow.wapi.querydefine.QueryDefineException;
import ces.workflow.wapi.querydefine.QueryDefineMetaModel;
import ces.workflow.wapi.querydefine.QueryModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 查询定义 over cesHome/QueryDefine.xml: MetaModel elements with their Action elements, then Package,
 * Process and Query elements; a Query holds its CondField and DispField elements.
 */
public class CesQueryDefineAccessAdaptor implements QueryDefineAccess {
    /**
     * deployQueryModel writes this status onto a query before the file is saved.
     */
    public static final String QUERY_STATUS_DEPLOYED = "DEPLOYED";

    /**
     * Keyed by query name. The LinkedHashMap keeps file order, so a save writes meta models back
     * in the order they were read. A repeated name keeps the last element's model at the first
     * one's position.
     */
    private Map metaModels;
    /**
     * Null until a load completes; load tests only this field.
     */
    private List packages;

    private File file() {
        return new File(Globals.getCesHome(), "QueryDefine.xml");
    }

    /**
     * Results are built into local variables and stored only at the end. A failing parse therefore
     * leaves both fields null, and the next call tries the file again.
     */
    private synchronized void load() throws QueryDefineException {
        if (packages != null) {
            return;
        }
        try {
            Element root = XmlBeans.read(file());
            Map metas = new LinkedHashMap();
            for (Iterator it = XmlBeans.children(root, "MetaModel").iterator(); it.hasNext();) {
                Element element = (Element) it.next();
                QueryDefineMetaModel meta = (QueryDefineMetaModel) XmlBeans.fromElement(element, new QueryDefineMetaModel());
                for (Iterator as = XmlBeans.children(element, "Action").iterator(); as.hasNext();) {
                    meta.addQueryActions((QueryActionModel) XmlBeans.fromElement((Element) as.next(), new QueryActionModel()));
                }
                metas.put(meta.getQueryName(), meta);
            }
            List loaded = new ArrayList();
            for (Iterator it = XmlBeans.children(root, "Package").iterator(); it.hasNext();) {
                Element element = (Element) it.next();
                PackageDefineModel packageDefine = (PackageDefineModel) XmlBeans.fromElement(element, new PackageDefineModel());
                for (Iterator ps = XmlBeans.children(element, "Process").iterator(); ps.hasNext();) {
                    Element processElement = (Element) ps.next();
                    ProcessDefineModel process = (ProcessDefineModel) XmlBeans.fromElement(processElement,
                            new ProcessDefineModel());
                    for (Iterator qs = XmlBeans.children(processElement, "Query").iterator(); qs.hasNext();) {
                        Element queryElement = (Element) qs.next();
                        QueryModel query = (QueryModel) XmlBeans.fromElement(queryElement, new QueryModel());
                        // Condition and display fields are read separately by tag, each list in
                        // document order. A query with no such children gets an empty list.
                        query.setCondFields(fields(queryElement, "CondField"));
                        query.setDispFields(fields(queryElement, "DispField"));
                        process.addQueryModel(query);
                    }
                    packageDefine.addProcessDefine(process);
                }
                loaded.add(packageDefine);
            }
            metaModels = metas;
            packages = loaded;
        } catch (Exception ex) {
            throw new QueryDefineException("读查询定义文件出错: " + file(), ex);
        }
    }

    private static List fields(Element element, String tag) throws Exception {
        List fields = new ArrayList();
        for (Iterator it = XmlBeans.children(element, tag).iterator(); it.hasNext();) {
            fields.add(XmlBeans.fromElement((Element) it.next(), new DataField()));
        }
        return fields;
    }

    /**
     * Returns the cached map itself; deleteQueryMetaModel relies on this and removes the entry
     * from it directly before saving.
     */
    public Map getQueryMetaModel() throws QueryDefineException {
        load();
        return metaModels;
    }

    /**
     * An unknown name throws before anything is written. Otherwise the whole file is rewritten
     * without that meta model.
     */
    public synchronized void deleteQueryMetaModel(String queryName) throws QueryDefineException {
        if (getQueryMetaModel().remove(queryName) == null) {
            throw new QueryDefineException("查询原模型不存在: " + queryName);
        }
        saveQueryDefine();
    }

    public List getPackageDefines() throws QueryDefineException {
        load();
        return packages;
    }

    /**
     * Searches the cached packages by id and returns null when none matches; getProcess passes
     * that null on.
     */
    public PackageDefineModel getPackageDefines(String packageId) throws QueryDefineException {
        for (Iterator it = getPackageDefines().iterator(); it.hasNext();) {
            PackageDefineModel packageDefine = (PackageDefineModel) it.next();
            if (packageDefine.getPackageId().equals(packageId)) {
                return packageDefine;
            }
        }
        return null;
    }

    public ProcessDefineModel getProcess(String packageId, String processId) throws QueryDefineException {
        PackageDefineModel packageDefine = getPackageDefines(packageId);
        return packageDefine == null ? null : packageDefine.getProcessDefine(processId);
    }

    /**
     * Returns a new list of the process's query models, empty when the package or process is
     * missing. Adding to or removing from it does not change the process.
     */
    public List getQueryModels(String packageId, String processId) throws QueryDefineException {
        List queries = new ArrayList();
        ProcessDefineModel process = getProcess(packageId, processId);
        if (process != null) {
            queries.addAll(process.getQueryModels().values());
        }
        return queries;
    }

    /**
     * Has no throws clause, so a load failure surfaces as an IllegalStateException carrying the
     * same message and cause.
     */
    public QueryModel getQueryModel(String packageId, String processId, String queryName) {
        try {
            ProcessDefineModel process = getProcess(packageId, processId);
            return process == null ? null : process.getQueryModel(queryName);
        } catch (QueryDefineException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Saves the cached packages, so it writes whatever changes were made to the loaded objects.
     */
    public boolean saveQueryDefine() throws QueryDefineException {
        return saveQueryDefine(getPackageDefines());
    }

    public synchronized boolean saveQueryDefine(List prcDefine) throws QueryDefineException {
        // load runs first so metaModels is never null here. Meta models always come from the
        // cache; packages come from the argument.
        load();
        try {
            Document document = XmlBeans.newDocument();
            Element root = (Element) document.appendChild(document.createElement("QueryDefine"));
            for (Iterator it = metaModels.values().iterator(); it.hasNext();) {
                QueryDefineMetaModel meta = (QueryDefineMetaModel) it.next();
                Element element = (Element) root.appendChild(XmlBeans.toElement(document, "MetaModel", meta));
                for (Iterator as = meta.getQueryActionIterator(); as.hasNext();) {
                    element.appendChild(XmlBeans.toElement(document, "Action", as.next()));
                }
            }
            for (Iterator it = prcDefine.iterator(); it.hasNext();) {
                PackageDefineModel packageDefine = (PackageDefineModel) it.next();
                Element element = (Element) root.appendChild(XmlBeans.toElement(document, "Package", packageDefine));
                for (Iterator ps = packageDefine.getProcessDefineIterator(); ps.hasNext();) {
                    ProcessDefineModel process = (ProcessDefineModel) ps.next();
                    Element processElement = (Element) element.appendChild(XmlBeans.toElement(document, "Process", process));
                    for (Iterator qs = process.getQueryModelIterator(); qs.hasNext();) {
                        QueryModel query = (QueryModel) qs.next();
                        Element queryElement = (Element) processElement.appendChild(XmlBeans.toElement(document, "Query", query));
                        appendFields(document, queryElement, "CondField", query.getCondFields());
                        appendFields(document, queryElement, "DispField", query.getDispFields());
                    }
                }
            }
            XmlBeans.write(document, file());
            // Only after the write returns does the argument become the cached package list. On
            // failure the cache is left as it was.
            packages = prcDefine;
            return true;
        } catch (Exception ex) {
            throw new QueryDefineException("写查询定义文件出错: " + file(), ex);
        }
    }

    /**
     * A null list writes nothing, so a query without condition or display fields still saves.
     */
    private static void appendFields(Document document, Element element, String tag, List fields) throws Exception {
        if (fields == null) {
            return;
        }
        for (Iterator it = fields.iterator(); it.hasNext();) {
            element.appendChild(XmlBeans.toElement(document, tag, it.next()));
        }
    }

    /** Stores the query into the process with its name, title, start page and comma-separated condition fields. */
    public synchronized boolean saveQueryModel(String packageId, String processId, String queryName, String queryTitle,
            String startFlowJsp, String condfields, QueryModel qm) throws QueryDefineException {
        // The process must already exist in the cache. updateQueryModel puts the query into it,
        // and then the whole file is saved.
        ProcessDefineModel process = getProcess(packageId, processId);
        if (process == null) {
            throw new QueryDefineException("查询定义中没有流程: " + packageId + "/" + processId);
        }
        qm.setQueryName(queryName);
        qm.setQueryTitle(queryTitle);
        qm.setStartFlowJsp(startFlowJsp);
        List fields = new ArrayList();
        // Example: " a, ,b" splits into " a", " " and "b". The blank entry is dropped and the
        // others trimmed, giving fields a and b. A null string gives no fields, replacing any the
        // query had.
        String[] names = condfields == null ? new String[0] : condfields.split(",");
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().length() > 0) {
                DataField field = new DataField();
                field.setFieldName(names[i].trim());
                fields.add(field);
            }
        }
        qm.setCondFields(fields);
        process.updateQueryModel(qm);
        return saveQueryDefine();
    }

    public synchronized boolean deployQueryModel(String packageId, String processId, String queryName)
            throws QueryDefineException {
        // Marks the cached query object itself, so the following save writes it as deployed. A
        // missing package, process or query throws, and nothing is written.
        QueryModel query = getQueryModel(packageId, processId, queryName);
        if (query == null) {
            throw new QueryDefineException("查询模型不存在: " + queryName);
        }
        query.setQueryStatus(QUERY_STATUS_DEPLOYED);
        return saveQueryDefine();
    }
}
