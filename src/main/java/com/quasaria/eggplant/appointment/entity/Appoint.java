/*
 * Holds one patient's image, name, sex and age together with that patient's booking entries.
 */
package com.quasaria.eggplant.appointment.entity;

import java.util.List;

public class Appoint {
    public String Image;//患者图像
    public String PatientName;//	患者姓名
    public String Sex;//	患者性别
    public String Age;//	患者年龄
    public List<AppointBooking> bookingList;//	预约列表
}
