/*
 * JPA entity for one file uploaded to a conversation. It holds the storage bucket and URL, the
 * original name, the byte size, an encryption flag and a creator id. The upload test expects size
 * to equal the uploaded byte count and name to be the decoded original file name.
 */
package com.ym.tlifang.file;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * IM会话文件
 */
@Entity
public class ImFileEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/** 会话id */
	private Long conversationId;
	private Long size;
	private String url;
	private String name;
	private String bucketName;
	/** 加密类型 0.非加密 1.加密 */
	private Integer encrypt;
	private Long createBy;

	public Long getId() {
		return id;
	}

	public void setConversationId(Long conversationId) {
		this.conversationId = conversationId;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public Integer getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(Integer encrypt) {
		this.encrypt = encrypt;
	}

	public void setCreateBy(Long createBy) {
		this.createBy = createBy;
	}
}
