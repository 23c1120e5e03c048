/*
 * Works out the directory above the location the InitPropLoader class was loaded from, handling
 * jar, zip, wsjar and plain file URLs, and returns null when any step throws.
 */
package ces.workflow.util;

import java.io.File;
import java.net.URL;

class PathLoader  {

	protected String getPathFromClassPath()
	{
		String strUrl = "";
		try{
			Class clazz = InitPropLoader.class;
			String className = clazz.getName();
			//如取得的信息为：ces.workflow.util.InitPropLoader
			//classNameStripped为：InitPropLoader
			String classNameStripped = className.substring(className
					.lastIndexOf('.') + 1);
			//classNameModified为：InitPropLoader.class
			String classNameModified = classNameStripped + ".class";
			// A class with no package makes getPackageName return null, so length() throws and the
			// method returns null.
			int packLength = getPackageName(clazz).length() + 8;
			URL url = clazz.getResource(classNameModified);
			
			// Only encoded spaces are decoded; other percent escapes stay in the path.
			strUrl = url.toString().replaceAll("%20", " ");

			if (strUrl.substring(0,4).equals("jar:")){
				//去掉jar:file:/前缀，截取到lib目录之前
				int libPos = strUrl.lastIndexOf("/lib/", strUrl.indexOf("!/")) + 1;
				// Drops the 10 characters "jar:file:/" and cuts before the "/lib/" that holds the jar.
				// For example, "jar:file:/app/WEB-INF/lib/x.jar!..." gives "app/WEB-INF".
				strUrl = strUrl.substring(10, libPos - 1);
			}
			else if(strUrl.startsWith("zip:")){
				// If the path holds no "WEB-INF", indexOf gives -1 and the cut keeps only the
				// first six characters.
				File f = new File(url.getPath());
				strUrl = f.getPath().substring(0,f.getPath().indexOf("WEB-INF") + 7);
			}
			else if(strUrl.startsWith("wsjar:")){
				File f = new File(strUrl);
				strUrl = f.getPath().substring(0,f.getPath().indexOf("WEB-INF") + 7);
				// The File was built from the whole URL string, so the scheme prefix is still
				// present and is removed here along with one more character.
				if(strUrl.startsWith("wsjar:file:")){
					strUrl = strUrl.substring("wsjar:file:".length() + 1);
			    }
			}
			else{
				//去掉file:前缀和包路径、类文件名部分
				int offset = packLength + 22;
				strUrl = strUrl.substring(6, strUrl.length() - offset);
			}
		}catch(Exception ex){
			strUrl = null;
		}
		return strUrl;
	}

	/**
	 * 与getPackageName(Class)相同,可以取得所传入对象的类所在的包名
	 * @param obj Object
	 * @return String
	 */
	private static String getPackageName(Object obj){
		return getPackageName(obj.getClass());
	}
	/**
	 * 取得参数clazz的包名例如clazz为com.ces.util.Logger类
	 * 则执行getPackageName(Class clazz)方法后返回的值为：com.ces.util
	 * @param clazz Class
	 * @return String
	 */
	private static String getPackageName(Class clazz){
		Package a_package = clazz.getPackage();
		return a_package != null ? a_package.getName() : null;
	}
}
