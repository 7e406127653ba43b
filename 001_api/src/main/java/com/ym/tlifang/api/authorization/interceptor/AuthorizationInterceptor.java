/*
 * Guards handler methods marked @Authorization. It reads a Bearer token from the Authorization
 * header and looks up TOKEN_ plus that token in Redis. On a hit it stores the user id as a Long
 * request attribute, which CurrentUserMethodArgumentResolver later reads. On a miss it answers 401
 * and stops the request.
 */
package com.ym.tlifang.api.authorization.interceptor;

import com.ym.tlifang.Constants;
import com.ym.tlifang.api.authorization.annotation.Authorization;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 有 @Authorization 的接口须带 "Authorization: Bearer token"，token 在 Redis 中对应用户id，否则返回 401
 */
@Component
public class AuthorizationInterceptor implements HandlerInterceptor {

	@Autowired
	private StringRedisTemplate redis;

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		// Non-method handlers, such as static resources, and methods without @Authorization pass
		// through with no token check.
		if (!(handler instanceof HandlerMethod) || !((HandlerMethod) handler).hasMethodAnnotation(Authorization.class)) {
			return true;
		}
		String authorization = request.getHeader("Authorization");
		// substring(7) drops the seven characters of "Bearer ". A missing header or any other
		// scheme gives null, which ends in 401.
		String userId = authorization != null && authorization.startsWith("Bearer ")
				? redis.boundValueOps(Constants.TOKEN + authorization.substring(7)).get() : null;
		if (userId == null) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return false;
		}
		// Stored as a Long because the resolver casts the attribute back to Long.
		request.setAttribute(Constants.CURRENT_USER_ID, Long.valueOf(userId));
		return true;
	}
}
