/*
 * Declares a class with no members, state or behavior.
 */
package com.lorlabex.giftstore.utils;

public class BitmapManager {
}
