/*
 * Moves IM conversation files between clients and S3. Upload writes the multipart file to a temp
 * file, XORing each byte with a fixed constant when the encrypt path value is 1. It then uploads
 * the file under a timestamped name, deletes the temp file, and saves an ImFileEntity whose id,
 * appended to ApiConfig's im.url, is returned as the link. Download looks the entity up by id,
 * fetches the object from S3 and streams it back, applying the same XOR when the entity is marked
 * encrypted. Because XOR with one value undoes itself, this restores the original bytes.
 */
package com.ym.tlifang.api.controller.sys;

import com.alibaba.dubbo.config.annotation.Reference;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.api.authorization.annotation.Authorization;
import com.ym.tlifang.api.authorization.annotation.CurrentUser;
import com.ym.tlifang.api.authorization.annotation.LanguageType;
import com.ym.tlifang.api.config.ApiConfig;
import com.ym.tlifang.file.ImFileEntity;
import com.ym.tlifang.service.file.ImFileService;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.AmazonStorageUtil;
import com.ym.tlifang.util.StringUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.UUID;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * IM模块存储相关
 */
@RestController
@RequestMapping("im")
@Api(value = "im", description = "im会话文件相关")
public class imStorageController {

	/**
	 * Dubbo remote service that persists and loads file records.
	 */
	@Reference
	ImFileService imFileService;
	/**
	 * Supplies the URL prefix for the links returned after upload.
	 */
	@Autowired
	ApiConfig apiConfig;

