/*
 * Marks one run of a group's rows in a detail list: group id, first position and length.
 */
package com.zenmenix.caixinimage.common;

public class ImageDetailGroupWrapper {
	public long groupid;
	
	public int index;
	public int count;
}
