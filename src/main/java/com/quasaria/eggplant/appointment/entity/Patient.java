/*
 * Gson target for the patient-list response: an error code and message, one page of patients, and
 * paging counters held as strings.
 */
package com.quasaria.eggplant.appointment.entity;

import java.util.List;

public class Patient {
	public String ErrorCode;
	public String ErrorMessage;
	public int Age;
	public List<CommonPatient> patientList;
	public AppointBooking booking;
	public List<WorkContentList> WorkContent;
	public String dat;
	public String TotalPages;
	public String ItemsPerPage;
	public String CurrentPage;
	public String TotalItems;
}
