/*
 * Enables Swagger 2 API documentation through springfox, shown at /swagger-ui.html.
 */
package com.ym.tlifang.api.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * 接口文档 /swagger-ui.html
 */
@Configuration
@EnableSwagger2
public class SwaggerConfig {

	@Bean
	public Docket docket() {
		// No API or path selectors are set, so springfox's defaults decide what is listed.
		return new Docket(DocumentationType.SWAGGER_2);
	}
}
