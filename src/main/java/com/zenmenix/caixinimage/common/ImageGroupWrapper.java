/*
 * Mutable record of one image_group row. ImgGroupResource rescales its thumbnail size to the grid
 * width, and it derives two share image URLs.
 */
package com.zenmenix.caixinimage.common;

public class ImageGroupWrapper {
	
	public long group_index;
	public long group_id;
	public String group_title;
	public String group_detail;
	public String share_image_url;
	public String thumb_url;
	public int thumb_width;
	public int thumb_height;
	public int item_count;
	public String share_url;
	public int created;
	public int last_updated;
	public int group_status;
	public int extend_flag;
	public int top_flag;
	
	/**
	 * Inserts wx_ (wb_ in weiboShareUrl) before the last path segment, so a/b/c.jpg becomes
	 * a/b/wx_c.jpg. It returns an empty string when there is no slash after the first character,
	 * and a null share_image_url throws.
	 */
	public String weixinShareUrl(){
		int i = share_image_url.lastIndexOf('/');
		return (i>0) ? share_image_url.substring(0, i+1)+"wx_"+share_image_url.substring(i+1) : "";
	}
	public String weiboShareUrl(){
		int i = share_image_url.lastIndexOf('/');
		return (i>0) ? share_image_url.substring(0, i+1)+"wb_"+share_image_url.substring(i+1) : "";
	}
	
}
