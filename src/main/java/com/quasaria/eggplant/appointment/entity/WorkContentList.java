/*
 * Plain holder for one key/value entry with an extra value field.
 */
package com.quasaria.eggplant.appointment.entity;

public class WorkContentList {
		public String key;
		public String value;
		public String ObjeValue;	
}
