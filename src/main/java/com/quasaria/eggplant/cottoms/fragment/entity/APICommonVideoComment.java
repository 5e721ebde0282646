/*
 * Holds one comment on a video as public String fields with no methods, covering author, hospital,
 * timing and the VideoId it belongs to.
 */
package com.quasaria.eggplant.cottoms.fragment.entity;

public class APICommonVideoComment {
    public String videoComment;
    public String TimeCreated;
    public String      ID;
    public String  Content;
    public String   AuthorCode;
    public String        AuthorName;
    public String   HospitalCode;
    public String        HospitalName;
    public String        AuthorHeadImageUrl;   //头像
    public String  FriendlyTimeCreated;
    public String  VideoId;
    public String        AuthenticationState; //认证信息 0未认证 1已认证
    public String IsMine;
    public String UserId;
}
