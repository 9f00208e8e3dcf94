/*
 * Stand-in for JavaCV's FFmpegFrameRecorder, which no registry here serves: it writes the
 * recorded pictures as an H.264 MP4 with jcodec (org.jcodec:jcodec-javase), at the frame rate
 * given and scaled to the size given. jcodec always encodes H.264 in YUV 4:2:0, so the codec and
 * pixel format ids change nothing.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Rational;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

public class FFmpegFrameRecorder {

	private final String filename;
	private final int width;
	private final int height;
	private double frameRate = 30;
	private SeekableByteChannel channel;
	private AWTSequenceEncoder encoder;

	public FFmpegFrameRecorder(String filename, int width, int height) {
		this.filename = filename;
		this.width = width;
		this.height = height;
	}

	public void setVideoCodec(int videoCodec) {
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	public void setPixelFormat(int pixelFormat) {
	}

	public void start() throws Exception {
		channel = NIOUtils.writableChannel(new File(filename));
		encoder = new AWTSequenceEncoder(channel, Rational.R((int) Math.round(frameRate * 1000), 1000));
	}

	public void record(IplImage image) throws Exception {
		BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D graphics = frame.createGraphics();
		graphics.drawImage(image.getBufferedImage(), 0, 0, width, height, null);
		graphics.dispose();
		encoder.encodeImage(frame);
	}

	public void stop() throws Exception {
		encoder.finish();
		channel.close();
	}
}
