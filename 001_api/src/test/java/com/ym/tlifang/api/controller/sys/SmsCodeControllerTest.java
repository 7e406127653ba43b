/*
 * Integration tests of the verification code endpoints over MockMvc against Redis and the
 * database. They check where SMS, image and e-mail codes are kept in Redis and for how long, and
 * how the daily send counter and its limit behave. They also check which code types need an
 * existing or a new mobile, the image code gate for platform 3, and the mail request written to a
 * log file. Users are inserted with JdbcTemplate and logins are made by writing TOKEN_ keys
 * directly; random digits keep runs from colliding.
 */
package com.ym.tlifang.api.controller.sys;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ym.tlifang.Constants;
import com.ym.tlifang.util.RandomCodeUtil;
import com.ym.tlifang.util.StringUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Needs Redis, MariaDB and the stand-ins (stubs/start). */
@SpringBootTest
@AutoConfigureMockMvc
class SmsCodeControllerTest {

	/**
	 * Each line holds one mail request body; the e-mail tests search it for the recipient, the
	 * name and the code.
	 */
	private static final Path MAIL_LOG = Path.of("../stubs/out/sendcloud.log");

	@Autowired
	private MockMvc mvc;
	@Autowired
	private StringRedisTemplate redis;
	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Headers come as name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
	 * The body is read as UTF-8 so Chinese messages compare correctly.
	 */
	private JsonNode call(String url, String... headers) throws Exception {
		MockHttpServletRequestBuilder request = get(url);
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return new ObjectMapper().readTree(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	/**
	 * The result code, for example 100 for success or 1001 for a parameter error.
	 */
	private int code(String url, String... headers) throws Exception {
		return call(url, headers).get("code").asInt();
	}

	/** a user with a new mobile (86) and e-mail; returns his id */
	private long newUser(String mobile, String email) {
		// Area code 86 matches the default the SMS endpoint uses when none is sent. The id is read
		// back by mobile, which the random digits keep unique.
		jdbc.update("insert into user(name, email, mobile, area_code) values(?, ?, ?, ?)", "张三", email, mobile, "86");
		return jdbc.queryForObject("select id from user where mobile = ?", Long.class, mobile);
	}

	private long ttl(String key) {
		// Remaining lifetime in seconds.
		return redis.getExpire(key);
	}

	@Test
	void smsCodeIsStoredAndCounted() throws Exception {
		String mobile = StringUtils.createData(11);
		assertEquals(100, code("/smsCodes?type=1&mobile=" + mobile));
		// The code key is SMSCODE_ + area code + mobile + _ + type; for example, mobile
		// 12345678901 with type 1 gives SMSCODE_8612345678901_1. A request without areaCode is
		// stored under 86.
		assertTrue(redis.opsForValue().get(Constants.SMSCODE + "86" + mobile + "_1").matches("\\d{6}"));
		// More than 890 seconds must be left right after sending.
		assertTrue(ttl(Constants.SMSCODE + "86" + mobile + "_1") > 890);
		String count = Constants.SMSCODE_COUNT + "86" + mobile + "_1";
		assertEquals("1", redis.opsForValue().get(count));
		// The counter expires within one day.
		assertTrue(ttl(count) > 0 && ttl(count) <= 86400);
		assertEquals(100, code("/smsCodes?type=1&mobile=" + mobile));
		assertEquals("2", redis.opsForValue().get(count));
		// A different area code counts as a separate phone, with its own code and counter.
		assertEquals(100, code("/smsCodes?type=1&areaCode=1&mobile=" + mobile));
		assertEquals("1", redis.opsForValue().get(Constants.SMSCODE_COUNT + "1" + mobile + "_1"));
		assertNotNull(redis.opsForValue().get(Constants.SMSCODE + "1" + mobile + "_1"));
	}

	@Test
	void smsCodeTypeRules() throws Exception {
		String userMobile = StringUtils.createData(11), mobile = StringUtils.createData(11);
		newUser(userMobile, userMobile + "@example.com");
		// Types 1 and 3 refuse a mobile that is already registered with 1003. Type 2 requires a
		// registered one and answers 1004 otherwise. Type 4 accepts a new mobile.
		assertEquals(1003, code("/smsCodes?type=1&mobile=" + userMobile));
		assertEquals(1003, code("/smsCodes?type=3&mobile=" + userMobile));
		assertEquals(100, code("/smsCodes?type=2&mobile=" + userMobile));
		assertEquals(1004, code("/smsCodes?type=2&mobile=" + mobile));
		assertEquals(100, code("/smsCodes?type=4&mobile=" + mobile));
		// An unknown type, a missing type or a missing mobile each give a parameter error, 1001.
		assertEquals(1001, code("/smsCodes?type=5&mobile=" + mobile));
		assertEquals(1001, code("/smsCodes?mobile=" + mobile));
		assertEquals(1001, code("/smsCodes?type=1"));
		assertEquals("手机号不存在", call("/smsCodes?type=2&mobile=" + mobile).get("message").asText());
		// With languageType en the message switches to English.
		assertEquals("Mobile number does not exist", call("/smsCodes?type=2&mobile=" + mobile, "languageType", "en").get("message").asText());
	}

	@Test
	void smsCodeDailyLimit() throws Exception {
		String mobile = StringUtils.createData(11);
		// Preset to the limit minus one, 9: the tenth send succeeds and raises the counter to 10,
		// and the eleventh is refused with 1002.
		redis.opsForValue().set(Constants.SMSCODE_COUNT + "86" + mobile + "_1", String.valueOf(Constants.SMSCODE_MAX_COUNT - 1));
		assertEquals(100, code("/smsCodes?type=1&mobile=" + mobile));
		assertEquals(1002, code("/smsCodes?type=1&mobile=" + mobile));
	}

	@Test
	void imageCodeIsDrawnAndStored() throws Exception {
		String mobile = StringUtils.createData(11);
		// canvasURL is a PNG data URL; decoding the part after the prefix must give a 130 by 50
		// image.
		String url = call("/smsCodes/image?type=1&mobile=" + mobile).get("content").get("canvasURL").asText();
		assertTrue(url.startsWith(RandomCodeUtil.baseBegin));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(url.substring(RandomCodeUtil.baseBegin.length()))));
		assertEquals(130, image.getWidth());
		assertEquals(50, image.getHeight());
		// The image code has 4 characters and sits under IMAGECODE_ + mobile + _ + type, with no
		// area code. It lives at most 60 seconds.
		assertEquals(4, redis.opsForValue().get(Constants.IMAGECODE + mobile + "_1").length());
		assertTrue(ttl(Constants.IMAGECODE + mobile + "_1") <= 60);
		assertEquals(1001, code("/smsCodes/image?type=1"));
	}

