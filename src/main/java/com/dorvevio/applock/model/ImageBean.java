/*
 * Serializable bean for one image set: public name, path and id fields, plus a folder name, an
 * image count and a top image path reached through plain getters and setters.
 */
package com.dorvevio.applock.model;

import java.io.Serializable;

/**
 * 图集的信息对象,压缩至文件夹放置一张缩放过的图片
 */
public class ImageBean implements Serializable {

	private static final long serialVersionUID = -5898880126010448647L;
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
	 * Stores any int, negatives included, with no check.
	 */
	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

}
