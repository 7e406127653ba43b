/*
 * Result codes, 100 for success and 1001 to 1009 for failures, each with a Chinese and an English
 * message. ResultModel copies the code and the chosen message into each reply.
 */
package com.ym.tlifang;

/**
 * 返回状态：状态码、中文及英文说明
 */
public enum ResultStatus {
	SUCCESS(100, "成功", "Success"),
	PARAM_ERROR(1001, "参数错误", "Parameter error"),
	SMS_EXCEED_TIME(1002, "今日验证码发送次数已达上限", "Verification code limit reached for today"),
	MOBILE_EXIST(1003, "手机号已存在", "Mobile number already exists"),
	MOBILE_NO_EXIST(1004, "手机号不存在", "Mobile number does not exist"),
	IMAGECODE_NO_EXIST(1005, "图文验证码不存在或已过期", "Image code does not exist or has expired"),
	IMAGECODE_ERROR(1006, "图文验证码错误", "Image code is wrong"),
	UPLOAD_FAILED(1007, "上传失败", "Upload failed"),
	SEND_FAILED(1008, "发送失败", "Sending failed"),
	IMAGECODE_FAILED(1009, "图文验证码生成失败", "Image code could not be made");

	private int code;
	private String message;
	private String enMessage;

	ResultStatus(int code, String message, String enMessage) {
		this.code = code;
		this.message = message;
		this.enMessage = enMessage;
	}

	public int getCode() {
		return code;
	}

	/** languageType 为 en 时返回英文 */
	public String getMessage(String languageType) {
		// Null-safe: null, or any value other than exactly "en" (for example "EN"), gives the
		// Chinese text.
		return "en".equals(languageType) ? enMessage : message;
	}
}
