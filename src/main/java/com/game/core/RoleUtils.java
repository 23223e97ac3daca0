package com.game.core;

import java.util.Vector;

public class RoleUtils {
	/**
	 * Keeps the vector's order; a null element throws when it is unboxed.
	 */
	public static int[] toRoleArray(Vector<Integer> roles) {
		int[] result = new int[roles.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = roles.get(i);
		}
		return result;
	}
}
