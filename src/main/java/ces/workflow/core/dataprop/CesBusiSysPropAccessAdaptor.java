/*
 * Business-system properties kept in BusiSysProp.xml in the ces home directory. The first read
 * parses every Prop element into a cached list. Add, update and delete change that list and then
 * rewrite the whole file. If the write fails the cache is dropped, so the next read reloads the
 * file.
 */
package ces.workflow.core.dataprop;

import ces.workflow.core.util.XmlBeans;
import ces.workflow.util.Globals;
import ces.workflow.wapi.dataprop.BusiSysProp;
import ces.workflow.wapi.dataprop.BusiSysPropAccess;
import ces.workflow.wapi.dataprop.BusiSysPropException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 应用系统属性 over cesHome/BusiSysProp.xml: one Prop element a property, named by its PropName.
 * Every change is written to the file at once.
 */
public class CesBusiSysPropAccessAdaptor implements BusiSysPropAccess {
    /**
     * Cached properties; null means the file is read again on next access.
     */
    private List props;

    private File file() {
        return new File(Globals.getCesHome(), "BusiSysProp.xml");
    }

    public synchronized List getBusiSysProps() throws BusiSysPropException {
        if (props == null) {
            try {
                List loaded = new ArrayList();
                for (Iterator it = XmlBeans.children(XmlBeans.read(file()), "Prop").iterator(); it.hasNext();) {
                    loaded.add(XmlBeans.fromElement((Element) it.next(), new BusiSysProp()));
                }
                props = loaded;
            } catch (Exception ex) {
                throw new BusiSysPropException("读应用系统属性文件出错: " + file(), ex);
            }
        }
        return props;
    }

    public Iterator getBusiSysPropIterator() throws BusiSysPropException {
        // Iterates the cached list itself, not a copy.
        return getBusiSysProps().iterator();
    }

    private int indexOf(String propName) throws BusiSysPropException {
        List list = getBusiSysProps();
        for (int i = 0; i < list.size(); i++) {
            if (((BusiSysProp) list.get(i)).getPropName().equals(propName)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void addBusiSysProp(BusiSysProp busiSysProp) throws BusiSysPropException {
        // Property names are unique; a duplicate is rejected before anything changes.
        if (indexOf(busiSysProp.getPropName()) >= 0) {
            throw new BusiSysPropException("应用系统属性已存在: " + busiSysProp.getPropName());
        }
        getBusiSysProps().add(busiSysProp);
        save();
    }

    public synchronized void updateBusiSysProp(BusiSysProp busiSysProp) throws BusiSysPropException {
        // existing throws for an unknown name before the list or file is touched.
        getBusiSysProps().set(existing(busiSysProp.getPropName()), busiSysProp);
        save();
    }

    public synchronized void deleteBusiSysProp(String propName) throws BusiSysPropException {
        getBusiSysProps().remove(existing(propName));
        save();
    }

    private int existing(String propName) throws BusiSysPropException {
        int index = indexOf(propName);
        if (index < 0) {
            throw new BusiSysPropException("应用系统属性不存在: " + propName);
        }
        return index;
    }

    private void save() throws BusiSysPropException {
        try {
            Document document = XmlBeans.newDocument();
            Element root = (Element) document.appendChild(document.createElement("BusiSysProp"));
            // Uses the field directly; each caller has just loaded it through getBusiSysProps.
            for (Iterator it = props.iterator(); it.hasNext();) {
                root.appendChild(XmlBeans.toElement(document, "Prop", it.next()));
            }
            XmlBeans.write(document, file());
        } catch (Exception ex) {
            // Dropping the cache discards the in-memory change that failed to save, so the next
            // read matches the file.
            props = null;
            throw new BusiSysPropException("写应用系统属性文件出错: " + file(), ex);
        }
    }
}
