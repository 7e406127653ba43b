/*
 * Hands the raw languageType request header to parameters marked @LanguageType. It is not a Spring
 * bean; MvcConfig creates it directly.
 */
package com.ym.tlifang.api.authorization.resolvers;

import com.ym.tlifang.api.authorization.annotation.LanguageType;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * @LanguageType 注入请求头 languageType（en 英文，其余中文）
 */
public class LanguageTypeMethodArgumentResolver implements HandlerMethodArgumentResolver {

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		return parameter.hasParameterAnnotation(LanguageType.class);
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest,
			WebDataBinderFactory binderFactory) {
		// Null when the header is absent. ResultStatus.getMessage treats null, and every value
		// except "en", as Chinese.
		return webRequest.getHeader("languageType");
	}
}
