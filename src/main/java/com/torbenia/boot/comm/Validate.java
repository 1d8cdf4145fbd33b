/*
 * Makes a four-character verification code and stores it in the session under validateCode. It
 * then answers the code drawn as an 80×30 PNG over six randomly coloured lines. ResultServlet
 * later reads the same session attribute.
 */
package com.torbenia.boot.comm;

import com.torbenia.boot.util.SecureRandomUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 生成验证码：随机码存入session（validateCode），并以图片形式返回
 */
public class Validate extends HttpServlet {
	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final int LENGTH = 4;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		SecureRandomUtil random = new SecureRandomUtil(LENGTH);
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			// floorMod keeps the index in 0..31 even when the random value is negative.
			code.append(CHARS.charAt(Math.floorMod(random.getRandom(LENGTH), CHARS.length())));
		}
		request.getSession().setAttribute("validateCode", code.toString());

		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		for (int i = 0; i < 6; i++) {
			// Line colours can take any packed RGB value below 0xFFFFFF.
			g.setColor(new Color(Math.floorMod(random.getRandom(LENGTH), 0xFFFFFF)));
			g.drawLine(Math.floorMod(random.getRandom(LENGTH), 80), Math.floorMod(random.getRandom(LENGTH), 30),
					Math.floorMod(random.getRandom(LENGTH), 80), Math.floorMod(random.getRandom(LENGTH), 30));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		for (int i = 0; i < LENGTH; i++) {
			g.setColor(new Color(Math.floorMod(random.getRandom(LENGTH), 0x999999)));
			// Each character sits 18 pixels right of the last, starting at x=6 on baseline y=22,
			// so the fourth lands at x=60.
			g.drawString(String.valueOf(code.charAt(i)), 6 + i * 18, 22);
		}
		g.dispose();

		response.setContentType("image/png");
		// Each request makes a new code, so a cached image would show a code the session no longer
		// holds.
		response.setHeader("Cache-Control", "no-cache");
		ImageIO.write(image, "png", response.getOutputStream());
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
