/*
 * Bridges the game's script layer to the Facebook Android SDK. Static entry points start login,
 * game requests, link, photo and video shares, and Graph API calls, and their outcomes are
 * reported back as JSON strings passed to GameSpecific.sendCallBack under one callback name.
 * setActivity must run before get(), because the private constructor builds the dialogs, the login
 * manager and the shared CallbackManager from the stored activity. Login success does not answer
 * at once: it starts a /me Graph request, and onApi turns that response into the final login
 * callback through sendLoginCallBack. Other Graph responses are written to a local file, and the
 * callback carries only that file's name.
 */
package in.mellavo.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import in.mellavo.GameSpecific;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {

	static final String TAG = "crosswordjam2/FB";

	/**
	 * Request ids passed as apiId to onApi. They choose how a response is handled and name its
	 * cache file, for example REQ_FRIENDS gives "friendsData1.json".
	 */
	private static final int REQ_FRIENDS = 1;
	private static final int REQ_INVITABLE_FRIENDS = 2;
	private static final int REQ_ALL_OPEN = 3;
	private static final int REQ_DELETE_OPEN = 4;
	private static final int REQ_PHOTO_UPLOAD = 5;
	private static final int REQ_LEVELUP_COGS = 6;
	private static final int REQ_SPINNER_COGS = 7;
	private static final int USER_INFO = 8;

	/**
	 * Codes put in the SUCCESS field of game request and share callbacks: 0 success, 1 cancel, 2
	 * error. sendLoginCallBack writes its own 0 or -1 instead.
	 */
	enum LOGIN_RESULT {
		SUCCESS(0), CANCEL(1), ERROR(2);
		private int value;

		private LOGIN_RESULT(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

	}

	/**
	 * Keys and type values of the JSON objects sent back through CALLBACK_FUNCTION.
	 */
	public static final String ACCESS_TOKEN = "accessToken";
	public static final String API_ID = "apiId";
	public static final String TYPE_API = "api";
	public static final String TYPE_LOGIN = "login";
	public static final String TYPE = "type";
	public static final String GRANTED_PERMISSIONS = "permissions";
	public static final String SUCCESS = "success";
	/**
	 * Put in place of a request id when a game request is cancelled or fails.
	 */
	public static final int FBERROR = -2;
	public static final String TYPE_APP_REQUEST = "appRequest";
	public static final String KEY_REQ_ID = "request";
	public static final String KEY_TO = "to";
	public static final String KEY_ERROR = "error";
	public static final String KEY_POST_ID = "postId";

	public static final String TYPE_LINK_SHARE = "linkShare";

	public static final String TYPE_LOGOUT = "logout";

	/**
	 * Script-side function that every callback payload in this class is sent to.
	 */
	private static final String CALLBACK_FUNCTION = "fbWrapperObj.jsbCallBack";

	/**
	 * Shared by the game request dialog, the share dialog and the login manager. It is recreated
	 * each time initFbSDK runs and is exposed through getCallbackManager so results can reach the
	 * registered callbacks.
	 */
	private static CallbackManager callbackManager;
	private static Activity activity;
	static FacebookWrapper fbWrapperObj;
	public LoginManager loginManager;
	public GameRequestDialog grd;

	private ShareDialog shareDialog;
	/**
	 * Set on login success and read by sendLoginCallBack for the token and the granted
	 * permissions.
	 */
	private static LoginResult loginResult;

	static final String PUBLISH_ACTIONS = "publish_actions";

	static Activity getActivity() {
		return activity;
	}

	/**
	 * Reached only through get(), so one instance is built per process unless fbWrapperObj is
	 * cleared.
	 */
	private FacebookWrapper() {

		initFbSDK();

	}

	/**
	 * Expects a JSON object with optional "message", "to" (comma-separated recipient ids) and
	 * "title". A string that is not a JSON object throws JSONException to the caller. The outcome
	 * arrives later through the GameRequestDialog callback registered in initFbSDK.
	 */
	public static void appRequests(String json) throws JSONException {

		if (fbWrapperObj == null) {
			fbWrapperObj = get();
		}

		JSONObject data = new JSONObject(json);
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		Analytics.sendReport("Sending FB Game Requests");

		if (data.has("message")) {
			builder.setMessage(data.getString("message"));
		}

		if (data.has("to")) {
			String to = data.getString("to");
			builder.setTo(to);
			final int numSelected = to.split(",").length;
			String debug = "to = " + numSelected + "," + to;
		}

		if (data.has("title")) {
			builder.setTitle(data.getString("title"));
		}

		fbWrapperObj.getGrd().show(builder.build());

	}

	public GameRequestDialog getGrd() {
		return grd;
	}

	/**
	 * Registers three callbacks, for game requests, shares and login, on one new CallbackManager.
	 * Everything runs in one try, so an exception is logged and any field after the failing step
	 * stays unset.
	 */
	public void initFbSDK() {

		try {
			String msg = "Setting activity in FB sdk:" + activity;
			setActivity(activity);
			FacebookSdk.sdkInitialize(activity);
			callbackManager = CallbackManager.Factory.create();

			grd = new GameRequestDialog(activity);
			grd.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
				// A null request id returns without sending any callback.
				public void onSuccess(GameRequestDialog.Result result) {
					final JSONObject jsonObj = new JSONObject();
					try {
						String requestId = result.getRequestId();
						if (requestId == null) {
							return;
						}

						String recipients = result.getRequestRecipients() + "";
						String requestString = requestId + "";

						jsonObj.put(TYPE, TYPE_APP_REQUEST);
						jsonObj.put(KEY_REQ_ID, requestId);
						jsonObj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());

						List<String> requestRecipients = result.getRequestRecipients();
						StringBuilder to = new StringBuilder();

						// Recipients are joined with a trailing comma, which is trimmed below, so
						// ["11","22"] becomes "11,22," and then "11,22".
						for (String r : requestRecipients) {
							to.append(r);
							to.append(",");
						}

						String toString = to.toString();
						int size = toString.length();

						// An empty list means no one was picked. The user sees a message and no
						// callback is sent.
						if (size > 0) {
							jsonObj.put(KEY_TO, toString.substring(0, size - 1));
							Analytics.invite("request", "any", size);
						} else {
							PSUtil.showMessage("You have not selected any friends. Please select a friend to continue.");
							return;
						}

					} catch (JSONException e) {
						Analytics.logException(e);
					}
					GameSpecific.sendCallBack(CALLBACK_FUNCTION, jsonObj.toString());
				}

				// Cancel reports FBERROR as the request id with a success code of 1.
				public void onCancel() {
					Log.e("crosswordjam2", "error cancel");
					final JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put(TYPE, TYPE_APP_REQUEST);
						jsonObj.put(KEY_REQ_ID, FBERROR);
						jsonObj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
					} catch (JSONException e) {
						Analytics.logException(e);
					}
					GameSpecific.sendCallBack(CALLBACK_FUNCTION, jsonObj.toString());
				}

				// Error adds the SDK's localized message under KEY_ERROR, with a success code of
				// 2.
				public void onError(FacebookException error) {
					final JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put(TYPE, TYPE_APP_REQUEST);
						jsonObj.put(KEY_REQ_ID, FBERROR);
						jsonObj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
						jsonObj.put(KEY_ERROR, error.getLocalizedMessage());
					} catch (JSONException e) {
						Analytics.logException(e);
					}
					GameSpecific.sendCallBack(CALLBACK_FUNCTION, jsonObj.toString());
				}

			});

			shareDialog = new ShareDialog(activity);

			// Link, photo and video shares all go through this one dialog, so every share reports
			// with type TYPE_LINK_SHARE.
			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onCancel() {

					final JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put(TYPE, TYPE_LINK_SHARE);
						jsonObj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
					} catch (Exception e) {
						Analytics.logException(e);
					}
					GameSpecific.sendCallBack(CALLBACK_FUNCTION, jsonObj.toString());

				}

				@Override
				public void onError(FacebookException error) {
					final JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put(TYPE, TYPE_LINK_SHARE);
						jsonObj.put(KEY_ERROR, error.getLocalizedMessage());
						jsonObj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
					} catch (Exception e) {
						Analytics.logException(e);
					}
					GameSpecific.sendCallBack(CALLBACK_FUNCTION, jsonObj.toString());
				}

				@Override
				public void onSuccess(Sharer.Result result) {
					final JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put(TYPE, TYPE_LINK_SHARE);
						jsonObj.put(KEY_POST_ID, result.getPostId());
						jsonObj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
					} catch (Exception e) {
						Analytics.logException(e);
					}
					PSUtil.showMessage("Post Shared Successfully!");
					GameSpecific.sendCallBack(CALLBACK_FUNCTION, jsonObj.toString());
				}
			});

			// Login
			loginManager = LoginManager.getInstance();
			// Login success only stores the result and asks for /me. The login callback is sent
			// later from onApi's USER_INFO branch. Cancel and error send a failure callback at
			// once.
			loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					setLoginResult(loginResult);
					getUserInformation();
				}

				@Override
				public void onCancel() {
					sendLoginCallBack(LOGIN_RESULT.CANCEL, null);
				}

				@Override
				public void onError(FacebookException exception) {
					sendLoginCallBack(LOGIN_RESULT.ERROR, null);
				}
			});

		} catch (Exception e) {
			Analytics.logException(e);
		}

	}

	static void setLoginResult(LoginResult loginResult) {
		FacebookWrapper.loginResult = loginResult;
	}

	/**
	 * Returns null while no activity is set, and it never builds the instance in that case.
	 * Otherwise it lazily creates the single instance and returns it.
	 */
	public static FacebookWrapper get() {
		if (activity == null) {
			Log.e("crosswordjam2", "Please set activity b4 init");
			return null;
		}
		if (fbWrapperObj == null) {
			fbWrapperObj = new FacebookWrapper();
		}
		return fbWrapperObj;
	}

	public static void getInvitableFriends() {
	}

	/**
	 * Returns the current token string only when one exists and has not expired, otherwise "". An
	 * expired token starts an async refresh whose callbacks do nothing, so this call still returns
	 * "", and a later call can see the refreshed token.
	 */
	public static String getAccessToken() {
		String ret = "";
		AccessToken ac = AccessToken.getCurrentAccessToken();
		if (isFacebookLoggedIn()) {
			if (!ac.isExpired()) {
				ret = ac.getToken();
			} else {
				AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
					@Override
					public void OnTokenRefreshed(AccessToken accessToken) {
					}

					@Override
					public void OnTokenRefreshFailed(FacebookException exception) {
					}
				});
			}
		}
		return ret;
	}

	public static CallbackManager getCallbackManager() {
		return callbackManager;
	}

	/**
	 * Asks /me/friends for names and 200x200 pictures, up to 200 entries. The response goes to
	 * Friends.updatePlayingFriends and is cached as friendsData1.json.
	 */
	public static void getPlayingFriends() {

		JSONObject data = new JSONObject();
		try {
			data.put("fields", "name,picture.width(200).height(200)");
			data.put("limit", 200);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onApi("/me/friends", "GET", data.toString(), REQ_FRIENDS);
	}

	/**
	 * Returns "" when there is no current token, because the resulting exception is caught and
	 * logged.
	 */
	public static String getUserID() {
		String id = "";
		try {
			id = AccessToken.getCurrentAccessToken().getUserId();
		} catch (Exception e) {
			Analytics.logException(e);
		}
		return id;
	}

	/**
	 * Asks /me for the profile fields that sendLoginCallBack copies. The USER_INFO id makes onApi
	 * finish the login instead of caching the response.
	 */
	public static void getUserInformation() {
		JSONObject data = new JSONObject();
		try {
			data.put("fields", "id,name,email,gender,token_for_business");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onApi("/me", "GET", data.toString(), USER_INFO);

	}

	/**
	 * True whenever any current token exists, even an expired one.
	 */
	public static boolean isFacebookLoggedIn() {
		boolean ret = false;
		try {
			ret = AccessToken.getCurrentAccessToken() != null;
		} catch (Exception e) {
			Analytics.logException(e);
		}
		return ret;
	}

	/**
	 * permissionsStr is comma-separated. If it contains "publish_actions", the whole list goes
	 * through the publish flow, otherwise the read flow; for example "email,public_profile" uses
	 * the read flow.
	 */
	public static void login(String permissionsStr) {
		if (fbWrapperObj == null) {
			fbWrapperObj = get();
		}
		Analytics.sendReport(("Attempting FB Login"));

		String[] permissionsArr = permissionsStr.split(",");

		if (permissionsStr.contains("publish_actions")) {
			fbWrapperObj.loginManager.logInWithPublishPermissions(activity, Arrays.asList(permissionsArr));
		} else {
			fbWrapperObj.loginManager.logInWithReadPermissions(activity, Arrays.asList(permissionsArr));
		}

	}

	/**
	 * Clears the SDK login state. No callback is sent for logout.
	 */
	public static void logout() {

		if (fbWrapperObj == null) {
			fbWrapperObj = get();
		}
		try {
			fbWrapperObj.loginManager.logOut();
		} catch (Exception e) {
			Log.e("crosswordjam2", "Logging out had exception");
			e.printStackTrace();
			Analytics.logException(e);
		}
	}

	/**
	 * Runs a Graph request and posts its result on the UI thread of the stored activity. Without a
	 * current token it returns at once and sends no callback. A null or unrecognized method string
	 * falls back to GET.
	 */
	public static void onApi(final String path, String httpmethod, String dataString, final int apiId) {
		try {
			Analytics.sendReport("Getting FB Request " + path);
			AccessToken ac = AccessToken.getCurrentAccessToken();
			final String fileName = "friendsData" + apiId + ".json";
			if (ac == null) {
				return;
			}
			HttpMethod method = HttpMethod.GET;
			if (httpmethod != null) {
				switch (httpmethod) {
					case "GET":
						method = HttpMethod.GET;
						break;
					case "POST":
						method = HttpMethod.POST;
						break;
					case "DELETE":
						method = HttpMethod.DELETE;
						break;
				}
			}
			Bundle data = new Bundle();
			JSONObject json;

			// dataString must be a JSON object. Otherwise the call is dropped and only logged.
			try {
				json = new JSONObject(dataString);
			} catch (JSONException e) {
				Log.e("crosswordjam2", "Json exception while parsing in onApi:" + dataString);
				return;
			}

			// Each value is copied into the request parameters as a string, so {"limit":200} is
			// sent as limit "200".
			for (Iterator<String> itr = json.keys(); itr.hasNext(); ) {
				String key = itr.next();
				try {
					data.putString(key, json.getString(key));
				} catch (JSONException e) {
					Analytics.logException(e);
				}
			}

			final boolean callingFromWebView;
			if (path.contains("/me")) {
				callingFromWebView = true;
			} else {
				callingFromWebView = false;
			}

			GraphRequest.Callback callback = new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A response with no JSON body is reported only for USER_INFO, as a
							// login error. Other ids are dropped silently.
							JSONObject jsonObj = response.getJSONObject();
							if (jsonObj == null) {
								if (apiId == USER_INFO) {
									sendLoginCallBack(LOGIN_RESULT.ERROR, null);
									return;
								} else {
									return;
								}
							}
							try {
								// The type and api id are added into the response object itself,
								// so the cached file carries them too.
								jsonObj.put(TYPE, TYPE_API);
								jsonObj.put(API_ID, apiId);
								switch (apiId) {

									case REQ_FRIENDS:
										Analytics.sendReport("FB Response - Playing Friends");
										Friends.updatePlayingFriends(jsonObj);
										break;

									case REQ_INVITABLE_FRIENDS:
										Analytics.sendReport("FB Response - Invitable Friends");
										Friends.updateInvitableFriends(jsonObj);
										break;

									case REQ_ALL_OPEN:
										Analytics.sendReport("FB Response - Open Requests");
										break;

									case REQ_DELETE_OPEN:
										Analytics.sendReport("FB Response - Delete Requests");
										break;

									// USER_INFO returns before the caching step, so profile data
									// is never written to a file. An "error" key in the body turns
									// into a failed login.
									case USER_INFO:
										if (jsonObj.has("error")) {
											//LOGIN BUT NOT SUCCESS
											sendLoginCallBack(LOGIN_RESULT.ERROR, null);
										} else {
											//LOGIN_SUCESS
											sendLoginCallBack(LOGIN_RESULT.SUCCESS, jsonObj);
										}
										return;
								}
							} catch (Exception e) {
								Analytics.logException(e);
							}

							// If writing the file or building the payload fails, the callback is
							// sent with an empty string.
							String dataToCallback = "";
							try {

								// Storing locally frnds data
								GameSpecific.saveToLocalStorage(fileName, jsonObj.toString());

								JSONObject fileLocation = new JSONObject();
								fileLocation.put(TYPE, TYPE_API);
								fileLocation.put("data", fileName);
								fileLocation.put(API_ID, apiId);
								dataToCallback = fileLocation.toString();
							} catch (Exception e) {

								Analytics.logException(e);
							}
							GameSpecific.sendCallBack(CALLBACK_FUNCTION, dataToCallback);

						}
					});

				}
			};
			GraphRequest request = new GraphRequest(ac, path, data, method, callback);
			request.executeAsync();

		} catch (Exception e) {
			Analytics.logException(e);
		}
	}

	/**
	 * Reports success (0) only when the result is SUCCESS and a stored login result exists. Any
	 * other case sends -1 with no further fields.
	 */
	public static void sendLoginCallBack(LOGIN_RESULT result, JSONObject jsonObj) {
		JSONObject jsObj = new JSONObject();

		try {
			jsObj.put(TYPE, TYPE_LOGIN);
			Analytics.sendReport(("FBLogin Call back" + result));

			if (result == LOGIN_RESULT.SUCCESS && loginResult != null) {
				jsObj.put(SUCCESS, 0);
				jsObj.put(ACCESS_TOKEN, loginResult.getAccessToken().getToken());
				Set<String> permissions = loginResult.getRecentlyGrantedPermissions();
				String permissionStr = "";
				// Granted permissions are joined with commas in set iteration order, for example
				// {email, public_profile} gives "email,public_profile".
				for (String permission : permissions) {
					permissionStr += permission + ",";
				}

				// Drops the trailing comma. An empty set stays "".
				jsObj.put(GRANTED_PERMISSIONS, (permissionStr.length() > 0) ? permissionStr.substring(0, permissionStr.length() - 1) : permissionStr);

				// Only the id, name, gender, email and token_for_business fields present in the
				// /me response are copied.
				if (jsonObj != null) {
					if (jsonObj.has("id")) {
						jsObj.put("id", jsonObj.get("id"));
					}
					if (jsonObj.has("name")) {
						jsObj.put("name", jsonObj.get("name"));
					}
					if (jsonObj.has("gender")) {
						jsObj.put("gender", jsonObj.get("gender"));
					}
					if (jsonObj.has("email")) {
						jsObj.put("email", jsonObj.get("email"));
					}
					if(jsonObj.has("token_for_business")){
						jsObj.put("token_for_business", jsonObj.get("token_for_business"));
					}
				}
			} else {
				jsObj.put(SUCCESS, -1);
			}
		} catch (JSONException e) {
			Analytics.logException(e);
		}
		GameSpecific.sendCallBack(CALLBACK_FUNCTION, jsObj.toString());

	}

	/**
	 * Setting a different activity after the instance exists does not rebuild its dialogs or login
	 * manager.
	 */
	public static void setActivity(Activity a) {
		activity = a;
	}

	public static void shareLink(String link) {
		if (fbWrapperObj == null) {
			fbWrapperObj = get();
		}
		// When the dialog cannot show link content, nothing is shown and no callback is sent.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();

			Analytics.sendReport("FB Share");
			fbWrapperObj.shareDialog.show(content);
		}
	}

	/**
	 * Shares the image saved as share_photo.png in the app files directory. Failures are logged
	 * and the user is told to retry, and the outcome is reported through the share dialog
	 * callback.
	 */
	public static void sharePhotoOnFb() {
		if (fbWrapperObj == null) {
			fbWrapperObj = get();
		}
		try {
			Bitmap image = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/share_photo.png");
			SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();

			ShareMediaContent photoContent = new ShareMediaContent.Builder().addMedium(photo).build();
			fbWrapperObj.shareDialog.show(photoContent);
		} catch (Exception e) {
			Analytics.logException(e);
			PSUtil.showMessage("Unable to complete action. Please try again in some time.");
		}
	}

	/**
	 * Sends the stored photo and the stored share_video.mp4 together as one media share, using the
	 * same files directory and the same failure handling as sharePhotoOnFb.
	 */
	public static void shareVideo() {
		if (fbWrapperObj == null) {
			fbWrapperObj = get();
		}
		try {

			ShareVideo video = new ShareVideo.Builder().setLocalUrl(Uri.fromFile(new File(PSUtil.getFilesDirPath() + "/share_video.mp4"))).build();

			Bitmap image = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/share_photo.png");
			SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();

			ShareMediaContent content = new ShareMediaContent.Builder().addMedium(photo).addMedium(video).build();
			fbWrapperObj.shareDialog.show(content);
		} catch (Exception e) {
			Analytics.logException(e);
			PSUtil.showMessage("Unable to complete action. Please try again in some time.");
		}
	}

}
