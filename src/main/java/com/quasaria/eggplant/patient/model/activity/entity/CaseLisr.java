/*
 * Holds a list reply: error code and message, paging values kept as strings, and several typed
 * lists. Three of those lists hold PCaseModelTypeList rows, and the other two hold lemma group
 * types and MainLemmaType entries.
 */
package com.quasaria.eggplant.patient.model.activity.entity;

import java.util.List;

public class CaseLisr {

    public String ErrorCode;
    public String ErrorMessage;
    public String TotalPages;
    public String CurrentPage;
    public String ItemsPerPage;
    public String TotalItems;
    public List<PCaseModelTypeList> CaseModelTypeList;
    public List<PCaseModelTypeList> SubTemplateTypeList;
    public List<PCaseModelTypeList> PCaseModelTypeList;
    public List<LemmaGroupType> LemmaGroupTypeList;
    public List<MainLemmaType> MainLemmaTypeList;

}
