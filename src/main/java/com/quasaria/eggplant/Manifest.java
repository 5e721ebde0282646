/*
 * Holds one Android permission name as a string constant in a nested class.
 */
package com.quasaria.eggplant;

public final class Manifest {
	public static final class permission {
		public static final String SET_PREFERRED_APPLICATIONS="android.permission.SET_PREFERRED_APPLICATIONS"; 
	}
}
