/*
 * One parsed news entry; getNews fills id from news_id and the rest from optional reply fields.
 */
package com.rendavio.jancartui5.extendapi;

/**
 * One news entry. imageUrl is a path relative to API_DOMAIN (NewsAdapter puts a "/" between).
 */
public class NewsObject {
	public int id;
	public String name;
	public String date;
	public String newsDetail;
	public String imageUrl;
	public String category;
}
