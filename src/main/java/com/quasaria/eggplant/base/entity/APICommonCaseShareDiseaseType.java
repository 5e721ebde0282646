package com.quasaria.eggplant.base.entity;

import java.io.Serializable;

/**
 * Element of a case share's DiseaseTypeList; nothing reads its fields.
 */
public class APICommonCaseShareDiseaseType implements Serializable {
}
