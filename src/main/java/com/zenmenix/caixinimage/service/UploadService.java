/*
 * Static helpers that send a multipart POST with Apache Commons HttpClient and return the response
 * body as a string when the status is 200. Both build an array of parts, attach it to a
 * PostMethod, run it on a new HttpClient and release the connection whether the call succeeded or
 * threw. Any other status raises IllegalStateException, and network errors propagate to the
 * caller.
 */
package com.zenmenix.caixinimage.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class UploadService {
	public static String sendDataByHttpClientPost(String url,
			String uid, String type, String text, String share_token,
			String location, String city, List<File> filePath,
			List<String> fileTime, List<String> fileLocation) throws Exception {
		List<Part> partList = new ArrayList<Part>();
		// Protocol version field sent with every upload in this variant.
		partList.add(new StringPart("v", "2.0"));
		partList.add(new StringPart("uid", uid));
		partList.add(new StringPart("type", type));
		partList.add(new StringPart("text", text));
		partList.add(new StringPart("share_token", share_token));
		partList.add(new StringPart("location", location));
		partList.add(new StringPart("city", city));
		// Files are numbered by list position: with two files the parts are file0, filetime0,
		// filelocation0, file1, filetime1 and filelocation1. fileTime and fileLocation must be at
		// least as long as filePath, or get(i) throws.
		for(int i = 0;i<filePath.size();i++){
			partList.add(new FilePart("file"+i, new File(filePath.get(i).getPath())));
			partList.add(new StringPart("filetime"+i, fileTime.get(i)));
			partList.add(new StringPart("filelocation"+i, fileLocation.get(i)));
		}

		Part[] parts = partList.toArray(new Part[0]);

		PostMethod filePost = new PostMethod(url);
		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost
				.getParams()));
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(
				30 * 1000);
		// Read timeout is 30 s, matching the connect timeout above.
		client.getHttpConnectionManager().getParams().setSoTimeout(30 * 1000);

		try {
			int status = client.executeMethod(filePost);
			if (status == HttpStatus.SC_OK) {
				return filePost.getResponseBodyAsString();
			} else {
				throw new IllegalStateException("服务器状态异常");
			}
		} finally {
			// Runs after both the return and the throw, so the connection is freed on every
			// outcome.
			filePost.releaseConnection();
		}
	}

	/**
	 * Single-file form: posts only a user field and one file part named file.
	 */
	public static String sendDataByHttpClientPost(String url, String user,String filepath)
			throws Exception {

		Part[] parts = { new StringPart("user", user),new FilePart("file", new File(filepath)) };

		PostMethod filePost = new PostMethod(url);
		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost
				.getParams()));
		HttpClient client = new HttpClient();
		// The connect timeout here is 5 s, against 30 s in the multi-file variant.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(
				5 * 1000);
		client.getHttpConnectionManager().getParams().setSoTimeout(30 * 1000);

		try {
			int status = client.executeMethod(filePost);
			if (status == HttpStatus.SC_OK) {
				return filePost.getResponseBodyAsString();
			} else {
				throw new IllegalStateException("服务器状态异常");
			}
		} finally {
			filePost.releaseConnection();
		}
	}
}
