/*
 * One recorded intrusion: the photo's location, when it happened and the targeted app. It is
 * stored as Gson JSON and is Serializable for Bundle arguments.
 */
package com.dorvevio.applock.features.intruder.model;

import java.io.Serializable;

public class IntruderModel implements Serializable
{
	private static final long serialVersionUID = -6146063326528704157L;
	/** 入侵者拍摄的照片的本地存放路径 */
	public String photoFilePath;
	/** 入侵发生时间（短样式，HH:mm） */
	public String intruderShortTime;
	/** 入侵发生时间（全类型，yyyy/MM/dd） */
	public String intruderLongTime;
	/** 遭遇入侵的包名 */
	public String intrudePackageName;
}
