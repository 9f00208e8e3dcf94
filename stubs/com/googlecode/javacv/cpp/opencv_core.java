/*
 * Stand-in for JavaCV's opencv_core: IplImage holds a picture read by opencv_highgui.cvLoadImage.
 */
package com.googlecode.javacv.cpp;

import java.awt.image.BufferedImage;

public class opencv_core {

	public static class IplImage {

		private final BufferedImage image;

		IplImage(BufferedImage image) {
			this.image = image;
		}

		public BufferedImage getBufferedImage() {
			return image;
		}
	}
}
