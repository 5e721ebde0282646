/*
 * Holds one case template as parsed from a reply: its identifiers, type, title, and sort value as
 * strings, the reply's ErrorCode and ErrorMessage, and eight CaseItemList sections.
 */
package com.quasaria.eggplant.patient.model.activity.entity;

public class CaseDetail {
    public String Id;
    public String Type;
    public String Title;
    public String Sort;
    public String CaseModelTypeId;
    public String ErrorCode;
    public String ErrorMessage;
    public CaseItemList JWS;
    public CaseItemList JC;
    public CaseItemList ZLJH;
    public CaseItemList ZD;
    public CaseItemList ZS;
    public CaseItemList XGJC;
    public CaseItemList XBS;
    public CaseItemList ZL;
}
