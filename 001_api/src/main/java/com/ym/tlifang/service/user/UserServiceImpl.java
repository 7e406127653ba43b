/*
 * Dubbo-exported UserService backed by UserRepository.
 */
package com.ym.tlifang.service.user;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.user.User;

import org.springframework.beans.factory.annotation.Autowired;

@Service
public class UserServiceImpl implements UserService {

	@Autowired
	private UserRepository userRepository;

	@Override
	public User findByEmailOrMobile(String emailOrMobile, String areaCode) {
		// The same string is bound as both email and mobile, so one input matches either field.
		// The area code only restricts the mobile branch.
		return userRepository.findFirstByEmailOrMobileAndAreaCode(emailOrMobile, emailOrMobile, areaCode);
	}

	@Override
	public User findOne(Long id) {
		// Null for an unknown id.
		return userRepository.findById(id).orElse(null);
	}
}
