/*
 * Holds one installed app's row in the lock list: name, package name, icon, first-letter index and
 * whether it is selected, with plain getters and setters that do no checks.
 */
package com.dorvevio.applock.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/***
 * 应用加锁的时候 应用列表实体类
 */
public class AppInfo implements Serializable {

	private static final long serialVersionUID = 5588461906751756275L;
	private String appName;

	public Drawable appIcon;

	private String packageName;

	/**
	 * Starts false until setSelectState is called.
	 */
	private boolean selectState;
	/** 首字母索引 */
	public String indexChar;

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isSelectState() {
		return selectState;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSelectState(boolean selectState) {
		this.selectState = selectState;
	}

}
