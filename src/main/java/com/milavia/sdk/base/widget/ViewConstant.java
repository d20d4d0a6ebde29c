/*
 * Holds a fixed 1332 by 750 size pair as shared constants.
 */
package com.milavia.sdk.base.widget;

public final class ViewConstant {

	public static final class Size {
		public static final int WIDTH = 1332;
		public static final int HEIGHT = 750;
	}
}
