/*
 * Sends .html requests to the logout page when the session has no hsmIp. It reads hsmIp first,
 * records the password input type and user-agent in the session, and passes the listed login and
 * logout pages through unchecked, so those stay reachable without an HSM address. Any other
 * request without hsmIp gets a 302 whose location header points at sessionOut.html, and the chain
 * is not called.
 */
package com.torbenia.boot.comm;

import com.torbenia.boot.controller.BaseController;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginFilter extends BaseController  implements Filter {
	private static final String[] loginUrl = { "/tologin.html",
			"/login.html", "/socketExist.html", "/sessionOut.html",
			"/changeLogin.html", "/loginByUkey.html", "/login2.html",
			"/checkUser.html", "/ukeyExist.html", "/signOut.html",
			"/connStateErrorCount.html" };
	
	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		final HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		HttpServletResponse httpServletResponse =(HttpServletResponse) response;
		HttpSession session = httpServletRequest.getSession();
		String requestUrl = httpServletRequest.getRequestURI();
		String contextPath = httpServletRequest.getContextPath();
		// getSession creates a session when none exists, so a fresh visitor has no hsmIp and is
		// redirected unless the page is listed.
		Object hsmObject = session.getAttribute("hsmIp");
		session.setAttribute("inputType", "password");
		String system = httpServletRequest.getHeader("user-agent");
		session.setAttribute("system", system);
		// 对于登录页面不需要拦截
		for (String url : loginUrl) {
			if ((contextPath + url).equals(requestUrl)) {
				chain.doFilter(request, response);
				return;
			}
		}
		// 会话中没有加密机IP时跳转到登出页面
		if (hsmObject == null){
			// Status and location header are set by hand; returning here skips the rest of the
			// chain.
			httpServletResponse.addHeader("location", contextPath + "/sessionOut.html");
			httpServletResponse.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
			return;
		}
		chain.doFilter(request, response);
		
	}
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

}
