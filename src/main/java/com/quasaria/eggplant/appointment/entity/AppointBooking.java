package com.quasaria.eggplant.appointment.entity;

import java.io.Serializable;

/**
 * One booking row. Every field is a String, even the numeric ones, so consumers must parse
 * IsArrive and Age themselves.
 */
public class AppointBooking implements Serializable {
    public String Id; // string	记录标识	无
    public String Date;// string	预约日期	无
    public String DictDetailName;//	string	预约时段	无
    public String HospitalCode;//	String	医院代码	无
    public String PatientCode;//string	未注册患者标识码	无
    public String DoctorCode;//	string	医生代码	无
    public String DoctorName; // string	医生名称	无
    public String Tel;//string	手机号码	无
    public String OrderTime;//string	登记时间	无
    public String Status;//string	状态
    /**
     * Parsed with Integer.valueOf by the list adapter; 0, 1 and 2 are the only handled values.
     */
    public String IsArrive;//int	状态	0失约；1到达；2预约
    public String AimStr;//	string	就诊目的	无
    public String Aim;//	int	就诊目的	无
    public String Time;//	string	时间 时	无
    public String Minute;//	string	时间 分	无
    public String Time2;//	string	时间 时	无
    public String Minute2;//	string	时间 分	无
    /**
     * "0" means first visit; any other non-null value is treated as a return visit.
     */
    public String PatlogType;//	string	类型 （0 初  1  复）
    public String Image; // bitmap	患者图像	无
    public String PatientName;//	患者姓名	无
    public String Sex;//	string	患者性别	无
    public String Age;//	int	患者年龄	无
}