	@PostMapping(value = "/file/{conversationId}/{encrypt}")
	@ApiOperation(value = "im会话文件上传相关")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "Authorization", value = "Bearer token", required = true, dataType = "string", paramType = "header"),
			@ApiImplicitParam(name = "conversationId", value = "会话id", required = true, dataType = "Long", paramType = "path"),
			@ApiImplicitParam(name = "encrypt", value = "是否加密（0.非加密 1.加密）", required = true, dataType = "int", paramType = "path") })
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful — 请求已完成"),
			@ApiResponse(code = 400, message = "请求中有语法问题，或不能满足请求"),
			@ApiResponse(code = 401, message = "未授权客户机访问数据"),
			@ApiResponse(code = 404, message = "服务器找不到给定的资源；文档不存在"),
			@ApiResponse(code = 500, message = "服务器不能完成请求") })
	@Authorization
	public ResultModel newUploadImFileToS3(@CurrentUser User currentUser, @LanguageType String languageType,@PathVariable Long conversationId,@PathVariable Integer encrypt, @RequestParam("file") MultipartFile multfile)
			throws IOException {
		String url = null;
		// The client's file name is URL-decoded once; the decoded form is stored as the entity's
		// display name.
		String decodeName = URLDecoder.decode(multfile.getOriginalFilename(), "UTF-8");
		// 文件名加入时间戳保证唯一性
		String resultFileName = decodeName.substring(0, decodeName.contains(".") ? decodeName.indexOf(".") : decodeName.length()) + System.currentTimeMillis() + AmazonStorageUtil.getFileSuffix(decodeName);
		// Only the value 1 selects encryption; any other value uploads the bytes unchanged but is
		// still stored as given.
		File file = transferToTempFile(multfile,encrypt==1);
		if (file.exists()) {
			// 上传到亚马逊服务器
			url = AmazonStorageUtil.uploadToS3(Constants.AMAZON_S3_BUCKET_NAME_IM, file, resultFileName);
			// 删除本地生成文件
			file.delete();
		} else {
			// This branch uses the error overload without languageType.
			return ResultModel.error(ResultStatus.PARAM_ERROR);
		}
		// An empty URL from uploadToS3 is treated as an upload failure, and no record is saved.
		if (StringUtils.isEmpty(url)) {
			return ResultModel.error(ResultStatus.UPLOAD_FAILED,languageType);
		} else {
			ImFileEntity imFileEntity = new ImFileEntity();
			imFileEntity.setConversationId(conversationId);
			imFileEntity.setSize(multfile.getSize());
			imFileEntity.setUrl(url);
			imFileEntity.setName(decodeName);
			imFileEntity.setBucketName(Constants.AMAZON_S3_BUCKET_NAME_IM);
			//加密类型 0.非加密 1.加密
			imFileEntity.setEncrypt(encrypt);
			imFileEntity.setCreateBy(currentUser.getId());
			// The saved entity is reassigned because its id is needed for the returned link.
			imFileEntity = imFileService.sava(imFileEntity);
			// The link is the configured im.url followed directly by the numeric id, with no
			// separator added here.
			String urlResult = apiConfig.getImUrl() + imFileEntity.getId();
			return ResultModel.suc(urlResult);
		}
	}

	@GetMapping(value = "/download/{id}")
	@ApiOperation(value = "im会话文件下载相关")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "Authorization", value = "Bearer token", required = true, dataType = "string", paramType = "header"),
			@ApiImplicitParam(name = "id", value = "id", required = true, dataType = "Long", paramType = "path") })
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Successful — 请求已完成"),
			@ApiResponse(code = 400, message = "请求中有语法问题，或不能满足请求"),
			@ApiResponse(code = 401, message = "未授权客户机访问数据"),
			@ApiResponse(code = 404, message = "服务器找不到给定的资源；文档不存在"),
			@ApiResponse(code = 500, message = "服务器不能完成请求") })
	@Authorization
	public void downloadToS3(@PathVariable Long id, HttpServletResponse response) throws IOException {
		// An unknown id answers 404 without touching S3.
		ImFileEntity fileEntity = imFileService.findOne(id);
		if (fileEntity == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// The object key is rebuilt from the last path segment of the stored URL, decoded, under
		// the "im/" prefix.
		String fileName = fileEntity.getUrl().substring(fileEntity.getUrl().lastIndexOf("/") + 1);
		String decodeName = URLDecoder.decode(fileName, "UTF-8");
		S3Object object = AmazonStorageUtil.doToS3(Constants.AMAZON_S3_BUCKET_NAME,"im/"+decodeName);
		// reset clears any headers or buffered output set earlier, before the download headers are
		// written.
		response.reset();
		response.setContentType("application/x-msdownload");
		response.setHeader("Content-Disposition", "attachment; filename=" + fileName);
		// Both streams are closed by try-with-resources, including when copying fails.
		try (ServletOutputStream outputStream = response.getOutputStream(); S3ObjectInputStream objectContent = object.getObjectContent()) {
			int numOfEncAndDec = 0x89;
			int data = 0;
			// Encrypted files are decoded one byte at a time; read returns -1 at the end of the
			// stream.
			if(fileEntity.getEncrypt()==1){
				while ((data = objectContent.read()) > -1) {
					outputStream.write(data ^ numOfEncAndDec);
				}
			}else{
				 // Unencrypted files are copied in 4096-byte chunks, writing only the len bytes
				 // that each read filled.
				 byte[] bytes = new byte[4096];
		         int len = -1;
		         while ((len = objectContent.read(bytes)) != -1) {
		        	 outputStream.write(bytes, 0, len);
		         }
			}
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转临时文件
	 * 
	 * @param multFile
	 * @param encrypt
	 * @return
	 * @throws IOException
	 * @throws IllegalStateException
	 */
	private File transferToTempFile(MultipartFile multFile, Boolean encrypt) throws IOException, IllegalStateException {
		String fileName = multFile.getOriginalFilename();
		// The random UUID prefix keeps temp files from parallel uploads apart.
		File desc = File.createTempFile(UUID.randomUUID().toString(), AmazonStorageUtil.getFileSuffix(fileName));
		try (InputStream in = multFile.getInputStream();OutputStream out = Files.newOutputStream(desc.toPath())){
			// Each byte is XORed with the same constant that downloadToS3 applies, so a download
			// yields the original file.
			if(encrypt){//加密
				 int numOfEncAndDec = 0x89;
				    int data = -1;
				    while ((data = in.read()) != -1) {
				        out.write(data ^ numOfEncAndDec);
				    }
				    out.flush();
			}else{
				byte[] bytes = new byte[4096];
				int len = -1;
				while ((len = in.read(bytes)) != -1) {
					out.write(bytes, 0, len);
		    	}
				out.flush();
			}
		}
		// The caller must delete the returned file; newUploadImFileToS3 does so after uploading.
		return desc;
	}

}
