/*
 * Starts the Spring Boot application; the annotation turns on component scanning and
 * auto-configuration from this package down.
 */
package com.torbenia.boot;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class HsmWebApplication {
	public static void main(String[] args) {
		SpringApplication.run(HsmWebApplication.class, args);
	}
}
