/*
 * Mutable holder for a width and a height, both zero until set through the setters.
 */
package com.pelmebex.util.phoneinfo.entity;

public final class ScreenSize {
	private int width = 0;
	private int height = 0;
	
	public final int getWidth() {
		return width;
	}
	public final void setWidth(int width) {
		this.width = width;
	}
	public final int getHeight() {
		return height;
	}
	public final void setHeight(int height) {
		this.height = height;
	}
}
