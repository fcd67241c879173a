/*
 * Builds and sends the HTTP calls to the remote accounting service as static methods that keep no
 * instance state. Most methods create an HttpGet, HttpPost, HttpPut or HttpDelete for an address
 * from ApplicationData.getAction. They attach the CompanyToken header from the UserSession
 * singleton and the ExternalApplicationToken, and write calls add a UTF-8 JSON body built with
 * org.json. List and lookup calls hand the request to JsonClient and return its JSONArray or
 * JSONObject. Other calls go through the private getResponse overloads, which run the request via
 * HttpManager, log the status line and return the HttpResponse, or null when execution throws an
 * IOException. The key is read from UserSession at call time, so each call uses whatever key the
 * session holds at that moment.
 */
package com.milavio.contaazul.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.milavio.contaazul.net.HttpManager;
import com.milavio.contaazul.net.JsonClient;
import com.milavio.contaazul.util.AppLog;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.vo.StatementType;
import com.milavio.contaazul.vo.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandler {
	/**
	 * Used as the first argument of most AppLog calls below; getSimpleName yields
	 * "RequestHandler".
	 */
	private static String CLASS_NAME = RequestHandler.class.getSimpleName();
	
	/**
	 * Sends a GET to the caller's full address exactly as given, without passing it through
	 * getAction, and returns the object JsonClient parses from the reply.
	 */
	public static JSONObject Request(String url){
		AppLog.logStringW(CLASS_NAME, "Request", "url: "+url);
		HttpGet httpGet = new HttpGet(url);
		
		// CompanyToken carries the current session key and ExternalApplicationToken the app-wide
		// token; every method here that sets CompanyToken also sets ExternalApplicationToken.
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		// JsonClient.getJsonObject both sends the request and parses the reply; this method adds
		// no handling of its own around that call.
		JSONObject result = JsonClient.getJsonObject(httpGet);
		
		return result;
	} 
	
	/**
	 * Sends the credentials as request headers with no body and no CompanyToken, together with the
	 * internal and external application tokens, and returns JsonClient's parsed reply.
	 */
	public static JSONObject RequestLogin(String username, String password) {
		HttpPost httpPost = new HttpPost(ApplicationData.getAction(ApplicationData.LOGIN_URL));
		
		httpPost.setHeader("username", username);
		httpPost.setHeader("password", password);
		httpPost.setHeader("internalApiAccessToken", ApplicationData.INTERNAL_API_ACCESS_TOKEN);
		httpPost.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		// Only the address is logged, not the header values.
		AppLog.logStringW(CLASS_NAME, "RequestLogin", httpPost.getURI().toString());
		
		return JsonClient.getJsonObject(httpPost);
	}
	
	/**
	 * Fetches the city list from GET_CITY_URL and, unlike the neighbouring list calls, writes no
	 * log line before sending.
	 */
	public static JSONArray RequestGetCity() {
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_CITY_URL));
		
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		return JsonClient.getJsonArray(httpGet);
	}
	
	/**
	 * Same shape as the other list calls: log the address, build a GET with both token headers,
	 * and hand it to JsonClient.getJsonArray for the parsed array.
	 */
	public static JSONArray RequestGetTask(String uri) {
		AppLog.logStringW(CLASS_NAME, "RequestGetTask", ApplicationData.getAction(ApplicationData.GET_USER_TASK_URL));
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_USER_TASK_URL));
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		return JsonClient.getJsonArray(httpGet);
	}
	
	public static JSONArray RequestGetProduct(String uri) {
		AppLog.logStringW(CLASS_NAME, "RequestGetProduct", ApplicationData.getAction(ApplicationData.GET_USER_PRODUCT_URL));
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_USER_PRODUCT_URL));
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		return JsonClient.getJsonArray(httpGet);
	}
	
	public static JSONArray RequestGetCostCentre(String uri) {
		AppLog.logStringW(CLASS_NAME, "RequestGetCostCentre", ApplicationData.getAction(ApplicationData.GET_USER_COST_CENTRE_URL));
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_USER_COST_CENTRE_URL));
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		return JsonClient.getJsonArray(httpGet);
	}
	
	/**
	 * Reads the same GET_USER_BANK_URL address that RequestAddBank posts to.
	 */
	public static JSONArray RequestGetBank() {
		AppLog.logStringW(CLASS_NAME, "RequestGetBank", ApplicationData.getAction(ApplicationData.GET_USER_BANK_URL));
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_USER_BANK_URL));
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		return JsonClient.getJsonArray(httpGet);
	}
	
	/**
	 * Creates a bank account by POSTing a JSON body to the bank list address; for example, name
	 * "Savings" gives the body {"name":"Savings"}. The caller gets the raw HttpResponse, or null
	 * if sending failed.
	 */
	public static HttpResponse RequestAddBank(String name) {
		AppLog.logStringW(CLASS_NAME, "RequestAddBank", ApplicationData.getAction(ApplicationData.GET_USER_BANK_URL));
		HttpPost httpPost = new HttpPost(ApplicationData.getAction(ApplicationData.GET_USER_BANK_URL));
		
		httpPost.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpPost.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpPost.setHeader("Content-type", "application/json");
		
		JSONObject jo = new JSONObject();
		StringEntity se;
		try {
			jo.put("name", name);
			
			AppLog.logStringW(CLASS_NAME, "RequestAddBank", jo.toString());
			// The charset name "UTF8" is resolved by the JVM. If it is unknown,
			// UnsupportedCharsetException leaves the entity unset.
			se = new StringEntity(jo.toString(), "UTF8");
			httpPost.setEntity(se);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		
		// Resolves to the HttpPost overload of getResponse, which also reads the reply body and
		// writes it to the log.
		return getResponse(httpPost);
	}
	
	/**
	 * The category list; RequestFindFinanceCategory and RequestAddFinanceCategory build on this
	 * same base address.
	 */
	public static JSONArray RequestGetFinanceCategory() {
		AppLog.logStringW(CLASS_NAME, "RequestGetFinanceCategory", ApplicationData.getAction(ApplicationData.GET_USER_FINANCE_CATEGORY_URL));
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_USER_FINANCE_CATEGORY_URL));
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		return JsonClient.getJsonArray(httpGet);
	}
	
	/**
	 * The uri is appended directly after the category base address with no separator added; for
	 * example, uri "7" requests getAction(GET_USER_FINANCE_CATEGORY_URL) + "7".
	 */
	public static JSONObject RequestFindFinanceCategory(String uri) {
		AppLog.logStringW(CLASS_NAME, "RequestFindFinanceCategory", ApplicationData.getAction(ApplicationData.GET_USER_FINANCE_CATEGORY_URL)+uri);
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_USER_FINANCE_CATEGORY_URL)+uri);
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		return JsonClient.getJsonObject(httpGet);
	}
	
	/**
	 * Creates a category whose JSON body holds a "type" key with type and a "description" key with
	 * name. The name argument goes into the description key, not into a name key.
	 */
	public static HttpResponse RequestAddFinanceCategory(String name, String type) {
		AppLog.logStringW(CLASS_NAME, "RequestAddFinanceCategory", ApplicationData.getAction(ApplicationData.GET_USER_FINANCE_CATEGORY_URL));
		HttpPost httpPost = new HttpPost(ApplicationData.getAction(ApplicationData.GET_USER_FINANCE_CATEGORY_URL));
		
		httpPost.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpPost.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpPost.setHeader("Content-type", "application/json");
		
		JSONObject jo = new JSONObject();
		StringEntity se;
		try {
			jo.put("type", type);
			jo.put("description", name);
			
			AppLog.logStringW(CLASS_NAME, "RequestAddFinanceCategory", jo.toString());
			se = new StringEntity(jo.toString(), "UTF8");
			httpPost.setEntity(se);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		
		return getResponse(httpPost);
	}
	
	/**
	 * The statement id is appended to the statement base address. For example, 15 gives
	 * getAction(ADD_USER_FINANCE_STATEMENT_URL) + "15".
	 */
	public static JSONObject RequestFindFinanceStatement(int statementId) {
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.ADD_USER_FINANCE_STATEMENT_URL)+statementId);
		
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpGet.setHeader("Content-Type", "application/json");
		
		AppLog.logHttpW(CLASS_NAME, "RequestFindFinanceStatement", httpGet);
		
		return JsonClient.getJsonObject(httpGet);		
	}
	
	/**
	 * MessageFormat fills placeholders {0} to {3} of the template with startDate, endDate, filter
	 * and param in that order, and only then is the filled path passed to getAction. The strings
	 * go in unencoded, so a space in any argument makes HttpGet's URI parsing throw
	 * IllegalArgumentException.
	 */
	public static JSONArray RequestGetFinanceStatement(String startDate, String endDate, String filter, String param) {
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(MessageFormat.format(ApplicationData.GET_USER_FINANCE_STATEMENT_URL, startDate, endDate, filter, param)));
		
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpGet.setHeader("Content-Type", "application/json");
		
		// logHttpW receives the request object itself, not a string.
		AppLog.logHttpW(CLASS_NAME, "RequestGetFinanceStatement", httpGet);
		
		return JsonClient.getJsonArray(httpGet);
	}
	
	/**
	 * Zero counts as "not set" for contactId and receiptImage. With 0, the "contactId" key or
	 * the "images" array is left out of the JSON entirely.
	 */
	public static HttpResponse RequestAddFinanceStatement(Double value, String desc, long date, boolean paid, int bankId, int categoryId, int contactId, StatementType statementType, int receiptImage) {
		HttpPost httpPost = new HttpPost(ApplicationData.getAction(ApplicationData.ADD_USER_FINANCE_STATEMENT_URL));
		
		httpPost.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpPost.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpPost.setHeader("Content-type", "application/json");
		
		// The request is logged here before its entity is attached; the JSON body is logged
		// separately once it is built.
		AppLog.logHttpW(CLASS_NAME, "RequestAddFinanceStatement", httpPost);
		
		JSONObject jo = new JSONObject();
		// The images array and its single element are created up front but are only attached when
		// receiptImage is non-zero.
		JSONArray jaImages = new JSONArray();
		JSONObject joImage = new JSONObject();
		StringEntity se;
		try {
			jo.put("memo", desc);
			jo.put("valor", value);
			jo.put("date", date);
			// The statement type travels as its getName() string.
			jo.put("statementType", statementType.getName());
			jo.put("done", paid);
			jo.put("bankAccountId", bankId);
			jo.put("categoryId", categoryId);
			
			if (contactId != 0) 
				jo.put("contactId", contactId);
			// Example: with contactId 0 and receiptImage 12, the body has no contactId key and
			// gets "images":[{"id":12}].
			if (receiptImage != 0){
				joImage.put("id", receiptImage);
				jaImages.put(joImage);
				jo.put("images", jaImages);
			}
			
			AppLog.logStringW(CLASS_NAME, "RequestAddFinanceStatement", jo.toString());
			se = new StringEntity(jo.toString(), "UTF8");
			httpPost.setEntity(se);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		
		return getResponse(httpPost);
	}
	
	/**
	 * Sends the same fields as RequestAddFinanceStatement. The statement id is appended to
	 * ADD_USER_FINANCE_STATEMENT_URL; a contactId of 0 leaves out "contactId" and a receiptImage
	 * of 0 leaves out "images", so the statement keeps its images.
	 */
	public static HttpResponse RequestEditFinanceStatement(int statementId, Double value, String desc, long date, boolean paid, int bankId,
				 int categoryId, int contactId, StatementType statementType, int receiptImage) {
		HttpPut httpPut = new HttpPut(ApplicationData.getAction(ApplicationData.ADD_USER_FINANCE_STATEMENT_URL)+statementId);
		
		httpPut.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpPut.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpPut.setHeader("Content-type", "application/json");
		
		// As in the add call, the request is logged before the body exists.
		AppLog.logHttpW(CLASS_NAME, "RequestEditFinanceStatement", httpPut);
		
		JSONObject jo = new JSONObject();
		StringEntity se;
		try {
			jo.put("memo", desc);
			jo.put("valor", value);
			jo.put("date", date);
			jo.put("statementType", statementType.getName());
			jo.put("done", paid);
			jo.put("bankAccountId", bankId);
			jo.put("categoryId", categoryId);
			if (contactId != 0) 
				jo.put("contactId", contactId);
			if (receiptImage != 0)
				jo.put("images", new JSONArray().put(new JSONObject().put("id", receiptImage)));
			
			AppLog.logStringW(CLASS_NAME, "RequestEditFinanceStatement", jo.toString());
			se = new StringEntity(jo.toString(), "UTF8");
			httpPut.setEntity(se);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		
		return getResponse(httpPut);
	}
	
	/**
	 * Marks a statement paid with a PUT, or unpaid with a DELETE, to the same PAY_FINANCE address
	 * plus id. For example, statementId 42 with paid false sends DELETE to getAction(PAY_FINANCE)
	 * + "42". Neither branch attaches a body.
	 */
	public static HttpResponse RequestPayFinanceStatement(int statementId, boolean paid) {
		if(paid){
			HttpPut httpPut = new HttpPut(ApplicationData.getAction(ApplicationData.PAY_FINANCE)+statementId);
			
			httpPut.setHeader("CompanyToken", UserSession.getInstance().getKey());
			httpPut.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
			httpPut.setHeader("Content-type", "application/json");
			
			AppLog.logHttpW(CLASS_NAME, "RequestPayFinanceStatement", httpPut);
			
			return getResponse(httpPut);
		}else{
			HttpDelete httpDel = new HttpDelete(ApplicationData.getAction(ApplicationData.PAY_FINANCE)+statementId);
			
			httpDel.setHeader("CompanyToken", UserSession.getInstance().getKey());
			httpDel.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
			httpDel.setHeader("Content-type", "application/json");
			
			AppLog.logHttpW(CLASS_NAME, "RequestPayFinanceStatement", httpDel);
			
			return getResponse(httpDel);
		}
	}
	
	/**
	 * Sends DELETE to the statement base plus id, the same address RequestFindFinanceStatement
	 * reads and RequestEditFinanceStatement updates.
	 */
	public static HttpResponse RequestDeleteFinanceStatement(int statementId) {
		HttpDelete httpDel = new HttpDelete(ApplicationData.getAction(ApplicationData.ADD_USER_FINANCE_STATEMENT_URL)+statementId);
		
		httpDel.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpDel.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpDel.setHeader("Content-type", "application/json");
		
		AppLog.logHttpW(CLASS_NAME, "RequestDeleteFinanceStatement", httpDel);
		
		return getResponse(httpDel);
	}
	
	/**
	 * Uploads the file as a multipart part named "file" and returns JsonClient's parsed reply. No
	 * Content-type header is set by hand, because the built multipart entity carries its own
	 * content type with the boundary.
	 */
	public static JSONObject RequestSendPhoto(File image) {
		HttpPost httpPost = new HttpPost(ApplicationData.getAction(ApplicationData.SEND_PHOTO));
	
		httpPost.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpPost.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		MultipartEntityBuilder entity = MultipartEntityBuilder.create();
		entity.addPart("file", new FileBody(image));
		
		httpPost.setEntity(entity.build());
		
		AppLog.logHttpW(CLASS_NAME, "RequestSendPhoto", httpPost);
		
		// Serialize a copy of the multipart body for logging
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// A second build() makes a separate entity from the same builder. Writing it to memory
			// reads the file again and does not consume the entity already set on the request.
			entity.build().writeTo(bos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
		String output = bos.toString();
		
		AppLog.logStringW("entity", output);
		
		return JsonClient.getJsonObject(httpPost);
	}
	
	/**
	 * Downloads an image by id and decodes it. This goes through the HttpGet overload of
	 * getResponse, which leaves the body unread so HttpResponseToBitmap can consume it.
	 */
	public static Bitmap RequestGetPhoto(int imageId) {
	    HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_PHOTO)+imageId);
	    
	    httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
	    httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
	
	    AppLog.logHttpW(CLASS_NAME, "RequestGetPhoto", httpGet);
	    
	    HttpResponse response = getResponse(httpGet);
	    
	    return HttpResponseToBitmap(response);
	}
	
	/**
	 * Customer contacts follow the same list, lookup-by-suffix and add-by-name pattern as banks
	 * and categories, all against GET_USER_CONTACT_CUSTOMER_URL.
	 */
	public static JSONArray RequestGetContactCustomer() {
		AppLog.logStringW(CLASS_NAME, "RequestGetContactCustomer", ApplicationData.getAction(ApplicationData.GET_USER_CONTACT_CUSTOMER_URL));
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_USER_CONTACT_CUSTOMER_URL));
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		return JsonClient.getJsonArray(httpGet);
	}
	
	public static JSONObject RequestFindContactCustomer(String uri) {
		AppLog.logStringW(CLASS_NAME, "RequestFindContactCustomer", ApplicationData.getAction(ApplicationData.GET_USER_CONTACT_CUSTOMER_URL)+uri);
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_USER_CONTACT_CUSTOMER_URL)+uri);
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		return JsonClient.getJsonObject(httpGet);
	}
	
	/**
	 * The body is {"name": name}; the raw response comes back after the POST overload has already
	 * read and logged its body.
	 */
	public static HttpResponse RequestAddContactCustomer(String name) {
		AppLog.logStringW(CLASS_NAME, "RequestAddContactCustomer", ApplicationData.getAction(ApplicationData.GET_USER_CONTACT_CUSTOMER_URL));
		HttpPost httpPost = new HttpPost(ApplicationData.getAction(ApplicationData.GET_USER_CONTACT_CUSTOMER_URL));
		
		httpPost.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpPost.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpPost.setHeader("Content-type", "application/json");
		
		JSONObject jo = new JSONObject();
		StringEntity se;
		try {
			jo.put("name", name);
			
			AppLog.logStringW(CLASS_NAME, "RequestAddContactCustomer", jo.toString());
			se = new StringEntity(jo.toString(), "UTF8");
			httpPost.setEntity(se);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		
		return getResponse(httpPost);
	}
	
	/**
	 * Vendors follow the same pattern, with GET_USER_CONTACT_SUPPLIER_URL used for list, lookup
	 * and add alike.
	 */
	public static JSONArray RequestGetContactVendor() {
		AppLog.logStringW(CLASS_NAME, "RequestGetContactVendor", ApplicationData.getAction(ApplicationData.GET_USER_CONTACT_SUPPLIER_URL));
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_USER_CONTACT_SUPPLIER_URL));
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		return JsonClient.getJsonArray(httpGet);
	}
	
	public static JSONObject RequestFindContactVendor(String uri) {
		AppLog.logStringW(CLASS_NAME, "RequestFindContactVendor", ApplicationData.getAction(ApplicationData.GET_USER_CONTACT_SUPPLIER_URL)+uri);
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_USER_CONTACT_SUPPLIER_URL)+uri);
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		
		return JsonClient.getJsonObject(httpGet);
	}
	
	public static HttpResponse RequestAddContactVendor(String name) {
		AppLog.logStringW(CLASS_NAME, "RequestAddContactVendor", ApplicationData.getAction(ApplicationData.GET_USER_CONTACT_SUPPLIER_URL));
		HttpPost httpPost = new HttpPost(ApplicationData.getAction(ApplicationData.GET_USER_CONTACT_SUPPLIER_URL));
		
		httpPost.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpPost.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpPost.setHeader("Content-type", "application/json");
		
		JSONObject jo = new JSONObject();
		StringEntity se;
		try {
			jo.put("name", name);
			
			AppLog.logStringW(CLASS_NAME, "RequestAddContactVendor", jo.toString());
			se = new StringEntity(jo.toString(), "UTF8");
			httpPost.setEntity(se);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		
		return getResponse(httpPost);
	}
	
	/**
	 * The fixed report name "FinanceIndicatorsPerBank" fills {0}, date fills {1} and bank fills
	 * {2} of the report template before getAction is applied.
	 */
	public static JSONArray RequestGetFinanceReport(String date, String bank) {
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(MessageFormat.format(ApplicationData.GET_USER_FINANCE_REPORT, "FinanceIndicatorsPerBank", date, bank)));
		
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpGet.setHeader("Content-Type", "application/json");
		
		AppLog.logHttpW(CLASS_NAME, "RequestGetFinanceReport", httpGet);
		
		return JsonClient.getJsonArray(httpGet);
	}
	
	public static JSONArray RequestGetFinanceReportRevenueMonth(String startDate, String endDate) {
		// startDate and endDate fill {0} and {1}, and the fixed int 10 fills {2}. MessageFormat
		// formats that int as a number using the default locale.
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(MessageFormat.format(ApplicationData.GET_USER_FINANCE_REPORT_MONTHLY_REVENUE_PER_CATEGORY, startDate, endDate, 10)));
		
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpGet.setHeader("Content-Type", "application/json");
		
		AppLog.logHttpW(CLASS_NAME, "RequestGetFinanceReportRevenueMonth", httpGet);
		
		return JsonClient.getJsonArray(httpGet);
	}
	
	public static JSONArray RequestGetFinanceReportExpenseMonth(String startDate, String endDate) {
		// Same as the revenue call, with the same three arguments, but on the expense template.
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(MessageFormat.format(ApplicationData.GET_USER_FINANCE_REPORT_MONTHLY_EXPENSE_PER_CATEGORY, startDate, endDate, 10)));
		
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpGet.setHeader("Content-Type", "application/json");
		
		AppLog.logHttpW(CLASS_NAME, "RequestGetFinanceReportExpenseMonth", httpGet);
		
		return JsonClient.getJsonArray(httpGet);
	}
	
	/**
	 * Reads the company profile from GET_USER_INFO; RequestEditUserInfo sends a POST to this same
	 * address.
	 */
	public static JSONObject RequestUserInfo() {
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_USER_INFO));
		
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpGet.setHeader("Content-Type", "application/json");
		
		AppLog.logHttpW(CLASS_NAME, "RequestUserInfo", httpGet);
		
		return JsonClient.getJsonObject(httpGet);
	}
	
	public static JSONObject RequestUserAccountInfo() {
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_USER_ACCOUNT_INFO));
		
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpGet.setHeader("Content-Type", "application/json");
		
		AppLog.logHttpW(CLASS_NAME, "RequestUserAccountInfo", httpGet);
		
		return JsonClient.getJsonObject(httpGet);
	}
	
	/**
	 * Sends the edited profile as JSON. A cityId of 0 leaves the "cityId" key out, while the
	 * free-text city is always sent; for example, cityId 0 with city "Lisbon" gives a body with
	 * "city":"Lisbon" and no cityId.
	 */
	public static HttpResponse RequestEditUserInfo(String name, String corporateName, String phone, String documentNumber, int cityId, String city, String address, String cep) {
		HttpPost httpPost = new HttpPost(ApplicationData.getAction(ApplicationData.GET_USER_INFO));
		
		httpPost.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpPost.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpPost.setHeader("Content-Type", "application/json");
		
		AppLog.logHttpW(CLASS_NAME, "RequestEditUserInfo", httpPost);
		
		JSONObject jo = new JSONObject();
		StringEntity se;
		try {
			jo.put("name", name);
			jo.put("corporateName", corporateName);
			jo.put("phone", phone);
			jo.put("documentNumber", documentNumber);
			if(cityId !=0) 
				jo.put("cityId", cityId);
			jo.put("city", city);
			jo.put("address", address);
			jo.put("cep", cep);
			
			AppLog.logStringW(CLASS_NAME, "RequestEditUserInfo", jo.toString());
			se = new StringEntity(jo.toString(), "UTF8");
			httpPost.setEntity(se);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		
		return getResponse(httpPost);
	}
	
	/**
	 * Registers a new account. It sends no CompanyToken, only the application token and a fixed
	 * "source" header, and returns JsonClient's parsed object rather than a raw response.
	 */
	public static JSONObject RequestAddUser(String name, String company, String phone, String email, String password) {
		HttpPost httpPost = new HttpPost(ApplicationData.getAction(ApplicationData.ADD_ACCOUNT));
		
		httpPost.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpPost.setHeader("source", "Milavio");
		httpPost.setHeader("Content-type", "application/json");
		
		AppLog.logHttpW(CLASS_NAME, "RequestAddUser", httpPost);
		
		JSONObject jo = new JSONObject();
		StringEntity se;
		try {
			jo.put("name", name);
			jo.put("company", company);
			jo.put("phone", phone);
			jo.put("email", email);
			jo.put("password", password);
			
			se = new StringEntity(jo.toString(), "UTF8");
			httpPost.setEntity(se);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		
		return JsonClient.getJsonObject(httpPost);
	}
	
	/**
	 * Returns the object JsonClient parses from GET_REDIRECT_URL.
	 */
	public static JSONObject RequestRedirectUrl() {
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(ApplicationData.GET_REDIRECT_URL));
		
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpGet.setHeader("Content-Type", "application/json");
		
		AppLog.logHttpW(CLASS_NAME, "RequestRedirectUrl", httpGet);
		
		return JsonClient.getJsonObject(httpGet);
	}
	
	/**
	 * The token fills {0} of the web-view template. The response goes through the HttpGet
	 * overload, so its HTML body is left unread for the caller.
	 */
	public static HttpResponse RequestWebViewUrl(String token) {
		HttpGet httpGet = new HttpGet(ApplicationData.getAction(MessageFormat.format(ApplicationData.GET_WEBVIEW_URL,token)));
		
		httpGet.setHeader("CompanyToken", UserSession.getInstance().getKey());
		httpGet.setHeader("ExternalApplicationToken", ApplicationData.APP_TOKEN);
		httpGet.setHeader("Content-Type", "text/html");
		
		AppLog.logHttpW(CLASS_NAME, "RequestWebViewUrl", httpGet);
		
		return getResponse(httpGet);
	}
	
	/**
	 * Runs the request and logs its status line without touching the body, so RequestGetPhoto and
	 * RequestWebViewUrl can still read it. On ClientProtocolException or any other IOException the
	 * trace is printed and null is returned.
	 */
	private static HttpResponse getResponse(HttpGet httpGet) {
		HttpResponse response = null;
		try {
			response = HttpManager.execute(httpGet);
			
			AppLog.logStringW("getResponse", response.getStatusLine().toString());
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return response;
	}

	/**
	 * Runs the PUT, logs the status line, then reads the whole reply body into a string for the
	 * log and closes the stream. Any later read of the entity by the caller comes after this read
	 * has consumed the stream.
	 */
	private static HttpResponse getResponse(HttpPut httpPut) {
		HttpResponse response = null;
		try {
			response = HttpManager.execute(httpPut);
			
			AppLog.logStringW("putResponse", response.getStatusLine().toString());
			
			HttpEntity resEntity = response.getEntity();
			// A reply with no entity, such as an empty success response, skips the body log and is
			// returned as is.
			if (resEntity!= null){
				 
				InputStream inputStream = resEntity.getContent();
				
				String jsonResponse = JsonClient.convertStreamToString(inputStream);
				
				// The content stream is closed as soon as its text has been converted.
				inputStream.close();
				
				AppLog.logStringW("entity", jsonResponse);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return response;
	}

	/**
	 * Same read-and-log flow as the PUT overload, with "deleteResponse" as the tag for the status
	 * line.
	 */
	private static HttpResponse getResponse(HttpDelete httpDel) {
		HttpResponse response = null;
		try {
			response = HttpManager.execute(httpDel);
			AppLog.logStringW("deleteResponse", response.getStatusLine().toString());
			
			HttpEntity resEntity = response.getEntity();
			if (resEntity!= null){
				 
				InputStream inputStream = resEntity.getContent();
				
				String jsonResponse = JsonClient.convertStreamToString(inputStream);
				
				inputStream.close();
				
				AppLog.logStringW("entity", jsonResponse);
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return response;
	}

	/**
	 * Same read-and-log flow for POST. RequestSendPhoto and RequestAddUser do not use it, since
	 * they go through JsonClient instead.
	 */
	private static HttpResponse getResponse(HttpPost httpPost) {
		HttpResponse response = null;
		try {
			response = HttpManager.execute(httpPost);
			AppLog.logStringW("postResponse", response.getStatusLine().toString());
			
			HttpEntity resEntity = response.getEntity();
			if (resEntity!= null){
				 
				InputStream inputStream = resEntity.getContent();
				
				String jsonResponse = JsonClient.convertStreamToString(inputStream);
				
				inputStream.close();
				
				AppLog.logStringW("entity", jsonResponse);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * The entity stream goes straight to BitmapFactory and is closed after, which frees the
	 * connection. No response gives no bitmap; if getContent throws, imageStream stays null and
	 * that null is passed on to decodeStream.
	 */
	private static Bitmap HttpResponseToBitmap(HttpResponse response) {
	    if (response == null)
	        return null;
	    // The entity is taken as returned, with no null check before getContent.
	    HttpEntity responseEntity = response.getEntity();
	 
	    InputStream imageStream = null;
		try {
			imageStream = responseEntity.getContent();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    // BitmapFactory.decodeStream returns null when the bytes cannot be decoded as an image, so
	    // callers get null in that case as well as when there is no response.
	    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
	    try {
	        // The null check skips close when no stream was ever obtained.
	        if (imageStream != null)
	            imageStream.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return bitmap;
	}
	
}
