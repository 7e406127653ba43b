/*
 * Tests AmazonStorageUtil against S3 storage. Upload must return the object URL, and fetched
 * objects must come back with Content-Disposition attachment and the same bytes. Deleted keys and
 * keys renamed away must be gone. Rename must replace only the file name inside its folder and
 * report a missing source as false. createBucket must return null when no name is given.
 */
package com.ym.tlifang.util;

import static org.junit.jupiter.api.Assertions.*;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.ym.tlifang.Constants;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/** Needs the S3 stand-in (stubs/start). */
class AmazonStorageUtilTest {

	private static final String BUCKET = Constants.AMAZON_S3_BUCKET_NAME;
	/**
	 * Encoded with the platform default charset; only byte equality matters here.
	 */
	private static final byte[] BYTES = "s3 内容".getBytes();

	private static String upload(String key) throws Exception {
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentLength(BYTES.length);
		return AmazonStorageUtil.uploadToS3(BUCKET, key, new ByteArrayInputStream(BYTES), metadata);
	}

	private static byte[] fetch(String key) throws Exception {
		try (S3Object object = AmazonStorageUtil.doToS3(BUCKET, key)) {
			assertEquals("attachment", object.getObjectMetadata().getContentDisposition());
			return object.getObjectContent().readAllBytes();
		}
	}

	@Test
	void uploadFetchDelete() throws Exception {
		// upload returns the same URL that getUrlFromS3 computes for the key.
		assertEquals(AmazonStorageUtil.getUrlFromS3(BUCKET, "t/a.txt"), upload("t/a.txt"));
		assertArrayEquals(BYTES, fetch("t/a.txt"));
		AmazonStorageUtil.delFromS3(BUCKET, "t/a.txt");
		// Fetching a deleted key throws AmazonS3Exception.
		assertThrows(AmazonS3Exception.class, () -> fetch("t/a.txt"));
	}

	@Test
	void renameKeepsTheFolder() throws Exception {
		upload("bbb/bb/b.jpg");
		// Only the last key segment is replaced: bbb/bb/b.jpg becomes bbb/bb/3-2.jpg.
		assertTrue(AmazonStorageUtil.rename(BUCKET, "bbb/bb/b.jpg", "3-2.jpg"));
		assertArrayEquals(BYTES, fetch("bbb/bb/3-2.jpg"));
		assertThrows(AmazonS3Exception.class, () -> fetch("bbb/bb/b.jpg"));
		assertFalse(AmazonStorageUtil.rename(BUCKET, "bbb/bb/none.jpg", "x.jpg"));
	}

	@Test
	void createBucketOnlyWithAName() {
		assertNull(AmazonStorageUtil.createBucket(""));
		assertNull(AmazonStorageUtil.createBucket(null));
		// The timestamp suffix keeps the bucket name new on each run.
		String name = "bucket-" + System.currentTimeMillis();
		assertEquals(name, AmazonStorageUtil.createBucket(name).getName());
	}
}
