/*
 * Reads and rewrites PageXml.xml under the cesHome directory, turning its nested Module, Page and
 * Para elements into trees of CesModule and CesPageModel. The file is parsed once, by the first
 * call that needs it. The root element and module list then stay cached for later lookups.
 * updatePageXml writes a new file and swaps the cache. Lookups search the module tree depth-first
 * by module name, then pick the page by path.
 */
package ces.workflow.core.page;

import ces.workflow.core.util.XmlBeans;
import ces.workflow.util.Globals;
import ces.workflow.wapi.page.WFModule;
import ces.workflow.wapi.page.WFPageException;
import ces.workflow.wapi.page.WFPageModel;
import ces.workflow.wapi.page.WFPageXmlAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 页面配置 over cesHome/PageXml.xml: the root's three directory names, then nested Module elements
 * holding Page elements (named by their Path) with Para children.
 */
public class CesPageXmlAdaptor implements WFPageXmlAccess {
    /**
     * Kept after loading so the directory-name attributes can be read, and so a rewrite can copy
     * the root's attributes.
     */
    private Element root;
    /**
     * Null until the first successful load; load uses it as its only loaded flag.
     */
    private List modules;

    private File file() {
        return new File(Globals.getCesHome(), "PageXml.xml");
    }

    /**
     * Synchronized so two first callers don't both parse. If parsing throws, modules stays null
     * and the next call reads the file again.
     */
    private synchronized void load() throws WFPageException {
        if (modules == null) {
            try {
                root = XmlBeans.read(file());
                modules = modules(root, null);
            } catch (Exception ex) {
                throw new WFPageException("读页面配置文件出错: " + file(), ex);
            }
        }
    }

    public String getDetailJspDirName() throws WFPageException {
        load();
        return root.getAttribute("DetailJspDirName");
    }

    public String getDetailDraftDirName() throws WFPageException {
        load();
        return root.getAttribute("DetailDraftDirName");
    }

    public String getFlowJspDirName() throws WFPageException {
        load();
        return root.getAttribute("FlowJspDirName");
    }

    /**
     * The module name is searched through every depth of the tree. Returns null when either the
     * module or the page is not found.
     */
    public WFPageModel getPageModel(String moduleName, String pageName) throws WFPageException {
        load();
        return getPageModelForList(moduleName, pageName, modules);
    }

    public synchronized void updatePageXml(List moduleList) throws WFPageException {
        load();
        try {
            Document document = XmlBeans.newDocument();
            // A shallow import copies the root element with its attributes. The directory names
            // therefore survive, while the old Module children are dropped and rebuilt from
            // moduleList.
            Element element = (Element) document.importNode(root, false);
            document.appendChild(element);
            for (Iterator it = moduleList.iterator(); it.hasNext();) {
                element.appendChild(toElement(document, (WFModule) it.next()));
            }
            XmlBeans.write(document, file());
            // The cache is swapped only after the write has returned, so a failed write leaves the
            // old tree in place. moduleList is stored by reference, not copied.
            root = element;
            modules = moduleList;
        } catch (Exception ex) {
            throw new WFPageException("写页面配置文件出错", ex);
        }
    }

    /**
     * Works recursively. Within each Module element, its Page elements (each with its Para text
     * children) come before its nested Module elements.
     */
    private static Element toElement(Document document, WFModule module) throws Exception {
        Element element = XmlBeans.toElement(document, "Module", module);
        for (Iterator it = module.getChildPageModels().iterator(); it.hasNext();) {
            WFPageModel page = (WFPageModel) it.next();
            Element pageElement = XmlBeans.toElement(document, "Page", page);
            for (Iterator paras = page.getParaList().iterator(); paras.hasNext();) {
                pageElement.appendChild(document.createElement("Para")).setTextContent((String) paras.next());
            }
            element.appendChild(pageElement);
        }
        for (Iterator it = module.getChildModules().iterator(); it.hasNext();) {
            element.appendChild(toElement(document, (WFModule) it.next()));
        }
        return element;
    }

    /**
     * Parses any given file into a fresh module tree, leaving the cached root and modules
     * untouched.
     */
    public List parserPageXml(File xmlFile) throws WFPageException {
        try {
            return modules(XmlBeans.read(xmlFile), null);
        } catch (Exception ex) {
            throw new WFPageException("读页面配置文件出错: " + xmlFile, ex);
        }
    }

    /**
     * Builds one level of modules from the element's Module children, in document order. It sets
     * each module's and each page's parent and recurses for nested modules; parent is null at the
     * top level.
     */
    private static List modules(Element element, WFModule parent) throws Exception {
        List modules = new ArrayList();
        for (Iterator it = XmlBeans.children(element, "Module").iterator(); it.hasNext();) {
            Element moduleElement = (Element) it.next();
            WFModule module = (WFModule) XmlBeans.fromElement(moduleElement, new CesModule());
            module.setParent(parent);
            for (Iterator pages = XmlBeans.children(moduleElement, "Page").iterator(); pages.hasNext();) {
                Element pageElement = (Element) pages.next();
                WFPageModel page = (WFPageModel) XmlBeans.fromElement(pageElement, new CesPageModel());
                page.setParent(module);
                for (Iterator paras = XmlBeans.children(pageElement, "Para").iterator(); paras.hasNext();) {
                    page.getParaList().add(((Element) paras.next()).getTextContent());
                }
                module.getChildPageModels().add(page);
            }
            module.setChildModules(modules(moduleElement, module));
            modules.add(module);
        }
        return modules;
    }

    /**
     * Searches depth-first in pre-order: a module is tested before its descendants, and they
     * before its later siblings. For [A(children B), C], searching for B checks A, then finds B
     * inside A, and never reaches C. The first module whose name matches wins.
     */
    public WFModule getMduleForList(String module, List listmodule) {
        for (Iterator it = listmodule.iterator(); it.hasNext();) {
            WFModule candidate = (WFModule) it.next();
            if (module.equals(candidate.getName())) {
                return candidate;
            }
            WFModule found = getMduleForList(module, candidate.getChildModules());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public WFPageModel getPageModelForList(String respModule, String respPage, List listpage) {
        WFModule module = getMduleForList(respModule, listpage);
        return module == null ? null : module.getPageModelByName(respPage);
    }
}
