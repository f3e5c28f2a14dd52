/*
 * One tag bound to a reflected method and its parameter types; EventBus builds one per listed tag
 * and matches post arguments against these types.
 */
package com.fenlavia.qmykl.eventarch;

import java.lang.reflect.Method;

public class SubscriberMethod {
	
	private String tag;
	private Method method;
	private Class<?>[] parameterTypes;
	
	public SubscriberMethod(String tag, Method method, Class<?>[] parameterTypes) {
		super();
		this.tag = tag;
		this.method = method;
		this.parameterTypes = parameterTypes;
	}

	public String getTag() {
		return tag;
	}

	public Method getMethod() {
		return method;
	}

	public Class[] getParameterTypes() {
		return parameterTypes;
	}
	
}
