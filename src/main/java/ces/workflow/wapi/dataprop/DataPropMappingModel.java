/*
 * Pairs a data property name with its expression. DataPropActivity reads the name when the model
 * is added and uses it as the key, so renaming afterwards leaves it under the old key.
 */
package ces.workflow.wapi.dataprop;

public class DataPropMappingModel
{
    // 属性名称
    private String dataPropName;

    // 属性表达式
    private String dataExpress;

    public String getDataPropName()
    {
        return dataPropName;
    }

    public void setDataPropName(String dataPropName)
    {
        this.dataPropName = dataPropName;
    }

    public String getDataExpress()
    {
        return dataExpress;
    }

    public void setDataExpress(String dataExpress)
    {
        this.dataExpress = dataExpress;
    }
}
