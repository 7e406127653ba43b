/*
 * Starts the Spring Boot API. Entity scanning and JPA repository scanning both cover the whole
 * com.ym.tlifang package, so entities and repositories outside the api package are found.
 */
package com.ym.tlifang.api;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@SpringBootApplication
@EntityScan("com.ym.tlifang")
@EnableJpaRepositories("com.ym.tlifang")
public class ApiApplication {

	public static void main(String[] args) {
		SpringApplication.run(ApiApplication.class, args);
	}
}
