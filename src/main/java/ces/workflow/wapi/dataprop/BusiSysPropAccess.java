package ces.workflow.wapi.dataprop;

import java.util.Iterator;
import java.util.List;

/**
 * Properties are identified by propName, since deletion takes only the name. Every operation
 * reports failure through BusiSysPropException.
 */
public interface BusiSysPropAccess
{

    /**
     * get all business system properties
     *
     * @throws BusiSysPropException
     */
    Iterator getBusiSysPropIterator() throws BusiSysPropException;

    List getBusiSysProps() throws BusiSysPropException;

    /**
     * add busi sys property
     *
     * @param busiSysProp
     * @throws BusiSysPropException
     */
    void addBusiSysProp(BusiSysProp busiSysProp) throws BusiSysPropException;


    /**
     * update busi sys property
     *
     * @param busiSysProp
     * @throws BusiSysPropException
     */
    void updateBusiSysProp(BusiSysProp busiSysProp) throws BusiSysPropException;

    /**
     * delete the sys busi prop
     *
     * @param propName
     * @throws BusiSysPropException
     */
    public void deleteBusiSysProp(String propName) throws BusiSysPropException;
}
