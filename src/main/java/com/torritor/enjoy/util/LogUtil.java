package com.torritor.enjoy.util;

public class LogUtil {

	/**
	 * The simple name is appended with no separator, so class Foo gives "com.torritor.umiFoo".
	 */
	public static String makeLogTag(Class x){
		return "com.torritor.umi" + x.getSimpleName();
	}
	
}
