/*
 * Wraps Apache HttpClient calls that fetch a URL and turn the response into an XML pull parser, a
 * JSON object, a saved file, a bitmap or a session cookie. Each request method builds its own
 * client, runs the request through an anonymous ResponseHandler that converts the body, and
 * releases the client in a finally block. Failures such as a bad status, an I/O error, a timeout
 * or a parse error are logged and come back as null rather than as exceptions. Logging and file
 * locations come from the inherited FileUtil helpers.
 */
package jp.zalleza.android.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.zalleza.android.util.FileUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * -Description- HTTP TOOL CLASS -Caution- メインスレッドで使用すると
 * NetworkOnMainThreadExceptionがでる。スレッドからの使用が正 HttpClientは都度生成
 * */
public class HTTPUtil extends FileUtil {


	/** HOST INFO **/
	public static final String HOST_INFO = "http://www.vendor.example/";

	/** IMAGE FILE SUFFIX **/
	protected static final String SUFFIX_JPG = ".jpg";

	/** COMMUNICATION TIME OUT **/
	public static int CONNECTION_TIMEOUT = 20000;
	/**
	 * Both timeouts are in milliseconds (20000 = 20 s) and are read by createClient. They are
	 * mutable statics, so changing one affects every client created afterwards, by any instance.
	 */
	public static int SOCKET_TIMEOUT = 20000;

	/**
	 * CONSTRUCTOR
	 *
	 * @param context
	 */
	public HTTPUtil(Context context) {
		// The context goes to the FileUtil superclass, from which dLog, eLog and the directory
		// helpers used below are inherited.
		super(context);
		setIsDebug(false);
	}

	/**
	 * GET DEFAULT HTTP CLIENT
	 *
	 * @return
	 */
	private DefaultHttpClient createClient() {
		// Every call gets a fresh client with its own params, so no connections or settings are
		// shared between requests. The callers shut its connection manager down in their finally
		// blocks.
		HttpParams connectParams = new BasicHttpParams();
		// 接続のタイムアウト
		HttpConnectionParams.setConnectionTimeout(connectParams, CONNECTION_TIMEOUT);
		// データ取得のタイムアウト
		HttpConnectionParams.setSoTimeout(connectParams, SOCKET_TIMEOUT);
		// The retry handler set next retries a request up to 3 times on recoverable I/O errors,
		// but not once the request has been fully sent.
		DefaultHttpClient client = new DefaultHttpClient(connectParams);
		// リトライ回数の設定
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
		return client;
	}


	/**
	 * GET XML
	 *
	 * @param targetPath
	 * @return
	 */
	public XmlPullParser getXmlPullParser(String targetPath, Map<String, String> reqParams) {
		XmlPullParser rtn = null;
		try {
			// A malformed string, for example one containing a space, throws URISyntaxException
			// here. That case is logged and null is returned without any network call.
			URI targetUri = new URI(targetPath);
			rtn = getXmlPullParser(targetUri, reqParams);
		} catch (URISyntaxException e) {
			eLog("URISyntaxException ", e);
		}
		return rtn;
	}


	/**
	 * GET XML
	 *
	 * @param targetUri
	 * @return
	 */
	public XmlPullParser getXmlPullParser(URI targetUri, Map<String, String> reqParams) {
		XmlPullParser rtn = null;
		DefaultHttpClient client = createClient();
		try {
			dLog("HTTP TARGET URL -> " + targetUri);
			HttpGet method = new HttpGet(targetUri);
			// The handler runs inside execute. Only status 200 yields a parser; 404 and every
			// other code are logged and give null.
			ResponseHandler<XmlPullParser> resHandler = (new ResponseHandler<XmlPullParser>() {
				@Override
				public XmlPullParser handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {
					XmlPullParser rtn = null;
					switch (response.getStatusLine().getStatusCode()) {
						case HttpStatus.SC_OK:
							XmlPullParser resParser = Xml.newPullParser();
							String resBody = "";
							try {
								// The whole body is read into a String before parsing, so the
								// parser does not depend on the connection shut down in finally.
								// EntityUtils uses the charset from Content-Type if one is
								// declared, otherwise UTF-8.
								resBody = EntityUtils.toString(response.getEntity(), "UTF-8");
								resParser.setInput(new StringReader(resBody));
								rtn = resParser;
								dLog("#getXmlPullParser: resbody " + resBody);
							} catch (Exception e) {
								eLog("GET XML EXCEPTION ", e);
							}
							break;
						case HttpStatus.SC_NOT_FOUND:
							eLog("HTTP RTN ERROR : ", response.getStatusLine().getStatusCode());
							break;
						default:
							eLog("HTTP RTN ERROR : ", response.getStatusLine().getStatusCode());
							break;
					}
					return rtn;
				}
			});
			rtn = client.execute(method, resHandler);
		} catch (SocketTimeoutException e) {
			eLog("SocketTimeOutException ", e);
		} catch (ConnectTimeoutException e) {
			eLog("ConnectTimeoutException", e);
		} catch (IOException e) {
			eLog("IO EXCEPTION", e);
		} finally {
			// Closes every connection of this one-off client; it is never reused, so skipping this
			// would leave sockets open.
			client.getConnectionManager().shutdown();
		}
		return rtn;
	}


