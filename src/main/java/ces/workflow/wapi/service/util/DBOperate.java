package ces.workflow.wapi.service.util;

import java.io.Serializable;

public class DBOperate implements Serializable{

	private static final long serialVersionUID = -6849794470754661111L;

	public DBTable getTable(String name){
		return null;
	}
	
	public String[] getTableNameList(){
		return null;
	}
	
	public boolean updateTable(DBTable table){
		return false;
	}
	
	public DBTable[] getTableList(){
		return null;
	}

}
