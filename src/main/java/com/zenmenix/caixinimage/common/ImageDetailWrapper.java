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
	 * These return imageurl unchanged when it has no separator after its first character. A null
	 * imageurl throws.
	 */
	public String imageUrl(){
		int i = imageurl.lastIndexOf('/');
		return (i>0) ? imageurl.substring(0, i)+"n"+imageurl.substring(i+1) : imageurl;
	}
	public String thumbUrl(){
		int i = imageurl.lastIndexOf('.');
		return (i>0) ? imageurl.substring(0, i)+"_130_87"+imageurl.substring(i+1) : imageurl;
	}
	public String shareUrl(){
		int i = imageurl.lastIndexOf('/');
		return (i>0) ? imageurl.substring(0, i)+"share_"+imageurl.substring(i+1) : imageurl;
	}
	public String thumbUrl(String imageUrl){
		int i = imageurl.lastIndexOf('.');
		return (i>0) ? imageurl.substring(0, i)+"_130_87"+imageurl.substring(i+1) : imageurl;
	}
	
}
