/*
 * Fields of one article in the home list, filled by Gson from the articles endpoint by field name.
 */
package com.velronex.guide.android.model.entity;

/**
 * 首页列表数据实体类.
 */
public class HomeData {


   public long id;
   public String title;
   public String authorName;
   public String url;
   public long gmtModifyed;
   public String titleImage;
}
