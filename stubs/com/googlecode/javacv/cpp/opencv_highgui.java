/*
 * Stand-in for JavaCV's opencv_highgui: cvLoadImage reads a picture file with javax.imageio,
 * and, like OpenCV, gives null for a file it cannot read.
 */
package com.googlecode.javacv.cpp;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class opencv_highgui {

	public static IplImage cvLoadImage(String filename) {
		try {
			BufferedImage image = ImageIO.read(new File(filename));
			return image == null ? null : new IplImage(image);
		} catch (IOException e) {
			return null;
		}
	}
}
