package com.zenmenix.caixinimage.common;

/**
 * One row of image_detail. Text fields have already gone through ToDBC.
 */
public class ImageDetailWrapper {
	
	public long imageid;
	public long index;
	public String title;
	public String detail;
	public int width;
	public int height;
	public String imageurl;
	public String share_image_url;
	public long groupid;
	public int created;
	public int updated;
	public int extend_flag;
	
	/**
	 * These return the URL (imageurl, or the argument of thumbUrl(String)) unchanged when it has no
	 * separator after its first character. A null URL throws.
	 */
	public String imageUrl(){
		int i = imageurl.lastIndexOf('/');
		return (i>0) ? imageurl.substring(0, i+1)+"n"+imageurl.substring(i+1) : imageurl;
	}
	public String thumbUrl(){
		int i = imageurl.lastIndexOf('.');
		return (i>0) ? imageurl.substring(0, i)+"_130_87"+imageurl.substring(i) : imageurl;
	}
	public String shareUrl(){
		int i = imageurl.lastIndexOf('/');
		return (i>0) ? imageurl.substring(0, i+1)+"share_"+imageurl.substring(i+1) : imageurl;
	}
	public String thumbUrl(String imageUrl){
		int i = imageUrl.lastIndexOf('.');
		return (i>0) ? imageUrl.substring(0, i)+"_130_87"+imageUrl.substring(i) : imageUrl;
	}
	
}
