/*
 * Answers, as plain text success or fail, whether a typed verification code matches the one kept
 * in the session; GET and POST take the same path.
 */
package com.torbenia.boot.comm;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 校验用户输入的验证码（参数validateCode）与session中的是否一致，返回success或fail
 */
public class ResultServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String input = request.getParameter("validateCode");
		Object code = request.getSession().getAttribute("validateCode");
		// Fails when either side is missing; case is ignored, so a session code of ABCD accepts
		// abcd.
		String result = input != null && code != null && input.equalsIgnoreCase((String) code) ? "success" : "fail";
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().write(result);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
