/*
 * Exports ImFileService as a Dubbo service (the @Service here is Dubbo's) and delegates both calls
 * to ImFileRepository.
 */
package com.ym.tlifang.service.file;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.file.ImFileEntity;

import org.springframework.beans.factory.annotation.Autowired;

@Service
public class ImFileServiceImpl implements ImFileService {

	@Autowired
	private ImFileRepository imFileRepository;

	@Override
	public ImFileEntity sava(ImFileEntity imFileEntity) {
		return imFileRepository.save(imFileEntity);
	}

	@Override
	public ImFileEntity findOne(Long id) {
		// An unknown id yields null instead of an exception.
		return imFileRepository.findById(id).orElse(null);
	}
}