	@Test
	void platform3ChecksTheImageCode() throws Exception {
		String mobile = StringUtils.createData(11);
		String url = "/smsCodes?type=1&mobile=" + mobile;
		// With header platform 3, the imageCode parameter is required (1001) and must exist in
		// Redis (1005) before it is compared.
		assertEquals(1001, code(url, "platform", "3"));
		assertEquals(1005, code(url + "&imageCode=abcd", "platform", "3"));
		call("/smsCodes/image?type=1&mobile=" + mobile);
		String imageCode = redis.opsForValue().get(Constants.IMAGECODE + mobile + "_1");
		// A wrong code gives 1006. The code alphabet has no 0, so 0000 can never match.
		assertEquals(1006, code(url + "&imageCode=0000", "platform", "3"));
		// Without the platform header the image code is not checked at all.
		assertEquals(100, code(url + "&imageCode=0000"));
		// The check must accept the code in upper case, even when it was generated with lower-case
		// letters.
		assertEquals(100, code(url + "&imageCode=" + imageCode.toUpperCase(), "platform", "3"));
	}

	@Test
	void emailCodeIsMailed() throws Exception {
		String email = StringUtils.createData(8) + "@example.com";
		// The user's e-mail address doubles as his login token.
		redis.opsForValue().set(Constants.TOKEN + email, String.valueOf(newUser(StringUtils.createData(11), email)));
		assertEquals(100, code("/smsCodes/email?email=" + email, "Authorization", "Bearer " + email));
		// E-mail codes are keyed SMSCODE_ + email, with no area code or type, and counted under
		// SMSCODE_COUNT_ + email.
		String smsCode = redis.opsForValue().get(Constants.SMSCODE + email);
		assertTrue(smsCode.matches("\\d{6}") && ttl(Constants.SMSCODE + email) > 890);
		assertEquals("1", redis.opsForValue().get(Constants.SMSCODE_COUNT + email));
		assertTrue(ttl(Constants.SMSCODE_COUNT + email) > 0);
		// The logged request must carry the address in quotes and the user's name and code each as
		// a one-element list. This is the xsmtpapi layout SendCloudUtil builds.
		assertTrue(Files.readAllLines(MAIL_LOG).stream().anyMatch(line -> line.contains("\"" + email + "\"")
				&& line.contains("[\"张三\"]") && line.contains("[\"" + smsCode + "\"]")));
	}

	@Test
	void emailCodeNeedsAKnownToken() throws Exception {
		String email = StringUtils.createData(8) + "@example.com";
		// First no header, then a token with no Redis entry: both answer 401, and no code is
		// stored.
		mvc.perform(get("/smsCodes/email?email=" + email)).andExpect(status().isUnauthorized());
		mvc.perform(get("/smsCodes/email?email=" + email).header("Authorization", "Bearer " + email)).andExpect(status().isUnauthorized());
		assertNull(redis.opsForValue().get(Constants.SMSCODE + email));
	}

	@Test
	void emailCodeDailyLimit() throws Exception {
		String email = StringUtils.createData(8) + "@example.com";
		redis.opsForValue().set(Constants.TOKEN + email, String.valueOf(newUser(StringUtils.createData(11), email)));
		// Already at the limit of 10: the request is refused with 1002, no code is stored and
		// nothing is mailed.
		redis.opsForValue().set(Constants.SMSCODE_COUNT + email, String.valueOf(Constants.SMSCODE_MAX_COUNT));
		assertEquals(1002, code("/smsCodes/email?email=" + email, "Authorization", "Bearer " + email));
		assertNull(redis.opsForValue().get(Constants.SMSCODE + email));
		assertFalse(Files.readString(MAIL_LOG).contains(email));
	}
}
