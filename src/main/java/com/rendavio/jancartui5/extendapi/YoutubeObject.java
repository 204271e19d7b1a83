/*
 * One parsed video entry, filled by NewsManager.getYoutube; id is required, while every other
 * field comes from an optional reply field.
 */
package com.rendavio.jancartui5.extendapi;

/**
 * One video entry. id is the video's id (text), imageUrl a full thumbnail URL, videoUrl the full
 * address of the video, videoLength shown as given (e.g. "3:45").
 */
public class YoutubeObject {
	public String id;
	public String name;
	public String category;
	public String imageUrl;
	public String videoUrl;
	public String videoLength;
}
