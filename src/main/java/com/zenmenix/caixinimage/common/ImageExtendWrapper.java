/*
 * Mutable record of one extend_article row, filled by ImageExtendResource.genExtendData.
 */
package com.zenmenix.caixinimage.common;

public class ImageExtendWrapper {
	
	public long article_id;
	public long group_id;
	public String title;
	public String author;
	public String summary;
	public String content;
	public String time;
	public String source;
	public String url;
	public int created;
	public int sort;
	
}
