/*
 * Describes one file or folder entry and orders such entries for listing: an entry named @2 comes
 * first, then plain files, then directories, with each group ordered by the first-letter index
 * that setIndexChar derives.
 */
package com.dorvevio.applock.model;

import com.dorvevio.applock.utils.PinyinUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 隐藏照片实体类
 */
public class FileInfo implements Comparable, Serializable {

	private static final long serialVersionUID = -6675324786696961360L;
	public String fileName;// 文件名
	public String fileSize;// 文件大小
	public String filePath;// 文件绝对路径
	public String hideName;// 加密后文件名
	public String mdifyTime;// 修改或创建时间
	public long timeId;
	public int type;// 文件类型
	/**
	 * 图集套图子项数量
	 */
	public int childCount;
	public boolean isSelected;

	/**
	 * Queries the disk through File.isDirectory on filePath plus fileName on each call; both
	 * entries need indexChar set first, or unboxing null throws NullPointerException.
	 */
	@Override
	public int compareTo(Object another) {
		FileInfo other = (FileInfo) another;
		// An entry named "@2" sorts before every other one, and two of them are equal.
		if (this.fileName.equals("@2")) {
			return other.fileName.equals("@2") ? 0 : -1;
		}
		if (other.fileName.equals("@2")) {
			return 1;
		}
		File thisFile = new File(this.filePath + "/" + this.fileName);
		File otherFile = new File(other.filePath + "/" + other.fileName);
		if (thisFile.isDirectory()) {
			if (!otherFile.isDirectory()) {
				return 1;
			} else {
				// Unboxed char subtraction: index 'a' against 'c' gives -2, so this entry sorts
				// first.
				return (this.indexChar - other.indexChar);
			}
		} else {
			if (otherFile.isDirectory()) {
				return -1;
			} else {
				return (this.indexChar - other.indexChar);
			}
		}
	}

	/** 首字母索引 */
	public Character indexChar;

	public Character getIndexChar() {
		return indexChar;
	}

	/**
	 * Takes the first non-blank character, or a space if there is none, then maps digits to '#',
	 * Chinese to what PinyinUtils.getPinyinFirstLetter returns, letters to lower case and ELSE
	 * types to '?'.
	 */
	public void setIndexChar(String name) {
		Character firstChar = ' ';
		if (name.trim().length() > 0) {
			firstChar = name.trim().charAt(0);
		}
		PinyinUtils.CharType charType = PinyinUtils.getCharType(firstChar);
		if (PinyinUtils.CharType.NUM == charType) {
			firstChar = '#';
		} else if (PinyinUtils.CharType.CHINESE == charType) {
			firstChar = PinyinUtils.getPinyinFirstLetter(firstChar);
		} else if (PinyinUtils.CharType.ELSE == charType) {
			firstChar = '?';
		} else if (PinyinUtils.CharType.ALPHABET == charType) {
		    firstChar = Character.toLowerCase(firstChar);
		}
		this.indexChar = firstChar;
	}

}
