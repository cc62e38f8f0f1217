/*
 * For each map key, calls the first public one-argument method named "set" plus the key, ignoring
 * case; keys with no such method are skipped.
 */
package com.fe.util;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

/** Copies map entries onto the bean's setters of the same name. */
public class BeanUtil {

	public void convertPropertiesToBean(Map properties, Object bean) throws Exception {
		Method[] methods = bean.getClass().getMethods();
		for (Iterator i = properties.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			String setter = "set" + e.getKey();
			for (Method m : methods) {
				if (m.getName().equalsIgnoreCase(setter) && m.getParameterTypes().length == 1) {
					Object v = e.getValue();
					// String setters receive the value's toString, so 12 becomes "12"; other
					// setters receive the value unchanged, and null stays null.
					m.invoke(bean, v == null || m.getParameterTypes()[0] != String.class ? v : v.toString());
					break;
				}
			}
		}
	}
}
