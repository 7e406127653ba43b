package com.ym.tlifang.util;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.ym.tlifang.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.springframework.web.multipart.MultipartFile;

public class AmazonStorageUtil {
    /**
     * One client, built when the class loads, serves every call.
     */
    private static AmazonS3 s3 = new AmazonS3Client(new BasicAWSCredentials(Constants.AMAZON_S3_AWS_ACCESS_KEY, Constants.AMAZON_S3_AWS_SECRET_KEY));

    static {
        //ap-southeast-1
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
    }


    /**
     * 上传文件至Amazon S3
     *
     * @param bucketName 桶名称
     * @param tempFile 上传的文件
     * @param fileName 上传后的文件路径及名称
     */
    public static String uploadToS3(String bucketName, File tempFile, String fileName) throws IOException {

        try {
            ObjectMetadata metadata = new ObjectMetadata();
            // With "attachment", browsers download the object instead of showing it inline.
            metadata.setContentDisposition("attachment");

            //将本地文件上传到制定的bucket，并赋予访问权限
            PutObjectRequest objectRequest = new PutObjectRequest(bucketName, fileName, tempFile).withCannedAcl(CannedAccessControlList.PublicRead).withMetadata(metadata);
            s3.putObject(objectRequest);
            // Public-read access lets this plain URL be fetched without signing.
            return s3.getUrl(bucketName, fileName).toString();

        } catch (AmazonServiceException ase) {
            ase.printStackTrace();
        } catch (AmazonClientException ace) {
            ace.printStackTrace();
        }
        return null;
    }

    /**
     * 上传文件至Amazon S3
     *
     * @param bucketName 桶名称
     * @param fileName 上传后的文件路径及名称
     * @param inputStream 文件流
     * @param metadata 元数据 AWS API要求 员数据需要实例化ObjectMetadata元数据对象，用于描述文件内容
     */
    public static String uploadToS3(String bucketName, String fileName, InputStream inputStream, ObjectMetadata metadata) throws Exception {

        try {
            // This sets the header on the caller's own metadata object, so the change is visible
            // after the call.
            metadata.setContentDisposition("attachment");

            //将文件流上传到制定的bucket，并赋予访问权限
            PutObjectRequest objectRequest = new PutObjectRequest(bucketName, fileName, inputStream, metadata).withCannedAcl(CannedAccessControlList.PublicRead);
            s3.putObject(objectRequest);
            return s3.getUrl(bucketName, fileName).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  获取url
     * @param bucketName 存储空间
     * @param remoteFileName 文件路径
     */
    public static String getUrlFromS3(String bucketName, String remoteFileName) {
        return s3.getUrl(bucketName, remoteFileName).toString();
    }

    /**
     *  创建存储空间，名称为空时返回null
     */
    public static Bucket createBucket(String bucketName) {
        if (bucketName == null || bucketName.isEmpty()) {
            return null;
        }
        return s3.createBucket(bucketName);
    }

    /**
     *  删除存储的文件
     */
    public static void delFromS3(String bucketName, String remoteFileName) {
        s3.deleteObject(bucketName, remoteFileName);
    }

    /**
     * 获取指定路径文件
     * @param bucketName bucketName
     * @param key 需要查询的文件路径(路径包含文件名称) 例如: A/AA/AAA/a.txt
     * @return 文件对象
     */
    public static S3Object doToS3(String bucketName, String key) {
        //下载文件
        return s3.getObject(new GetObjectRequest(bucketName,key));
    }

    /**
     * 文件重命名
     * @param bucketName bucketName
     * @param originalFileName 原文件名称(路径包含文件名称) 例如: bbb/bb/b.jpg
     * @param newFileName 重命名后的文件名称 例如: 3-2.jpg
     * @return boolean
     */
    public static boolean rename(String bucketName, String originalFileName, String newFileName) {
        try {
            // The copy must finish before the delete, so a failed copy leaves the original in
            // place. If the delete fails after a good copy, both keys exist and false is still
            // returned. newFileName goes beside the original, e.g. bbb/bb/3-2.jpg.
            s3.copyObject(bucketName, originalFileName, bucketName, originalFileName.substring(0, originalFileName.lastIndexOf("/") + 1) + newFileName);
            s3.deleteObject(bucketName, originalFileName);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 将MultipartFile 转换为File
     * @param multfile 需要转换的文件
     * @return 转换后的文件
     * @throws IOException 读取文件异常
     */
    public static File multfile2file(MultipartFile multfile) throws IOException {
        String fileName = multfile.getOriginalFilename();
        // The file name's suffix is kept, e.g. "a.b.jpg" gives ".jpg". An empty suffix gives no
        // extension. This method never deletes the temp file, so the caller must.
        File file = File.createTempFile(UUID.randomUUID().toString(), getFileSuffix(fileName));
        multfile.transferTo(file);
        return file;
    }

    /**
     * 获取文件后缀名
     * @param fileName 文件名
     * @return 后缀名
     */
    public static String getFileSuffix(String fileName){
        if (!StringUtils.isEmpty(fileName) && fileName.contains(".")) {
            return fileName.substring(fileName.lastIndexOf("."));
        }
        return "";
    }
}
