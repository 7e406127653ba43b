/*
 * Saves and looks up conversation file records; ImFileServiceImpl implements it.
 */
package com.ym.tlifang.service.file;

import com.ym.tlifang.file.ImFileEntity;

public interface ImFileService {

	/** 保存，返回带id的记录 */
	ImFileEntity sava(ImFileEntity imFileEntity);

	ImFileEntity findOne(Long id);
}
