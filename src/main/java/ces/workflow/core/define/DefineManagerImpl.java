/*
 * Keeps workflow package definitions as XML files in one repository folder. It also keeps a
 * static, process-wide registry of the running packages, keyed by package id and then version,
 * beside a map from id|version to the file that holds each one. Registration parses and validates
 * a definition, creates or extends one relevant-data table per process, writes the package back
 * with RUNNING status and records it. Unregistration writes the UNREGIST status back and drops the
 * package from the registry. The registry is filled from the repository when the class is
 * initialised and again on startService or refresh, and DefineServiceImpl reads it through the
 * package-level static lookups. Every registry read and write synchronizes on the registered map,
 * which also guards fileNames.
 */
package ces.workflow.core.define;

import ces.workflow.util.Globals;
import ces.workflow.util.WFDBException;
import ces.workflow.util.WFTransaction;
import ces.workflow.util.WorkflowFactory;
import ces.workflow.wapi.define.DataField;
import ces.workflow.wapi.define.DefineManager;
import ces.workflow.wapi.define.DefineXmlFile;
import ces.workflow.wapi.define.ErrorReport;
import ces.workflow.wapi.define.WFDefineConstant;
import ces.workflow.wapi.define.WFDefineException;
import ces.workflow.wapi.define.WFPackage;
import ces.workflow.wapi.define.WorkflowProcess;
import ces.workflow.wapi.service.util.DBOperate;
import ces.workflow.wapi.service.util.DBTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 工作流定义维护服务. The repository is a folder with one package per XML file; a package whose
 * Status is RUNNING there is registered, its relevant-data tables brought up to its DataFields. The registry is shared by every instance and by
 * DefineServiceImpl, and is loaded when this class is first used.
 */
public class DefineManagerImpl implements DefineManager {
    private static final Log log = LogFactory.getLog(DefineManagerImpl.class);

    /**
     * Static, so setting it on any instance moves the repository for every instance.
     */
    private static String repositoryPath = Globals.getCesHome() + "/define";

    /** package id -> (package version -> WFPackage) */
    private static Map registered = new HashMap();

    /** package id + "|" + version -> file name in the repository */
    private static Map fileNames = new HashMap();

    static {
        // Runs after the field initialisers above because load reads repositoryPath and both maps;
        // placed before them it would find the maps still null. A file that fails to load is only
        // logged, so class initialisation still completes.
        load();
    }

    /** The package that parse read last. */
    private WFPackage parsed;

    /**
     * Later file operations use the new folder at once, but packages already registered stay in
     * memory until refresh or startService reloads them.
     */
    public void setRepositoryPath(String filePath) {
        repositoryPath = filePath;
    }

    public String getRepositoryPath() {
        return repositoryPath;
    }

