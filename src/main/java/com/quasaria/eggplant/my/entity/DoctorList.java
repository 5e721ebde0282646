/*
 * Wraps an ArrayList of Person records in a single public field.
 */
package com.quasaria.eggplant.my.entity;

import java.util.ArrayList;

public class DoctorList {

    public ArrayList<Person> doctorList;
}
