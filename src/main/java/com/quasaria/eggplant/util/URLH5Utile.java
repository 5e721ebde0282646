/*
 * Appends a version parameter; getUrl1 is for URLs that already have a query.
 */
package com.quasaria.eggplant.util;

public class URLH5Utile{
	
	public static String getUrl(String H5url){
		return H5url+"?version=1.4";
	}
	
	public static String getUrl1(String H5url){
		return H5url+"&version=1.4";
	}

}
