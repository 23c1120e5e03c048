/*
 * Holds one activity's data property mappings keyed by property name. A LinkedHashMap keeps them
 * so the iterator returns them in first-insertion order. Add and update behave the same way.
 */
package ces.workflow.wapi.dataprop;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataPropActivity
{
    // 活动ID
    private String activityId = "";

    // 活动名称
    private String activityTitle = "";

    // 属性映射
    private Map dataPropMappings = new LinkedHashMap();

    /**
     * 添加属性映射信息
     */
    public void addDataPropMapping(DataPropMappingModel dataPropMapping)
    {
        // A mapping whose name is already present replaces the old one but keeps its position;
        // adding a, b, then a again iterates a, b with the new a.
        dataPropMappings.put(dataPropMapping.getDataPropName(),
                dataPropMapping);
    }

    /**
     * 更新属性映射信息
     */
    public void updateDataPropMapping(DataPropMappingModel dataPropMapping)
    {
        dataPropMappings.put(dataPropMapping.getDataPropName(),
                dataPropMapping);
    }

    /**
     * 获取属性映射信息
     */
    public Iterator getDataPropMappingIterator()
    {
        return dataPropMappings.values().iterator();
    }

    /**
     * 获取属性映射信息
     */
    public DataPropMappingModel getDataPropMapping(String dataPropName)
    {
        return (DataPropMappingModel) dataPropMappings.get(dataPropName);
    }

    /**
     * 删除属性映射信息
     */
    public void deleteDataPropMapping(String dataPropName)
    {
        dataPropMappings.remove(dataPropName);
    }

    /**
     * Returns the live map, so changes made through it show up in every other method here.
     */
    public Map getDataPropMappings()
    {
        return dataPropMappings;
    }

    public void setDataPropMappings(Map dataPropMappings)
    {
        // Replaces the whole map: the caller's map type decides the iteration order, and a null
        // map makes later calls throw NullPointerException.
        this.dataPropMappings = dataPropMappings;
    }

    public String getActivityId()
    {
        return activityId;
    }

    public void setActivityId(String activityId)
    {
        this.activityId = activityId;
    }

    public String getActivityTitle()
    {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle)
    {
        this.activityTitle = activityTitle;
    }
}
