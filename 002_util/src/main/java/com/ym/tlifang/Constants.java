/*
 * Shared constants: Redis key prefixes for codes, send counters and login tokens, the request
 * attribute that carries the user id, the daily send limit, S3 bucket names and the SMS code
 * types.
 */
package com.ym.tlifang;

/**
 * 常量
 */
public class Constants {

	/** 中国区号 */
	public static final String CHINA_AREACODE = "86";

	/** Redis key 前缀 */
	public static final String SMSCODE = "SMSCODE_";
	public static final String SMSCODE_COUNT = "SMSCODE_COUNT_";
	public static final String IMAGECODE = "IMAGECODE_";
	/** 登录 token → 用户id */
	public static final String TOKEN = "TOKEN_";

	/** 请求中当前用户id的属性名 */
	public static final String CURRENT_USER_ID = "CURRENT_USER_ID";

	/** 每天验证码最多发送次数 */
	public static final int SMSCODE_MAX_COUNT = 10;

	public static final String AMAZON_S3_BUCKET_NAME = "tlifang";
	/**
	 * Base bucket name plus a folder; the tests read such objects from the base bucket under keys
	 * starting with im/.
	 */
	public static final String AMAZON_S3_BUCKET_NAME_IM = AMAZON_S3_BUCKET_NAME + "/im";
	public static final String AMAZON_S3_AWS_ACCESS_KEY = "YOUR_ACCESS_KEY";
	public static final String AMAZON_S3_AWS_SECRET_KEY = "YOUR_SECRET_KEY";

	/**
	 * 验证码类型
	 */
	public enum SmsType {
		/** 1注册 2忘记密码 3绑定新手机 4微信绑定新手机 */
		mobileActivity(1), resetPassword(2), mobileRebind(3), wechatmobileRebind(4);

		/**
		 * Matches the type request parameter of the SMS code endpoint, 1 to 4; other values are
		 * refused there with 1001.
		 */
		private Integer typeId;

		SmsType(Integer typeId) {
			this.typeId = typeId;
		}

		public Integer getTypeId() {
			return typeId;
		}
	}
}
