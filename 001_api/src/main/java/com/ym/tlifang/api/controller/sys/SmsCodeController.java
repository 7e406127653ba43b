/*
 * Issues verification codes through Redis. An image code can gate some phone requests, and then a
 * six-character code is stored for 15 minutes under a key built from the area code, mobile and
 * type, or from the email alone. A send counter per key, also kept in Redis, caps sends and is set
 * to expire at the end of the current day. For the types and platform that checkImageCode
 * enforces, getImageCode must be called before getSmsCode, since both use the same IMAGECODE key.
 * Email codes are also sent through SendCloudUtil before the counter moves.
 */
package com.ym.tlifang.api.controller.sys;

import com.alibaba.dubbo.config.annotation.Reference;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.api.authorization.annotation.Authorization;
import com.ym.tlifang.api.authorization.annotation.CurrentUser;
import com.ym.tlifang.api.authorization.annotation.LanguageType;
import com.ym.tlifang.api.controller.BaseController;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.DateUtils;
import com.ym.tlifang.util.HttpUtils;
import com.ym.tlifang.util.RandomCodeUtil;
import com.ym.tlifang.util.StringUtils;
import com.ym.tlifang.util.sms.SendCloudUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 邮箱短信验证码
 */

@RestController
@RequestMapping("smsCodes")
@Api(value = "smsCodes", description = "验证码")
public class SmsCodeController extends BaseController {

	private static String ENCODING = "UTF-8";

	/**
	 * Dubbo remote service, used here only to look up an existing account by mobile and area code.
	 */
	@Reference
	private UserService userService;
	
	/**
	 * Holds every code and counter this controller writes, all as plain string values.
	 */
	@Autowired
	private StringRedisTemplate redis;

