/*
 * Builds account and sharing calls against one fixed base address, hands them to BaseRequest and
 * returns the raw response text. Login and registration send form fields by POST; the other calls
 * put their values in the query string and use GET. Every request carries v=2.0. One instance
 * reuses a single parameter list, so its calls should not run at the same time.
 */
package com.zenmenix.caixinimage.api;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MujizheRequest {


    private final String url="http://mobile-api.example/cximage/android";
	private List<NameValuePair> strParams;
	private List<NameValuePair> fileParams;
	private BaseRequest baseRequest;

	public MujizheRequest() {
		strParams = new ArrayList<NameValuePair>();
		fileParams = new ArrayList<NameValuePair>();
		baseRequest = new BaseRequest();
	}


	public String loginRequest(String username, String password) throws HttpException, IOException {
		String newUrl = url + "/user_login.php";
		// Cleared first because the list is shared across calls and would otherwise still carry
		// the previous request's fields.
		strParams.clear();
		
		strParams.add(new BasicNameValuePair("username", username));	
		strParams.add(new BasicNameValuePair("password", password));
		strParams.add(new BasicNameValuePair("v", "2.0"));
		
		return baseRequest.postRequest(strParams, newUrl);
	}
	
	public String registerRequest(String username, String email, String password) throws HttpException, IOException {
		
		String newUrl = url + "/user_register.php";
		strParams.clear();
		strParams.add(new BasicNameValuePair("username", username));
		strParams.add(new BasicNameValuePair("email", email));
		strParams.add(new BasicNameValuePair("password", password));
		strParams.add(new BasicNameValuePair("v", "2.0"));
		
		return baseRequest.postRequest(strParams, newUrl);
	}
	
	public String findpwdRequest(String email) throws HttpException, IOException {
		// The email goes into the query unencoded, so the caller must pass a URL-safe value;
		// strParams is passed as it stands, holding whatever the last POST left in it.
		String newUrl = url + "/find_password.php?email="+email+"&v=2.0";
		return baseRequest.getRequest(strParams, newUrl);
	}
	
	public String saveUserInfoRequest(String uid, String type, String username,String data ) throws HttpException, IOException {
		// All four values are joined raw; uid 12 and type qq give ...?uid=12&type=qq&name=..., so
		// any value with & or = changes the query.
		String newUrl = url + "/save_user.php?uid="+uid+"&type="+type+"&name="+username+"&data="+data+"&v=2.0";
		return baseRequest.getRequest(strParams, newUrl);
	}
	
	
	public String sinaShareRequest(String content,String image_url, String access_token) throws HttpException, IOException {
		// Only image_url and access_token are UTF-8 URL-encoded; content is appended as given.
		// URLEncoder's UnsupportedEncodingException is an IOException, which the throws clause
		// covers.
		String newUrl = url + "/share_to_weibo.php?content="+content+"&image_url="+URLEncoder.encode(image_url, "UTF-8")+"&access_token="+URLEncoder.encode(access_token, "UTF-8")+"&v=2.0";
		return baseRequest.getRequest(strParams, newUrl);
	}

}