    public List getDefineXmlFiles() {
        List files = new ArrayList();
        // list returns null when the folder is missing or unreadable, which gives an empty result;
        // the names are sorted so the order is alphabetical, not the file system's.
        String[] names = new File(repositoryPath).list();
        if (names != null) {
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++) {
                if (names[i].endsWith(".xml")) {
                    // An entry is null when the name is not a plain file or reading it fails.
                    files.add(getDefineXmlFileByFileName(names[i]));
                }
            }
        }
        return files;
    }

    public DefineXmlFile getDefineXmlFileByFileName(String fileName) {
        File file = new File(repositoryPath, fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            // The whole file is read into one buffer sized from its length, then decoded as UTF-8,
            // the same encoding store uses.
            byte[] content = new byte[(int) file.length()];
            int read = 0;
            while (read < content.length) {
                // read may return fewer bytes than asked for, so the loop keeps reading into the
                // rest of the buffer.
                read += in.read(content, read, content.length - read);
            }
            in.close();
            return new DefineXmlFile(fileName, new String(content, "UTF-8"));
        } catch (java.io.IOException ex) {
            log.error("读流程定义文件出错: " + file, ex);
            return null;
        }
    }

    public void addDefineXmlFile(DefineXmlFile defineXmlFile) throws WFDefineException {
        // Refuses to overwrite; updateDefineXmlFile is the counterpart that requires the file to
        // exist. Neither one registers the package.
        if (new File(repositoryPath, defineXmlFile.getFileName()).exists()) {
            throw new WFDefineException("流程定义文件已存在: " + defineXmlFile.getFileName());
        }
        store(defineXmlFile);
    }

    public void updateDefineXmlFile(DefineXmlFile defineXmlFile) throws WFDefineException {
        if (!new File(repositoryPath, defineXmlFile.getFileName()).exists()) {
            throw new WFDefineException("流程定义文件不存在: " + defineXmlFile.getFileName());
        }
        store(defineXmlFile);
    }

    /**
     * Creates the repository folder if needed and overwrites the file with the XML text encoded as
     * UTF-8; the text is stored as given, without being parsed.
     */
    private void store(DefineXmlFile defineXmlFile) throws WFDefineException {
        try {
            new File(repositoryPath).mkdirs();
            OutputStream out = new FileOutputStream(new File(repositoryPath, defineXmlFile.getFileName()));
            out.write(defineXmlFile.getXml().getBytes("UTF-8"));
            out.close();
        } catch (java.io.IOException ex) {
            throw new WFDefineException("写流程定义文件出错: " + defineXmlFile.getFileName(), ex);
        }
    }

    public String regist(DefineXmlFile defineXmlFile) throws WFDefineException {
        // Parsing and validation come first, so a definition that fails either one writes nothing
        // to the database, the repository or the registry.
        WFPackage wfPackage = WorkflowFactory.createDefineXmlParser().parse(defineXmlFile);
        List errors = wfPackage.validate();
        if (!errors.isEmpty()) {
            String message = "";
            for (Iterator it = errors.iterator(); it.hasNext();) {
                // Messages are joined with no separator between them.
                message += ((ErrorReport) it.next()).getMessage();
            }
            throw new WFDefineException("流程定义" + wfPackage.getId() + "有错误: " + message);
        }
        // Set before the write below so the stored file says RUNNING and load registers it again
        // at the next start.
        wfPackage.setStatus(WFDefineConstant.PUBLISH_STATUS_RUNNING.getValue());
        // Tables are updated before the file is written; if this throws, the repository file and
        // the registry are left as they were.
        String processIds = updateReventDateTables(wfPackage);
        String fileName = defineXmlFile.getFileName();
        if (fileName == null) {
            // Default name when the given file has none: id order with version 2 gives
            // order_2.xml, and with no version gives order.xml.
            fileName = wfPackage.getId() + (wfPackage.getVersion() == null ? "" : "_" + wfPackage.getVersion()) + ".xml";
        }
        new File(repositoryPath).mkdirs();
        // The file is rewritten from the parsed model, so the stored text is the writer's form,
        // not the text that was submitted.
        WorkflowFactory.createDefineXmlWriter().write(wfPackage, new File(repositoryPath, fileName));
        // A package with the same id and version replaces the earlier registered entry.
        put(wfPackage, fileName);
        return processIds;
    }

    /**
     * Creates the relevant-data table of each process, or adds the columns of new DataFields; returns
     * the process ids, comma separated.
     */
    private static String updateReventDateTables(WFPackage wfPackage) throws WFDefineException {
        // Example: processes a then b give "a,b"; a package with no processes gives an empty
        // string.
        String processIds = "";
        for (Iterator processes = wfPackage.getWorkflowProcesses().iterator(); processes.hasNext();) {
            WorkflowProcess process = (WorkflowProcess) processes.next();
            DBTable table = reventDateTable(wfPackage.getId(), process);
            // A false result stops the loop, so tables of processes already handled stay changed
            // while later processes are not touched.
            if (!new DBOperate().updateTable(table)) {
                throw new WFDefineException("不能建立相关数据表: " + table.getName());
            }
            processIds += (processIds.length() == 0 ? "" : ",") + process.getId();
        }
        return processIds;
    }

    /** The relevant-data table of the process: PROCESS_INSTANCE_ID and an RD&lt;id&gt; column a DataField. */
    public static DBTable reventDateTable(String packageId, WorkflowProcess process) {
        DBTable table = new DBTable();
        table.setName(tableName(packageId, process.getId()));
        table.addColumn("PROCESS_INSTANCE_ID", "BIGINT");
        for (Iterator it = process.getDataFields().iterator(); it.hasNext();) {
            DataField dataField = (DataField) it.next();
            // The column name is the RELEVANT_DATA_SUFFIX constant in upper case followed by the
            // DataField id as written; columnType supplies the type.
            table.addColumn(WFDefineConstant.RELEVANT_DATA_SUFFIX.getValue().toUpperCase() + dataField.getId(),
                    columnType(dataField.getDataType()));
        }
        return table;
    }

    /** The column type that holds a DataField of the given data type. */
    static String columnType(String dataType) {
        // Null and every type not matched below fall back to VARCHAR(1000).
        if (WFDefineConstant.BASIC_TYPE_INTEGER.getValue().equals(dataType)) {
            return "BIGINT";
        } else if (WFDefineConstant.BASIC_TYPE_FLOAT.getValue().equals(dataType)) {
            return "DOUBLE PRECISION";
        } else if (WFDefineConstant.BASIC_TYPE_DATETIME.getValue().equals(dataType)) {
            return "TIMESTAMP";
        } else if (WFDefineConstant.BASIC_TYPE_BOOLEAN.getValue().equals(dataType)) {
            return "BOOLEAN";
        }
        return "VARCHAR(1000)";
    }

    public boolean unRegist(String packageId, String packageVersion) throws WFDefineException {
        // Returns false, writing nothing, when this id and version is not registered.
        WFPackage wfPackage = registeredPackage(packageId, packageVersion);
        if (wfPackage == null) {
            return false;
        }
        // The UNREGIST status is written to the package's own file so load skips it after a
        // restart; its relevant-data tables are kept.
        wfPackage.setStatus(WFDefineConstant.PUBLISH_STATUS_UNREGIST.getValue());
        WorkflowFactory.createDefineXmlWriter().write(wfPackage,
                new File(repositoryPath, (String) fileNames.get(packageId + "|" + packageVersion)));
        // The version map of the id stays in the registry even when it becomes empty;
        // currentVersion treats an empty map as not registered.
        synchronized (registered) {
            ((Map) registered.get(packageId)).remove(packageVersion);
            fileNames.remove(packageId + "|" + packageVersion);
        }
        return true;
    }

    public void parse(DefineXmlFile defineXmlFile) throws WFDefineException {
        // Held per instance, so validate on the same instance reports on this package; the
        // registry is not affected.
        parsed = WorkflowFactory.createDefineXmlParser().parse(defineXmlFile);
    }

    public List validate() {
        if (parsed == null) {
            // Null both when parse has not been called and when there are no errors, so a null
            // result alone does not show that a package was checked.
            return null;
        }
        List errors = parsed.validate();
        return errors.isEmpty() ? null : errors;
    }

    public void refresh() {
        // Between the clear and the reload, lookups from other threads find no packages.
        stopService();
        startService();
    }

    public void startService() {
        load();
    }

    public void stopService() {
        synchronized (registered) {
            // Clearing touches neither the repository files nor the relevant-data tables.
            registered.clear();
            fileNames.clear();
        }
    }

    /** Registers every package of the repository whose status is RUNNING. */
    private static void load() {
        // Each .xml file is handled on its own: a WFDefineException from parsing or from updating
        // tables is logged and the next file is tried.
        File[] files = new File(repositoryPath).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].getName().endsWith(".xml")) {
                continue;
            }
            try {
                WFPackage wfPackage = WorkflowFactory.createDefineXmlParser().parse(files[i]);
                // Files with any other status stay in the repository but are not registered.
                if (WFDefineConstant.PUBLISH_STATUS_RUNNING.getValue().equals(wfPackage.getStatus())) {
                    // Tables are updated on every load, so DataFields added to a file by hand get
                    // their columns at the next start.
                    updateReventDateTables(wfPackage);
                    put(wfPackage, files[i].getName());
                }
            } catch (WFDefineException ex) {
                log.error("不能载入流程定义文件: " + files[i], ex);
            }
        }
    }

    private static void put(WFPackage wfPackage, String fileName) {
        synchronized (registered) {
            // The per-id version map is created on the first registration of that id.
            Map versions = (Map) registered.get(wfPackage.getId());
            if (versions == null) {
                versions = new HashMap();
                registered.put(wfPackage.getId(), versions);
            }
            versions.put(wfPackage.getVersion(), wfPackage);
            fileNames.put(wfPackage.getId() + "|" + wfPackage.getVersion(), fileName);
        }
    }

    /** The registered package of this id and version, or null. */
    static WFPackage registeredPackage(String packageId, String packageVersion) {
        synchronized (registered) {
            Map versions = (Map) registered.get(packageId);
            return versions == null ? null : (WFPackage) versions.get(packageVersion);
        }
    }

    /** The highest registered version of the package, numbers compared as numbers. */
    static String currentVersion(String packageId) throws WFDefineException {
        synchronized (registered) {
            Map versions = (Map) registered.get(packageId);
            if (versions == null || versions.isEmpty()) {
                throw new WFDefineException("流程包" + packageId + "没有注册");
            }
            String current = null;
            boolean found = false;
            for (Iterator it = versions.keySet().iterator(); it.hasNext();) {
                String version = (String) it.next();
                // found marks the first key, which is taken without comparison; after that a key
                // wins only when it compares greater. Example: versions 2, 10 and 9 give 10,
                // because they compare as numbers.
                if (!found || compareVersions(version, current) > 0) {
                    current = version;
                    found = true;
                }
            }
            return current;
        }
    }

    private static int compareVersions(String a, String b) {
        try {
            // When both parse as numbers they compare numerically, so 1.10 and 1.9 compare as 1.1
            // and 1.9 and 1.9 is higher. If either fails to parse or is null, the strings are
            // compared, with null read as the text null.
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (RuntimeException ex) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    static List registeredPackages() {
        // Copied under the lock into a new list, so callers can iterate it while packages are
        // registered or removed.
        List packages = new ArrayList();
        synchronized (registered) {
            for (Iterator it = registered.values().iterator(); it.hasNext();) {
                packages.addAll(((Map) it.next()).values());
            }
        }
        return packages;
    }

    /**
     * One table a process: T_WF_RD_&lt;package&gt;_&lt;process&gt;, its characters limited to
     * letters, digits and underscores. The version is not part of the name. Null when the database
     * has no table of that name.
     */
    public String getReventDatetablename(String packageId, String procId, String procVersion) throws WFDBException {
        String name = tableName(packageId, procId);
        // Existence is checked in the database through getTable, not in the registry.
        return new DBOperate().getTable(name) == null ? null : name;
    }

    public static String tableName(String packageId, String procId) {
        // Example: order-pkg and p1 give T_WF_RD_ORDER_PKG_P1; ids that differ only in replaced
        // characters, such as a-b and a_b, give the same name.
        return ("T_WF_RD_" + packageId + "_" + procId).replaceAll("[^A-Za-z0-9_]", "_").toUpperCase();
    }

    public void clearReventDateTable(String packageId, String procId, String procVersion) throws WFDBException {
        // Joins the thread's transaction when it already has a connection; otherwise it opens its
        // own and commits or rolls it back here, leaving an outer transaction to its owner.
        WFTransaction transaction = WFTransaction.getTransactionFromThread();
        boolean own = transaction.getConnection() == null;
        if (own) {
            transaction = WFTransaction.begin();
        }
        try {
            Statement st = transaction.getConnection().createStatement();
            // IF EXISTS lets the drop succeed when the table is absent; the version argument plays
            // no part in the name.
            st.executeUpdate("DROP TABLE IF EXISTS " + tableName(packageId, procId));
            st.close();
            if (own) {
                transaction.commit();
            }
        } catch (java.sql.SQLException ex) {
            if (own) {
                transaction.rollback();
            }
            // An outer transaction is not rolled back here; only the wrapped exception reaches the
            // caller.
            throw new WFDBException("删除相关数据表出错", ex);
        }
    }
}