	/**
	 * GET JSON
	 *
	 * @param targetUri
	 * @param reqParams
	 * @return
	 */
	public JSONObject getJSONObject(String targetUri, Map<String, String> reqParams) {
		JSONObject rtn = null;
		DefaultHttpClient client = createClient();
		try {
			dLog("HTTP TARGET URL -> " + targetUri);
			HttpPost method = new HttpPost(targetUri);
			// getEncodedFormEntity iterates reqParams, so it must not be null; an empty map sends
			// an empty form body.
			UrlEncodedFormEntity params = getEncodedFormEntity(reqParams);
			method.setEntity(params);
			ResponseHandler<JSONObject> resHandler = (new ResponseHandler<JSONObject>() {
				@Override
				public JSONObject handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {
					JSONObject rtn = null;
					switch (response.getStatusLine().getStatusCode()) {
						case HttpStatus.SC_OK:
							HttpEntity httpEntity = response.getEntity();
							String resBody = EntityUtils.toString(httpEntity, "UTF-8");
							dLog("#getJSONObject : resbody " + resBody);
							JSONObject resJsonObj;
							try {
								// A body that is not valid JSON is logged and gives null, the same
								// result as a non-200 status.
								resJsonObj = new JSONObject(resBody);
								rtn = resJsonObj;
							} catch (JSONException e) {
								eLog("GET JSON EXCEPTION ");
							}
							break;
						case HttpStatus.SC_NOT_FOUND:
							eLog("HTTP RTN ERROR : ", response.getStatusLine().getStatusCode());
							break;
						default:
							eLog("HTTP RTN ERROR : ", response.getStatusLine().getStatusCode());
							break;
					}
					return rtn;
				}
			});
			rtn = client.execute(method, resHandler);
		} catch (SocketTimeoutException e) {
			eLog("SocketTimeOutException ", e);
		} catch (ConnectTimeoutException e) {
			eLog("ConnectTimeoutException", e);
		} catch (IOException e) {
			eLog("IO EXCEPTION", e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return rtn;
	}


	/**
	 * GET FILE
	 *
	 * @param targetUri
	 * @param reqParams
	 * @param fileName
	 * @param isDigestCheck
	 * @param varDigest
	 * @param isSDsave
	 * @return
	 */
	public File getFile(String targetUri, Map<String, String> reqParams, String fileName, boolean isDigestCheck, String varDigest, boolean isSDsave) {
		File rtn = null;
		DefaultHttpClient client = createClient();
		try {
			dLog("HTTP TARGET URL -> " + targetUri + " FILE " + fileName);
			final File dstFile;
			// isSDsave picks the external package directory; otherwise the file goes into the
			// app's data directory.
			if (isSDsave) {
				dstFile = getFileFromSDPackageDir(fileName);
			} else {
				dstFile = getFileFromDataDir(fileName);
			}
			// 前のデータがあれば消しておく
			dstFile.delete();
			HttpGet method = new HttpGet(targetUri);
			// Final copies let the anonymous handler capture the parameters.
			final String strMD5 = varDigest;
			final boolean isMd5Check = isDigestCheck;
			ResponseHandler<File> resHandler = (new ResponseHandler<File>() {
				@Override
				public File handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {
					File rtn = null;
					InputStream inPutStream = null;
					OutputStream outOutputStream = null;
					switch (response.getStatusLine().getStatusCode()) {
						case HttpStatus.SC_OK:
							try {
								inPutStream = response.getEntity().getContent();
								outOutputStream = new FileOutputStream(dstFile);
								// DIGEST用のデータ
								MessageDigest md = MessageDigest.getInstance("MD5");
								// データの書き込み
								byte[] buffer = new byte[1024];
								int len;
								// Each chunk goes to the digest and to the file in the same pass,
								// so the hash covers exactly the bytes written; read returns -1 at
								// end of stream.
								while ((len = inPutStream.read(buffer)) > 0) {
									md.update(buffer, 0, len);
									outOutputStream.write(buffer, 0, len);
								}
								// 全てcloseしてとっておく
								outOutputStream.flush();
								outOutputStream.close();
								inPutStream.close();
								// MDがあっているかどうかのチェック
								byte[] mdbytes = md.digest();
								StringBuffer hexString = new StringBuffer();
								// バイトのシーケンスhexString形式に変換
								for (int i = 0; i < mdbytes.length; i++) {
									// Masking with 0xFF turns a signed byte into 0..255, so byte
									// -1 gives "ff" rather than "ffffffff". A one-digit result
									// such as "a" for 0x0A is padded to "0a", giving 32 lowercase
									// hex characters in all.
									String hex = Integer.toHexString(0xFF & mdbytes[i]);
									if (hex.length() == 1) hexString.append('0');
									hexString.append(hex);
								}
								String fileMD5 = hexString.toString();
								if (isMd5Check) {
									dLog(" FILE DIGEST : " + fileMD5 + " strMD5 : " + strMD5);
									// The comparison is case-sensitive, so varDigest must be
									// lowercase hex. A mismatch deletes the downloaded file and
									// returns null.
									if (fileMD5.equals(strMD5)) {
										rtn = dstFile;
										dLog(" FILE DIGEST OK");
									} else {
										dstFile.delete();
										dLog(" FILE DIGEST NG");
									}
								} else {
									rtn = dstFile;
									dLog(" FILE DIGEST CHECK NONE");
								}
								// Debug
								Header[] headers = response.getAllHeaders();
								for (Header head : headers) {
									dLog("HEADER\t[KEY] " + head.getName() + " : [VALUE] " + head.getValue());
								}
							} catch (Exception e1) {
								// Any failure in the 200 branch becomes a RuntimeException. It
								// passes out of execute and is caught by the outer catch, so the
								// caller gets null.
								throw new RuntimeException("Data Nothing");
							} finally {
								// Closing again here covers the case where an exception skipped
								// the close calls above.
								try {
									if (inPutStream != null) inPutStream.close();
								} catch (IOException e) {
									throw new RuntimeException("Stream Close Error");
								}
								try {
									if (outOutputStream != null) outOutputStream.close();
								} catch (IOException e) {
									throw new RuntimeException("Stream Close Error");
								}
							}
							break;
						case HttpStatus.SC_NOT_FOUND:
							eLog("HTTP RTN ERROR : ", response.getStatusLine().getStatusCode());
							break;
						default:
							eLog("HTTP RTN ERROR : ", response.getStatusLine().getStatusCode());
							break;
					}
					return rtn;
				}
			});
			rtn = client.execute(method, resHandler);
		} catch (Exception e) {
			eLog(" Exception : ", e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return rtn;
	}


	/**
	 * GET IMAGE
	 *
	 * @param targetUri
	 * @param reqParams
	 * @return
	 */
	public Bitmap getBitmap(String targetUri, Map<String, String> reqParams) {
		Bitmap rtn = null;
		DefaultHttpClient client = createClient();
		try {
			dLog("GET BITMAP TARGET URL -> " + targetUri);
			HttpPost method = new HttpPost(targetUri);
			// The same rule holds as in getJSONObject: reqParams is sent as a UTF-8 form body and
			// must be non-null.
			UrlEncodedFormEntity params = getEncodedFormEntity(reqParams);
			method.setEntity(params);
			ResponseHandler<Bitmap> resHandler = (new ResponseHandler<Bitmap>() {
				@Override
				public Bitmap handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					Bitmap rtn = null;
					switch (response.getStatusLine().getStatusCode()) {
						case HttpStatus.SC_OK:
							InputStream is = response.getEntity().getContent();
							BitmapFactory.Options opt = new BitmapFactory.Options();
							// inPurgeable marks the decoded pixel memory as reclaimable by the
							// system under memory pressure.
							opt.inPurgeable = true;
							// decodeStream returns null when the data is not a decodable image, so
							// null here does not always mean a network failure.
							rtn = BitmapFactory.decodeStream(is, null, opt);
							break;
						case HttpStatus.SC_NOT_FOUND:
							eLog("HTTP RTN ERROR : ", response.getStatusLine().getStatusCode());
							// Unlike the other handlers, non-200 codes throw. The outer catch logs
							// them only at debug level and returns null.
							throw new RuntimeException("Data Nothing");
						default:
							eLog("HTTP RTN ERROR : ", response.getStatusLine().getStatusCode());
							throw new RuntimeException("Something Error");
					}
					return rtn;
				}
			});
			rtn = client.execute(method, resHandler);
		} catch (Exception e) {
			dLog(" Exception : " + e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return rtn;
	}


	/**
	 * GET SESSION ID
	 *
	 * @param targetUri
	 * @param jsonRequest
	 * @return
	 */
	public Map<String, String> getSessionId(String targetUri, JSONObject jsonRequest) {
		dLog("#getSettionId ->", targetUri);
		Map<String, String> rtn = null;
		// The argument is the User-Agent string; AndroidHttpClient instances must be closed, which
		// the finally block does.
		AndroidHttpClient client = AndroidHttpClient.newInstance("BRAVIA_A_CLOCK");
		HttpResponse response;
		HttpPost post = new HttpPost(targetUri);
		// SET JSONRPC
		StringEntity data = new StringEntity(jsonRequest.toString(), "UTF-8");
		data.setContentType(new BasicHeader("Content-Type", "application/json"));
		post.setEntity(data);
		try {
			dLog("SENDING :", jsonRequest.toString());
			response = client.execute(post);
			if (response != null) {
				Header[] headers = response.getAllHeaders();
				if (headers != null) {
					dLog("GOT HEADERS...!!");
					for (int i = 0; i < headers.length; i++) {
						// cookie values are not written to the log
						dLog("HEADER NAME :", headers[i].getName(), "******* HEADER VALUE :",
								headers[i].getName().equals("Set-Cookie") ? "***" : headers[i].getValue());
						// Each Set-Cookie header replaces the map, so the last one wins. For
						// example, "sid=abc123; Path=/" gives sessonId "sid" and sessonVal the
						// whole header value. If no Set-Cookie header arrives, null is returned.
						if (headers[i].getName().equals("Set-Cookie")) {
							dLog("FIND COOKIE ", headers[i].getName());
							String[] cookie = headers[i].getValue().split("=");
							rtn = new HashMap<String, String>();
							rtn.put("sessonVal", headers[i].getValue());
							rtn.put("sessonId", cookie[0]);
						}
					}
				}
			}
		} catch (IOException e) {
			eLog("IOException ", e);
		} finally {
			client.close();
		}
		return rtn;
	}


	/**
	 * GET JSON RPC
	 *
	 * @param targetUri
	 * @param jsonRequest
	 * @return
	 */
	public JSONObject getJsonRPC(String targetUri, JSONObject jsonRequest, String sessonId, String sessonVal) {
		dLog("#getJsonRPC -> ", targetUri);
		JSONObject rtn = null;
		AndroidHttpClient client = null;
		HttpResponse response;
		HttpPost post = new HttpPost(targetUri);
		// sessonVal, for example the value returned by getSessionId, is sent verbatim as the
		// Cookie header.
		post.addHeader("Cookie", sessonVal);
		// SET JSONRPC
		StringEntity data = new StringEntity(jsonRequest.toString(), "UTF-8");
		data.setContentType(new BasicHeader("Content-Type", "application/json"));
		post.setEntity(data);
		try {
			dLog("SENDING :", jsonRequest.toString());
			client = AndroidHttpClient.newInstance("BRAVIA_A_CLOCK-AUTH");
			response = client.execute(post);
			if (response != null) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					// The body is parsed whatever the status code. A non-JSON body raises
					// JSONException, which is logged and gives null.
					String retSrc = EntityUtils.toString(resEntity, "UTF-8");
					dLog("GET JSON RPC RTN in String : ", retSrc);
					JSONObject resJson = new JSONObject(retSrc);
					rtn = resJson;
					dLog("GET JSON OBJ : ", rtn);
				}
			}
		} catch (JSONException e) {
			eLog("JSONException ", e);
		} catch (IOException e) {
			eLog("IOException ", e);
		} finally {
			client.close();
		}
		return rtn;
	}

	/**
	 * RETURN to URL_ENCODED FORM
	 *
	 * @param requestParams
	 * @return
	 */
	public UrlEncodedFormEntity getEncodedFormEntity(
			Map<String, String> requestParams
	) {
		UrlEncodedFormEntity rtn = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// One name/value pair is added per entry, in the map's iteration order, and a null map
		// throws NullPointerException. With UTF-8 form encoding, {"q":"a b"} becomes "q=a+b".
		for (Map.Entry<String, String> entry : requestParams.entrySet()) {
			params.add(new BasicNameValuePair(
					entry.getKey(),
					entry.getValue()
			));
		}
		try {
			// If UTF-8 is reported unsupported, null is returned and callers would set a null
			// entity.
			rtn = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			/* DO NOTHING */
		}
		return rtn;
	}

}
