/*
 * Registers AuthorizationInterceptor for every request path and adds the two custom argument
 * resolvers. Together these make @Authorization, @CurrentUser and @LanguageType take effect in
 * controllers.
 */
package com.ym.tlifang.api.config;

import com.ym.tlifang.api.authorization.interceptor.AuthorizationInterceptor;
import com.ym.tlifang.api.authorization.resolvers.CurrentUserMethodArgumentResolver;
import com.ym.tlifang.api.authorization.resolvers.LanguageTypeMethodArgumentResolver;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册登录拦截器及参数注入
 */
@Configuration
public class MvcConfig implements WebMvcConfigurer {

	@Autowired
	private AuthorizationInterceptor authorizationInterceptor;
	@Autowired
	private CurrentUserMethodArgumentResolver currentUserMethodArgumentResolver;

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// No path pattern is given, so the interceptor runs on all requests; it skips handlers
		// without @Authorization itself.
		registry.addInterceptor(authorizationInterceptor);
	}

	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
		// This resolver relies on the attribute set by the interceptor. The attribute is in place
		// because interceptors run before handler arguments are resolved.
		resolvers.add(currentUserMethodArgumentResolver);
		resolvers.add(new LanguageTypeMethodArgumentResolver());
	}
}
