/*
 * Holds a doctor's certification profile as public fields: personal data, hospital and department,
 * a list of specialty names, a certificate image, a message and an integer AuthenticationState.
 */
package com.quasaria.eggplant.my.entity;

import java.util.List;

//实体类（医生认证信息）
public class Doctor {

    /**
     * Sex : 男
     * DoctorTitle : 科医生2333
     * DepartmentName : 主任科医生2
     * DictDetailNameList : ["皮肌美容","神外学","精神卫生","神内","肛肠","甲状腺","小儿呼吸","过敏反应","胃肠","过敏反应","皮肌美容","神经学","剖腹产","关节学","呼吸道感染学","五官科","神经递质","神内","心内心外","神外学","血流","神经递质","儿科","免疫学","神内","心血管","儿科","血流"]
     * Age : 5岁8月7天
     * BirthDate : 2010-08-10
     * AuthenticationState : 1
     * Message : null
     */
    public String DoctorName;
    public String Sex;
    public String DoctorTitle;
    public String HospitalName;
    public String DepartmentName;
    /**
     * The sample repeats several names, so this list may contain duplicates.
     */
    public List<String> DictDetailNameList;
    public String Age;
    public String BirthDate;
    public int AuthenticationState;
    public String CertificateImage;
    public String Message;

}
