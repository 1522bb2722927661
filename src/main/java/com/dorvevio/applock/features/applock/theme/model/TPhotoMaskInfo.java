/*
 * Has no logic of its own. Every field starts at null or zero, and resType, both paths and the
 * three frames stay null until other code assigns them.
 */
package com.dorvevio.applock.features.applock.theme.model;

import android.graphics.RectF;

import com.dorvevio.applock.features.applock.theme.common.EResType;

import java.io.Serializable;

/**
 * One photo slot of a photo composition: the mask and frame images and where they sit on the
 * 360-wide design canvas.
 */
public class TPhotoMaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public EResType resType;
	public String maskImagePath;
	public String foregroundImagePath;
	public RectF foregroundFrame;
	public RectF backgroundFrame;
	public RectF innerFrame;
	public int backgroundColor;
}
