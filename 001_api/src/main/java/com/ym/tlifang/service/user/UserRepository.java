/*
 * Spring Data JPA access to User rows; the lookup's query is derived from the method name.
 */
package com.ym.tlifang.service.user;

import com.ym.tlifang.user.User;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserRepository extends JpaRepository<User, Long> {

	/** email = ? or (mobile = ? and areaCode = ?) */
	User findFirstByEmailOrMobileAndAreaCode(String email, String mobile, String areaCode);
}
