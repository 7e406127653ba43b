/*
 * Looks up users by id, or by e-mail or mobile with area code.
 */
package com.ym.tlifang.service.user;

import com.ym.tlifang.user.User;

public interface UserService {

	/** 邮箱为 emailOrMobile，或该区号下手机号为 emailOrMobile 的用户 */
	User findByEmailOrMobile(String emailOrMobile, String areaCode);

	User findOne(Long id);
}
