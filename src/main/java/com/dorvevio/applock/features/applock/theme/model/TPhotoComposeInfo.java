/*
 * Field-only data holder with no behaviour. Nothing here keeps imageCount equal to the size of
 * photoMaskInfoArray, and every field starts at zero or null.
 */
package com.dorvevio.applock.features.applock.theme.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A photo layout of a custom theme: canvas size, background and its photo slots.
 */
public class TPhotoComposeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int resId;
	public int backgroundColor;
	public int imageCount;
	public int width;
	public int height;
	public ArrayList<TPhotoMaskInfo> photoMaskInfoArray;
}
