/*
 * JPA user entity with name, e-mail, mobile and area code. Its database-assigned id is the value
 * that a Redis login token maps to.
 */
package com.ym.tlifang.user;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * 用户
 */
@Entity
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private String name;
	private String email;
	private String mobile;
	/** 区号 */
	private String areaCode;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
