/*
 * Getters only; nothing in this class changes either field once it is filled.
 */
package com.welririx.model;

/**
 * A smiley: the code inserted into the text and the picture shown in the grid.
 */
public class Face {
	private String code;
	private String image;

	public String getCode() {
		return code;
	}

	public String getImage() {
		return image;
	}
}
