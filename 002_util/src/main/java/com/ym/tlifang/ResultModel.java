/*
 * JSON reply body with code, message and content, built only through the static factories. The
 * message is resolved from ResultStatus once, at construction.
 */
package com.ym.tlifang;

/**
 * 接口返回结果
 */
public class ResultModel {

	private int code;
	private String message;
	private Object content;

	private ResultModel(ResultStatus status, String languageType, Object content) {
		this.code = status.getCode();
		this.message = status.getMessage(languageType);
		this.content = content;
	}

	public static ResultModel ok() {
		return suc(null);
	}

	public static ResultModel suc(Object content) {
		// Success never takes a language, so its message is always the Chinese one.
		return new ResultModel(ResultStatus.SUCCESS, null, content);
	}

	public static ResultModel error(ResultStatus status) {
		return error(status, null);
	}

	public static ResultModel error(ResultStatus status, String languageType) {
		// Error replies carry no content.
		return new ResultModel(status, languageType, null);
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object getContent() {
		return content;
	}
}
