/*
 * Declares no fields, so an instance carries no data. CaseLisr keeps a list of them.
 */
package com.quasaria.eggplant.patient.model.activity.entity;

public class MainLemmaType {
}
