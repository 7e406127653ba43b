/*
 * Makes random alphanumeric codes and draws a code onto a PNG for image verification, returned as
 * Base64. Callers prepend baseBegin to get a data URL, as the image endpoint's canvasURL shows.
 */
package com.ym.tlifang.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

/**
 * 图文验证码
 */
public class RandomCodeUtil {

	/** 图片 data URL 前缀 */
	public static final String baseBegin = "data:image/png;base64,";

	/**
	 * Leaves out I, L, O, i, l, o, 0 and 1, characters that are easily confused when read from an
	 * image.
	 */
	private static final String CHARS = "ABCDEFGHJKMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";

	/** length 位字母数字随机码 */
	public static String getStringRandom(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(ThreadLocalRandom.current().nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** 画出验证码，返回 PNG 的 Base64 */
	public static String imageToBase64(int width, int height, String code) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		// Font size and baseline scale with the image size; at 130 by 50 the font is 30 points,
		// the text starts at x 13 and sits on baseline y 37.
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 3 / 5));
		g.setColor(Color.DARK_GRAY);
		g.drawString(code, width / 10, height * 3 / 4);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		// Plain Base64 without the data URL prefix.
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
