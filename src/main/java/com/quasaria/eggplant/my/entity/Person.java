/*
 * Describes one friend record stored through afinal in the table mygoodfriends, with an int Id as
 * its key column and the doctor data as fields with getters and setters. pinyin and WorkerName are
 * private and are reached only through accessors or the two-argument constructor; the other fields
 * are public. Implementing Serializable lets a Person go through Java serialization.
 */
package com.quasaria.eggplant.my.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="mygoodfriends")
public class Person implements Serializable{

    /**
     * DoctorTitle : 教授
     * HeadImageUrl : null
     * Sex : 男
     * SignatureList : []
     * State : 1
     */

    @Id(column="Id")
    public  int Id;
    public String type;
    private String pinyin;
    private String WorkerName;
    public String WorkerCode;
    public String DoctorTitle;
    public String Sex;
    public String HeadImageUrl;
    public String Signature;
    /**
     * State is an int here, unlike the String State in APICommonDoctor.
     */
    public int State;

    /**
     * Takes pinyin first and the name second; swapping the arguments would store each value in the
     * other's field. Id stays 0 until it is set.
     */
    public Person(String pinyin, String workerName) {

        this.pinyin = pinyin;
        WorkerName = workerName;
    }
    /**
     * Declaring the two-argument constructor removes Java's default one, so this explicit no-arg
     * constructor keeps instances creatable without arguments.
     */
    public Person(){

    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getWorkerName() {
        return WorkerName;
    }

    public void setWorkerName(String workerName) {
        WorkerName = workerName;
    }
    public String getWorkerCode() {
        return WorkerCode;
    }

    public void setWorkerCode(String workerCode) {
        WorkerCode = workerCode;
    }

    public String getDoctorTitle() {
        return DoctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        DoctorTitle = doctorTitle;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getHeadImageUrl() {
        return HeadImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        HeadImageUrl = headImageUrl;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    @Override
    public String toString() {
        // Id is left out of the text, so two records that differ only by Id print the same.
        return "Person{" +
                "WorkerCode='" + WorkerCode + '\'' +
                ", type='" + type + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", WorkerName='" + WorkerName + '\'' +
                ", DoctorTitle='" + DoctorTitle + '\'' +
                ", Sex='" + Sex + '\'' +
                ", HeadImageUrl='" + HeadImageUrl + '\'' +
                ", Signature='" + Signature + '\'' +
                ", State=" + State +
                '}';
    }
}
