/*
 * Plain data holder for one shared clinical case: every value, including counts and flags, is a
 * public String field, with two typed lists for attachments and disease types. There are no
 * methods, so callers read and write the fields directly.
 */
package com.quasaria.eggplant.cottoms.fragment.entity;

import com.quasaria.eggplant.base.entity.APICommonCaseShareAttachment;
import com.quasaria.eggplant.base.entity.APICommonCaseShareDiseaseType;

import java.util.List;

public class APICommonCaseShare {
    public String Id;
    public String           HospitalCode;               //	医院编号
    public String           HospitalName;               //	医院名称
    public String              CaseId;                  //病例id
    public String             Title;                   // 标题
    public String      PatientAge;                    //	患者年龄
    public String          PatientGender;             //  患者性别（男	女）
    public String         Description;                //  病例描述
    public String    CaseShareContent; // 文章内容
    public String               OpennessDegree;//  公开程度
    public String       AuthorCode; // 作者编号（格式为“机构编号*会员编号”）
    public String AuthorName;   // 作者名称
    public String        AuthorHeadImageUrl;     // 作者头像Url
    public String                AddDateTime;           //   添加时间
    public String  FriendlyDateTime;    // 时间友好化
    /**
     * Counts and the yes/no flags below are Strings, so any arithmetic or comparison needs parsing
     * first, and a value never assigned stays null.
     */
    public String     CommentCount;                 //   评论次数
    public String            FavoriteCount;         //   收藏数
    public String                   IsFavorite;          //      是否已收藏
    public String  IsMine;         //   是否是自己
    public String    AuthenticationState; // 认证信息 0未认证       1已认证
    /**
     * Both lists start as null, not empty, so check before iterating.
     */
    public List<APICommonCaseShareAttachment> AttachmentList;
    public List<APICommonCaseShareDiseaseType> DiseaseTypeList;

}
