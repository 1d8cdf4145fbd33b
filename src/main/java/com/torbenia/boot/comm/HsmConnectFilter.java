/*
 * Guards .html requests by checking that the HSM named in the session can be reached. Every
 * request first records the password input type and the user-agent in the session; requests for
 * the listed login and logout pages then pass straight through. Otherwise the filter borrows an
 * HsmOpsApi from the inherited pool for the session's hsmIp, connects, closes and returns it, and
 * lets the request continue only if all of that succeeded. On failure, or with no pool, AJAX calls
 * get a 403 with headers naming the logout page, and other requests are redirected to it.
 */
package com.torbenia.boot.comm;

import com.torbenia.api.HsmOpsApi;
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

public class HsmConnectFilter extends BaseController  implements Filter {
	/**
	 * Matched exactly after the context path; getRequestURI leaves out the query string, so
	 * /login.html?x=1 still matches.
	 */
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
		// 检查加密机是否可以连接
		if (hsmOpsApiPool != null) {
			HsmOpsApi hsmOpsApi = null;
			boolean connected = false;
			try {
				// If the pool yields null, connect throws, and the catch hands null back, which
				// returnHsmOpsApi ignores.
				hsmOpsApi = hsmOpsApiPool
						.getHsmOpsApi((String) session.getAttribute("hsmIp"));
				hsmOpsApi.connect();
				 System.err.println("连接成功"+requestUrl);
				 hsmOpsApi.close();
		         // returnHsmOpsApi closes the object again and removes it from the pool's in-use
		         // list; without it each request would keep one pool object lent out.
		         hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
				connected = true;
			} catch (Exception e) {
				 System.err.println(e);
				System.err.println("连接异常"+e.getMessage());
				// The object goes back even after a failure so its slot is freed for other
				// requests.
				hsmOpsApiPool.returnHsmOpsApi(hsmOpsApi, (String) session.getAttribute("hsmIp"));
			}
			if (connected) {
		         chain.doFilter(request, response);
				return;
			}
		}
			// Reached when no pool exists or the connection probe failed.
			String type = httpServletRequest.getHeader("X-Requested-With") == null ? ""
					: httpServletRequest.getHeader("X-Requested-With");
			System.err.println("连接失败"+requestUrl);
			System.err.println("跳转登出"+contextPath+ "/sessionOut.html");
			System.err.println("请求类型"+type);
			//如果是ajax请求
			if (type.equals("XMLHttpRequest")) {
				System.err.println("ajax");
				String basePath = httpServletRequest.getScheme() + "://"
						+ httpServletRequest.getServerName() + ":"
						+ httpServletRequest.getServerPort() + contextPath;
				// Instead of a redirect, AJAX callers get status 403 plus SESSIONSTATUS and
				// CONTEXTPATH headers, where CONTEXTPATH is the absolute logout URL built from
				// scheme, server name, port and context path.
				httpServletResponse.setHeader("SESSIONSTATUS", "TIMEOUT");// 让前端用户能识别请求头  
				httpServletResponse.setHeader("CONTEXTPATH", basePath + "/sessionOut.html");//登出地址 
				httpServletResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
			} else {
				httpServletResponse.sendRedirect(contextPath + "/sessionOut.html");// 跳转登出界面

			}
	}
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

}
