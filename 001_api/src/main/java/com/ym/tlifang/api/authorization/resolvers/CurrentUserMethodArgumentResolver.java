/*
 * Fills handler parameters marked @CurrentUser with the User whose id AuthorizationInterceptor put
 * on the request. The User is loaded through the Dubbo-referenced UserService.
 */
package com.ym.tlifang.api.authorization.resolvers;

import com.alibaba.dubbo.config.annotation.Reference;
import com.ym.tlifang.Constants;
import com.ym.tlifang.api.authorization.annotation.CurrentUser;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.user.User;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * @CurrentUser 注入登录用户
 */
@Component
public class CurrentUserMethodArgumentResolver implements HandlerMethodArgumentResolver {

	@Reference
	private UserService userService;

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		// Accepts a parameter typed User or any supertype of it, such as Object. Parameters of
		// unrelated types are left to other resolvers.
		return parameter.hasParameterAnnotation(CurrentUser.class) && parameter.getParameterType().isAssignableFrom(User.class);
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest,
			WebDataBinderFactory binderFactory) {
		Long userId = (Long) webRequest.getAttribute(Constants.CURRENT_USER_ID, RequestAttributes.SCOPE_REQUEST);
		// Without @Authorization on the handler no id is set, so the argument is null. An id with
		// no matching row also gives null, since UserServiceImpl.findOne returns null then.
		return userId == null ? null : userService.findOne(userId);
	}
}
