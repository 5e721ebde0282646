package com.quasaria.eggplant.my.entity;

import com.quasaria.eggplant.cottoms.fragment.entity.APICommonFocusPic;

import java.util.List;

public class FirstType {

    /**
     * Paging numbers arrive as strings; parse them before comparing or counting pages.
     */
    public String ErrorCode;
    public String ErrorMessage;
    public String ItemsPerPage;
    public String TotalPages;
    public String CurrentPage;
    public String TotalItems;
    /**
     * FriendlyFavorites : 1
     * IsFavorite : true
     * Author :
     * Content :
     * CategoryId : a774875d-8145-470a-8aa0-1a6e64d8bca6
     * IsInDoorPage : true
     * IsInDoorPageDesc : true
     * FirstShowApp : false
     * SecondShowApp : false
     * IsTop : true
     * IsTopDesc : true
     * CategoryName : AShareNew限售股
     * FriendlyTimeCreated : 2016年02月02日
     * TimeCreated : 2016-02-02 09:29:18
     * TimeUpdated : 1970-01-01 00:00:00
     * EntityState : 1
     * Editor :
     * Title : 任性，兴业银行升水底部A股限售股，升水水平基本超越大部分互认基金
     * ID : 7dbf55bb-e8cd-47d7-8a44-48977dae86ef
     * NewsId : 7dbf55bb-e8cd-47d7-8a44-48977dae86ef
     * RecommendFirstTime : 1970-01-01 00:00:00
     * RecommendSecondTime : 1970-01-01 00:00:00
     * IsRemoved : 0
     * CoverImage :
     * Views : 0
     * FriendlyComments : 0
     * Comments : 0
     * Introduction :
     */

    public List<CollectNews> NewsList;

    /**
     * Any of these lists may be null when the response leaves them out, so check before iterating.
     */
    public List<CollectVideo> VideoList;
    public List<APICommonFocusPic> FocusPicList;

}
