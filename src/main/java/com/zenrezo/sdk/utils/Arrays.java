/*
 * Linear search reporting whether an array holds an element equal to a given object.
 */
package com.zenrezo.sdk.utils;

public class Arrays {

	public static boolean contain(Object[] array, Object obj) {
		boolean flag = false;
		// A null or empty array contains nothing, so the result is false.
		if (array == null || array.length == 0)
			return flag;
		for (Object object : array) {
			if (object.equals(obj)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

}
