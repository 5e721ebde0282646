/*
 * Describes one photo by name and path, together with the owning patient's name and code and an
 * id.
 */
package com.quasaria.eggplant.patient.entity;

public class CommonImage {
    public String ImgName;

    public String ImgPath;

    public String PatientName;

    public String PatientCode;
    public String Id;
}
