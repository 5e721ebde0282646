/*
 * One page of doctor-patient relation groups, with int paging counters that are 0 when unset and
 * the list of doctorPatientRelationList entries on that page.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;
import java.util.List;

public class GroupingAll implements Serializable{
    //分页
    public int CurrentPage;
    public int TotalPages;
    public int TotalItems;
    public int ItemsPerPage;
    //doctorPatientRelationList
    public List<doctorPatientRelationList> doctorPatientRelationList;
}