	@GetMapping
	@ApiOperation(value = "获取验证码", notes = "验证码默认：666666")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "query", name = "mobile", value = "手机号码", required = true, dataType = "string"),
			@ApiImplicitParam(paramType = "query", name = "areaCode", value = "区号（默认86）", required = false, dataType = "string"),
			@ApiImplicitParam(paramType = "query", name = "type", value = "验证码类型 1注册 2忘记密码 3绑定新手机 4微信绑定新手机", required = true, dataType = "string"),
			@ApiImplicitParam(paramType = "query", name = "imageCode", value = "图文验证码", required = false, dataType = "string") })
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful — 请求已完成"),
			@ApiResponse(code = 400, message = "请求中有语法问题，或不能满足请求"),
			@ApiResponse(code = 401, message = "未授权客户机访问数据"),
			@ApiResponse(code = 404, message = "服务器找不到给定的资源；文档不存在"),
			@ApiResponse(code = 500, message = "服务器不能完成请求") })
	public ResultModel getSmsCode(String mobile, Integer type, String areaCode, String imageCode, HttpServletRequest request,@LanguageType String languageType) {
		// A missing areaCode falls back to Constants.CHINA_AREACODE, so requests without an area
		// code share keys with requests that send the default.
		if (areaCode == null) {
			areaCode = Constants.CHINA_AREACODE;
		}
		if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(type)) {
			return ResultModel.error(ResultStatus.PARAM_ERROR,languageType);
		}
		// A null result means the image code passed or was not required for this type and
		// platform; any other result is the error to return unchanged.
		ResultModel resultModel = checkImageCode(imageCode, type, mobile, request,languageType);
		if (resultModel != null) {
			return resultModel;
		}
		// An absent counter reads as 0; otherwise the stored string is parsed. For example, a
		// stored "2" gives 2, and the send goes ahead only if 2 is below SMSCODE_MAX_COUNT. The
		// key includes the type, so each type has its own daily limit per number.
		Integer smsCodeCount = StringUtils
				.isEmpty(redis.boundValueOps(Constants.SMSCODE_COUNT + areaCode + mobile + "_" + type).get()) ? 0
						: Integer.valueOf(
								redis.boundValueOps(Constants.SMSCODE_COUNT + areaCode + mobile + "_" + type).get());
		if (smsCodeCount >= Constants.SMSCODE_MAX_COUNT) {
			return ResultModel.error(ResultStatus.SMS_EXCEED_TIME,languageType);
		}
		// The lookup runs for every type, but only the registration, rebind and reset branches
		// below use its result.
		User queryUser = userService.findByEmailOrMobile(mobile, areaCode);
		// Registration and rebind require the number to be unused, while password reset requires
		// an existing account.
		if (type.equals(Constants.SmsType.mobileActivity.getTypeId())
				|| type.equals(Constants.SmsType.mobileRebind.getTypeId())) {
			if (queryUser != null) {
				return ResultModel.error(ResultStatus.MOBILE_EXIST,languageType);
			}
		} else if (type.equals(Constants.SmsType.resetPassword.getTypeId())) {
			if (queryUser == null) {
				return ResultModel.error(ResultStatus.MOBILE_NO_EXIST,languageType);
			}
		} else if(!type.equals(Constants.SmsType.wechatmobileRebind.getTypeId())) {
			return ResultModel.error(ResultStatus.PARAM_ERROR,languageType);
		}
		String smsCode = StringUtils.createData(6);
		logger.error("手机号 {}, 验证码 {}", mobile, smsCode);
		// Each request overwrites any earlier code for the same area code, mobile and type, and
		// restarts its 15-minute lifetime.
		redis.boundValueOps(Constants.SMSCODE + areaCode + mobile + "_" + type)
				.set(smsCode, 15L, TimeUnit.MINUTES);
		smsCodeCount++;
		// A plain SET clears any TTL the key had, so expireAt must follow every write. Without it,
		// the counter would never reset and the daily cap would become permanent.
		redis.boundValueOps(Constants.SMSCODE_COUNT + areaCode + mobile + "_" + type).set(smsCodeCount.toString());
		// 发送次数当天有效
		redis.boundValueOps(Constants.SMSCODE_COUNT + areaCode + mobile + "_" + type).expireAt(DateUtils.dayEnd(new Date()));
		return ResultModel.ok();
	}

	/***
	 * 云片网发送短信验证码
	 * @param text
	 * @param mobile
	 * @throws IOException
	 */
	public String sendSms(String text, String mobile) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("apikey", "YOUR_API_KEY");
		params.put("text", text);
		params.put("mobile", mobile);
		// Sends the text to one mobile as form parameters and returns whatever HttpUtils.post
		// returns; IOException propagates to the caller.
		return HttpUtils.post("https://sms.yunpian.com/v2/sms/single_send.json", params);
	}


	@GetMapping("image")
	@ApiOperation("获取图文验证码")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "query", name = "mobile", value = "手机号码", required = true, dataType = "string"),
			@ApiImplicitParam(paramType = "query", name = "type", value = "验证码类型 1注册 2忘记密码 3绑定新手机", required = true, dataType = "string") })
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful — 请求已完成"),
			@ApiResponse(code = 400, message = "请求中有语法问题，或不能满足请求"),
			@ApiResponse(code = 401, message = "未授权客户机访问数据"),
			@ApiResponse(code = 404, message = "服务器找不到给定的资源；文档不存在"),
			@ApiResponse(code = 500, message = "服务器不能完成请求") })
	public ResultModel getImageCode(String mobile, Integer type,@LanguageType String languageType) {
		// Both values are required because they form the Redis key that checkImageCode later
		// reads.
		if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(type)) {
			return ResultModel.error(ResultStatus.PARAM_ERROR,languageType);
		}
		Map map = new HashMap<String, Object>();
		try {
			// Four-character code, drawn as a 130x50 image and returned as base64 with the
			// RandomCodeUtil.baseBegin prefix.
			String code = RandomCodeUtil.getStringRandom(4);// 生成4位随机码
			map.put("canvasURL", RandomCodeUtil.baseBegin + RandomCodeUtil.imageToBase64(130, 50, code));
			// Kept for 1 minute only, under mobile and type without the area code, so getSmsCode
			// must be called within that window.
			redis.boundValueOps(Constants.IMAGECODE + mobile + "_" + type).set(code, 1L, TimeUnit.MINUTES);
		} catch (Exception e) {
			// Any failure, in drawing or in Redis, is reported as IMAGECODE_FAILED and nothing is
			// stored.
			e.printStackTrace();
			return ResultModel.error(ResultStatus.IMAGECODE_FAILED,languageType);
		}
		return ResultModel.suc(map);
	}

	/**
	 * Returns null when the request may proceed. The stored code is read first, even for types
	 * that skip the check.
	 */
	public ResultModel checkImageCode(String imageCode, Integer type, String mobile, HttpServletRequest request,@LanguageType String languageType) {
		String userImageCode = redis.boundValueOps(Constants.IMAGECODE + mobile + "_" + type).get();
		if (type.equals(Constants.SmsType.mobileActivity.getTypeId())
				|| type.equals(Constants.SmsType.resetPassword.getTypeId())) {
			// Only registration and password reset are checked, and only when the platform header
			// resolves to "3".
			String platform = StringUtils.isNullToZero(request.getHeader("platform"));
			// 仅平台 3 校验图文验证码
			if (platform.equals("3")) {
				if (StringUtils.isEmpty(imageCode)) {
					return ResultModel.error(ResultStatus.PARAM_ERROR,languageType);
				}
				if (StringUtils.isEmpty(userImageCode)) {
					return ResultModel.error(ResultStatus.IMAGECODE_NO_EXIST,languageType);
				}
				// The comparison ignores case, so "aB3x" matches a stored "Ab3X".
				if (!userImageCode.toLowerCase().equals(imageCode.toLowerCase())) {
					return ResultModel.error(ResultStatus.IMAGECODE_ERROR,languageType);
				}
			}
		}
		return null;
	}

	@RequestMapping(method = RequestMethod.GET, value = "email")
	@ApiOperation(value = "发送邮箱验证码", notes = "验证码默认：666666")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "header", name = "Authorization", value = "Bearer token", required = true, dataType = "string"),
			@ApiImplicitParam(paramType = "query", name = "email", value = "邮箱", required = true, dataType = "string"),
			@ApiImplicitParam(paramType = "body", name = "currentUser", value = "当前用户（可不传）", required = false, dataType = "user"),})
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful — 请求已完成"),
			@ApiResponse(code = 400, message = "请求中有语法问题，或不能满足请求"),
			@ApiResponse(code = 401, message = "未授权客户机访问数据"),
			@ApiResponse(code = 404, message = "服务器找不到给定的资源；文档不存在"),
			@ApiResponse(code = 500, message = "服务器不能完成请求") })
	@Authorization
	public ResultModel getEmailSmsCode(@CurrentUser User currentUser, String email,@LanguageType String languageType) {
		// The email counter and code keys use the email alone, with no type or area code, so all
		// email sends share one daily limit.
		Integer smsCodeCount = StringUtils.isEmpty(redis.boundValueOps(Constants.SMSCODE_COUNT + email).get()) ? 0
				: Integer.valueOf(redis.boundValueOps(Constants.SMSCODE_COUNT + email).get());
		if (smsCodeCount >= Constants.SMSCODE_MAX_COUNT) {
			return ResultModel.error(ResultStatus.SMS_EXCEED_TIME,languageType);
		}
		String smsCode = StringUtils.createData(6);
		// The code is stored before sending, so it stays valid for 15 minutes even if the send
		// below fails.
		redis.boundValueOps(Constants.SMSCODE + email)
				.set(smsCode, 15L, TimeUnit.MINUTES);
		try {
			// currentUser is supplied through @Authorization and @CurrentUser; its name is filled
			// into the email template.
			SendCloudUtil.sendEmailTemplate(email, currentUser.getName(), smsCode);
		} catch (IOException e) {
			e.printStackTrace();
			return ResultModel.error(ResultStatus.SEND_FAILED,languageType);
		}
		// The counter moves only after a successful send, so a failed send does not use up the
		// daily quota.
		smsCodeCount++;
		redis.boundValueOps(Constants.SMSCODE_COUNT + email).set(smsCodeCount.toString());
		redis.boundValueOps(Constants.SMSCODE_COUNT + email).expireAt(DateUtils.dayEnd(new Date()));
		return ResultModel.ok();
	}
}
