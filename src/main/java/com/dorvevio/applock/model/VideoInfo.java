/*
 * Serializable bean with the same fields and accessors as ImageBean but no shared type, so neither
 * can stand in for the other and a change to one does not reach the other.
 */
package com.dorvevio.applock.model;

import java.io.Serializable;

public class VideoInfo implements Serializable{
	private static final long serialVersionUID = 8210850718479336544L;

	/**
	 * 文件名称
	 */
	public String imagesname;

	/**
	 * 新的图片路径
	 */
	public String newpath;

	public String id;
	/**
	 * 原图路径,设计多张原图标记的数组隐藏
	 */
	public String origpath;
	/**
	 * 图集的文件名
	 */
	private String folderName;
	/**
	 * 图集套图内的数量
	 */
	private int imageCounts;
	/**
	 * topImagePath:放置在第一张图片餐的缩放后的文件路径
	 */
	private String topImagePath;

	
	public String getFolderName() {
		return folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	/**
	 * No check: any int, negatives included, is stored.
	 */
	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}
	
}
