package ces.workflow.util;

import java.io.File;

/**
 * 设定的tomcat lib目录的路径
 * 配置文件的信息全局
 */
public class Globals {
	/**
	 * cesHome类变量，程序在解析时生成
	 */
	private static String cesHome = null;
	/**
	 * 配置文件的路径
	 * 首先从classes目录下的ces_init.properties文件中获取的cesHome变量属性获取
	 * 然后再根据classes目录来判断,示例：
	 * 在classes目录下使用ces_init.properties文件定义cesHome={$目录的路径}
	 * cesHome=E:\\tomcat4.1\\webapps\\test\\web-inf\\config
	 */
	public static String getCesHome(){
		// The path is cached, so the lookup and its console output run only until a directory is
		// found; later calls just convert separators.
		if(cesHome == null){
			/**
			 * CES的路径在classes目录下使用ces_init.properties文件定义
			 * 如：cesHome=CES所在Web的/web-inf/config(注意路径分隔符用\连接)
			 * 如：cesHome=E:\\tomcat4.1\\webapps\\test\\web-inf\\config
			 */
			cesHome = new InitPropLoader().getCesHome();
			if(cesHome!=null && new File(cesHome).isDirectory()){
				System.out.println("从Classes目录下ces_init.properties"+
						"配置文件得到的cesHome="+cesHome);
				return cesHome.replace(File.separator.toCharArray()[0], '/');
			}

			//自动查找配置文件的目录
			cesHome = new PathLoader().getPathFromClassPath();
			if(cesHome!=null && new File(cesHome).isDirectory()){
				// A directory found on the class path gains "/conf". For example, base
				// "/app/WEB-INF" gives cesHome "/app/WEB-INF/conf" and logHome
				// "/app/WEB-INF/conf/logs", and both are published as system properties.
				cesHome += "/conf";
				
				//日志输出路径为cesHome下的logs目录
				String logHome = cesHome + "/logs";
				System.out.println("自动查找得到的cesHome="+cesHome);
		        System.out.println("默认的日志文件存放目录：logHome="+logHome);
		        System.setProperty("cesHome", cesHome);
		        System.setProperty("logHome", logHome);
				return cesHome;
			}
			
			// 如果用ces_init.properties文件中没有设定cesHome属性，
			// cesHome为null或不为目录，因此抛出异常。
			if(cesHome == null || !new File(cesHome).isDirectory()){
				String info = "没有找到配置文件的目录!\n";
				info += "请设置cesHome（配置文件路径config）的位置,例如：\n";
				info += "在classes目录下使用ces_init.properties文件定义cesHome={" +
						"$configPath}，\n注意路径分隔符用\\连接，如cesHome=" +
						"E:\\tomcat4.1\\webapps\\test\\web-inf\\config。";
				// Failure is reported as an unchecked NullPointerException whose message carries
				// the setup instructions; nothing is cached, so the next call looks again.
				cesHome = null;
				throw new NullPointerException(info);
			} 
		}
		return cesHome.replace(File.separator.toCharArray()[0], '/');
	}
}
