/*
 * Registers the web layer's servlet parts with Spring Boot: LoginFilter and HsmConnectFilter, each
 * applied to every request ending in .html, plus ResultServlet at /resultServlet and Validate at
 * /verifyCodeServlet. Each bean method builds its registration around a new instance, so the
 * container holds one filter or servlet object per bean.
 */
package com.torbenia.boot.comm;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BootConfig {
	@Bean
	public FilterRegistrationBean filterRegist() { 
	    FilterRegistrationBean frBean = new FilterRegistrationBean(); 
	    frBean.setFilter(new LoginFilter()); 
	    frBean.addUrlPatterns("*.html");
	    return frBean; 
	}
    
    /**
     * Neither filter registration sets an order, so the relative order of the two .html filters is
     * left to the container.
     */
    @Bean
    public FilterRegistrationBean HsmConnectFilter() { 
	    FilterRegistrationBean frBean = new FilterRegistrationBean(); 
	    frBean.setFilter(new HsmConnectFilter()); 
	    frBean.addUrlPatterns("*.html");
	    return frBean; 
	}
    
    @Bean
    public ServletRegistrationBean servletRegistration() {  
        ServletRegistrationBean registration = new ServletRegistrationBean(new ResultServlet(), "/resultServlet");  
        return registration;  
    } 
    
    @Bean
    public ServletRegistrationBean verifyCodeServletRegistration() {  
        ServletRegistrationBean registration = new ServletRegistrationBean(new Validate(), "/verifyCodeServlet");  
        return registration;  
    } 
}
