/*
 * Sends an e-mail verification code through the SendCloud template mail API as a form POST and
 * returns the raw reply text. The recipient, name and code travel in the xsmtpapi JSON parameter.
 */
package com.ym.tlifang.util.sms;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ym.tlifang.util.HttpUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SendCloud 模板邮件
 */
public class SendCloudUtil {

	/** 接口地址，可由系统属性 sendcloud.url 指定 */
	private static final String URL = System.getProperty("sendcloud.url", "https://api.sendcloud.net/apiv2/mail/sendtemplate");

	/**
	 * 发送邮箱验证码
	 */
	public static String sendEmailTemplate(String email, String name, String code) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("apiUser", "YOUR_API_USER");
		params.put("apiKey", "YOUR_API_KEY");
		params.put("from", "service@example.com");
		params.put("templateInvokeName", "email_code");
		// Produces JSON shaped like {"to":[email],"sub":{"%name%":[name],"%code%":[code]}}; Map.of
		// throws NullPointerException if name or code is null.
		params.put("xsmtpapi", new ObjectMapper().writeValueAsString(Map.of("to", Collections.singletonList(email),
				"sub", Map.of("%name%", Collections.singletonList(name), "%code%", Collections.singletonList(code)))));
		return HttpUtils.post(URL, params);
	}
}
