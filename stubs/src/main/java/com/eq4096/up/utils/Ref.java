// Stand-in for the eq4096 pay SDK's reflection helper.
package com.eq4096.up.utils;

public class Ref {
	public static Object invoke_method(Object obj, String className, String method, Class[] types, Object[] args) throws Exception {
		return Class.forName(className).getMethod(method, types).invoke(obj, args);
	}
}
