/*
 * Spring Data JPA access to ImFileEntity rows keyed by their Long id.
 */
package com.ym.tlifang.service.file;

import com.ym.tlifang.file.ImFileEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ImFileRepository extends JpaRepository<ImFileEntity, Long> {
}
