/*
 * Plain holder for one app's package name, launcher class name, display name and icon. Each field
 * is filled through its setter and read back through its getter with no checks, so a field stays
 * null until its setter runs.
 */
package com.zenmenix.caixinimage.common;

import android.graphics.drawable.Drawable;

public class AppInfoWrapper {
	private String AppPkgName;
	private String AppLauncherClassName;
	private String AppName;
	private Drawable AppIcon;
	
	public void setAppPkgName(String packName){
		this.AppPkgName = packName;
	}
	
	public void setAppLauncherClassName(String className){
		this.AppLauncherClassName = className;
	}
	
	public void setAppName(String appName){
		this.AppName = appName;
	}
	
	public void setAppIcon(Drawable appIcon){
		this.AppIcon = appIcon;
	}
	
	
	public String getAppPkgName(){
		return this.AppPkgName;
	}
	
	public String getAppLauncherClassName(){
		return this.AppLauncherClassName;
	}
	
	public String getAppName(){
		return this.AppName;
	}
	
	public Drawable getAppIcon(){
		return this.AppIcon;
	}
}
