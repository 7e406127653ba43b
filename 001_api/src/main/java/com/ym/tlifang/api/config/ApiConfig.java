/*
 * Holds the im.url property injected by Spring; imStorageController prefixes it to saved file ids
 * to build download links.
 */
package com.ym.tlifang.api.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * api所需配置
 */
@Configuration
public class ApiConfig {

	@Value("${im.url}")
	private String imUrl;

	public String getImUrl() {
		return imUrl;
	}

	public void setImUrl(String imUrl) {
		this.imUrl = imUrl;
	}

}
