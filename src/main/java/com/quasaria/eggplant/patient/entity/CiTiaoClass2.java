package com.quasaria.eggplant.patient.entity;

/**
 * Element of CiTiaoClass.SubLemmaTypeList: the same second-level lemma type as CitiaoTwoClass.
 */
public class CiTiaoClass2 extends CitiaoTwoClass {
}
