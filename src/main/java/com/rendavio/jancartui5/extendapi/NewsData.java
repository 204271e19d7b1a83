/*
 * Plain holder that NewsManager.getNews fills: objects keeps the reply's order, and count comes
 * from the reply.
 */
package com.rendavio.jancartui5.extendapi;

import java.util.ArrayList;

/**
 * One page of news: the entries of the page and the total number of news on the server.
 */
public class NewsData {
	public int count;
	public ArrayList<NewsObject> objects = new ArrayList<NewsObject>();
}
