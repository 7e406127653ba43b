/*
 * Integration test of conversation file upload and download over MockMvc against real Redis,
 * database and S3 storage. It creates a user and logs him in by writing a token straight into
 * Redis. For each encryption flag it uploads a file to conversation 7, checks the stored row, and
 * downloads the file with and without the token. When the file is encrypted it also reads the raw
 * S3 object to check the stored bytes. A final upload checks a file name without an extension.
 */
package com.ym.tlifang.api.controller.sys;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ym.tlifang.Constants;
import com.ym.tlifang.util.AmazonStorageUtil;
import com.ym.tlifang.util.StringUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

/** Needs Redis, MariaDB and the S3 stand-in (stubs/start). */
@SpringBootTest
@AutoConfigureMockMvc
class ImStorageControllerTest {

	@Autowired
	private MockMvc mvc;
	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private StringRedisTemplate redis;

	@Test
	void uploadAndDownloadRoundTrip() throws Exception {
		// Eleven random digits serve as both the user's mobile, used to find his id again, and his
		// login token.
		String token = StringUtils.createData(11);
		jdbc.update("insert into user(name, mobile) values(?, ?)", "张三", token);
		// Same mapping AuthorizationInterceptor reads: TOKEN_ plus the token, pointing to the user
		// id as a string.
		redis.opsForValue().set(Constants.TOKEN + token, jdbc.queryForObject("select id from user where mobile = ?", String.class, token));
		byte[] bytes = "会话文件 bytes".getBytes(StandardCharsets.UTF_8);
		String name = "会话 记录.txt";
		for (int encrypt = 0; encrypt <= 1; encrypt++) {
			// The part is named file and its file name is URL-encoded. The row check below expects
			// the decoded original name, with its space and Chinese characters.
			MockMultipartFile file = new MockMultipartFile("file", URLEncoder.encode(name, "UTF-8"), "text/plain", bytes);
			// The path is /im/file/{conversation}/{encrypt}, and the JSON reply carries the
			// download URL in content.
			String body = mvc.perform(multipart("/im/file/7/" + encrypt).file(file).header("Authorization", "Bearer " + token)).andReturn().getResponse().getContentAsString();
			String url = new ObjectMapper().readTree(body).get("content").asText();
			assertTrue(url.startsWith("http://localhost:8080/im/download/"));
			// The record id is the last path segment of the download URL; for example, a URL
			// ending in /im/download/15 gives 15.
			String id = url.substring(url.lastIndexOf("/") + 1);
			Map<String, Object> row = jdbc.queryForMap("select * from im_file_entity where id = ?", id);
			assertEquals(7L, ((Number) row.get("conversation_id")).longValue());
			assertEquals((long) bytes.length, ((Number) row.get("size")).longValue());
			assertEquals(name, row.get("name"));
			assertEquals(Constants.AMAZON_S3_BUCKET_NAME_IM, row.get("bucket_name"));
			assertEquals(encrypt, ((Number) row.get("encrypt")).intValue());

			MockHttpServletResponse download = mvc.perform(get("/im/download/" + id).header("Authorization", "Bearer " + token)).andReturn().getResponse();
			assertTrue(download.getHeader("Content-Disposition").startsWith("attachment"));
			assertArrayEquals(bytes, download.getContentAsByteArray());
			// Without the Authorization header the download endpoint answers 401.
			assertEquals(401, mvc.perform(get("/im/download/" + id)).andReturn().getResponse().getStatus());

			if (encrypt == 1) {
				String rowUrl = (String) row.get("url");
				// The object key is im/ plus the URL-decoded last segment of the stored url, read
				// from the base bucket. This works because the IM bucket name is the base bucket
				// plus /im.
				String key = "im/" + URLDecoder.decode(rowUrl.substring(rowUrl.lastIndexOf("/") + 1), "UTF-8");
				byte[] stored = AmazonStorageUtil.doToS3(Constants.AMAZON_S3_BUCKET_NAME, key).getObjectContent().readAllBytes();
				for (int i = 0; i < bytes.length; i++) {
					// Encrypted uploads are stored with each byte XORed with 0x89. The raw object
					// therefore differs from the upload, while the download above still returns
					// the original bytes.
					assertEquals((byte) (bytes[i] ^ 0x89), stored[i]);
				}
			}
		}
		MockMultipartFile noDot = new MockMultipartFile("file", "notes", "text/plain", bytes);
		// A file name without a dot still uploads and answers code 100.
		assertTrue(mvc.perform(multipart("/im/file/7/0").file(noDot).header("Authorization", "Bearer " + token)).andReturn().getResponse().getContentAsString().contains("\"code\":100"));
	}
}
