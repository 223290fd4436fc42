package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.login.PLenovoIdLoginInfo;
import com.lenovo.legc.protocolv3.login.PLoginInfo;
import com.lenovo.legc.protocolv3.login.PLoginResult;
import com.lenovo.legc.protocolv3.login.PQQLoginInfo;
import com.lenovo.legc.protocolv3.login.PRegisterInfo;
import com.lenovo.legc.protocolv3.login.PRegisterResult;
import com.lenovo.legc.protocolv3.login.PWeiBoLoginInfo;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.utils.MD5Util;

import java.security.MessageDigest;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend stand-in's login paths: account login, the sign-in services' logins (find or create
 * the user of that identity), registration and the new password.
 */
class Logins {

	/** The key that the app encrypts account passwords with. */
	private static final String AES_KEY = "AES_KEY_PLACEHOLDER";

	private final Store store;
	private final Gson gson = new Gson();

	Logins(Store store) {
		this.store = store;
	}

	void register(Backend backend) {
		backend.route("/legc3/login/loginWithItcode", this::loginWithItcode);
		backend.route("/legc3/login/loginWithQQ", this::loginWithQQ);
		backend.route("/legc3/login/loginWithLenovoId", this::loginWithLenovoId);
		backend.route("/legc3/login/loginWithWeibo", this::loginWithWeibo);
		backend.route("/legc3/login/accountRegister", this::accountRegister);
		backend.route("/hunter/profile/savepwd", this::savePassword);
	}

	private PDataResponse loginWithItcode(Backend.Call call) {
		PLoginInfo info = gson.fromJson(call.body, PLoginInfo.class);
		Store.User user = store.user(info.getUsername());
		String password;
		try {
			password = decrypt(info.getPassword());
		} catch (Exception e) {
			return Backend.ok(new PLoginResult());
		}
		if (user == null || !MD5Util.getStringMD5(password).equals(user.passwordMd5)) {
			return Backend.ok(new PLoginResult());
		}
		return loggedIn(user, false);
	}

	private PDataResponse loginWithQQ(Backend.Call call) {
		PQQLoginInfo info = gson.fromJson(call.param("json"), PQQLoginInfo.class);
		return loginAs(info.getOpenId(), "qq_" + info.getOpenId(), info.getNickName(), user -> user.qqOpenId,
				(user, id) -> user.qqOpenId = id);
	}

	private PDataResponse loginWithLenovoId(Backend.Call call) {
		String token = gson.fromJson(call.body, PLenovoIdLoginInfo.class).getToken();
		if (token == null || !token.startsWith("ST-")) {
			return Backend.ok(new PLoginResult());
		}
		String account = token.substring(3);
		return loginAs(account, account, account, user -> user.lenovoId, (user, id) -> user.lenovoId = id);
	}

	private PDataResponse loginWithWeibo(Backend.Call call) {
		PWeiBoLoginInfo info = gson.fromJson(call.param("json"), PWeiBoLoginInfo.class);
		return loginAs(info.getUid(), "weibo_" + info.getUid(), info.getUid(), user -> user.weiboUid,
				(user, id) -> user.weiboUid = id);
	}

	/** Logs in the user of a sign-in service's identity, made on its first login. */
	private PDataResponse loginAs(String identity, String username, String nickname,
			Function<Store.User, String> identityOf, BiConsumer<Store.User, String> setIdentity) {
		synchronized (store) {
			for (Store.User user : store.users) {
				if (identity.equals(identityOf.apply(user))) {
					return loggedIn(user, false);
				}
			}
			Store.User user = store.addUser(username, null, nickname);
			setIdentity.accept(user, identity);
			return loggedIn(user, true);
		}
	}

	private PDataResponse accountRegister(Backend.Call call) {
		PRegisterInfo info = gson.fromJson(call.param("json"), PRegisterInfo.class);
		synchronized (store) {
			if (store.user(info.getUsername()) != null) {
				return Backend.ok(new PRegisterResult());
			}
			Store.User user = store.addUser(info.getUsername(), info.getPassword(), info.getNickname());
			return Backend.ok(new PRegisterResult(true, store.newSession(user), user(user)));
		}
	}

	private PDataResponse savePassword(Backend.Call call) {
		Store.User user = store.userOfSession(call.param("mSessionId"));
		if (user == null) {
			return Backend.status(401);
		}
		synchronized (store) {
			user.passwordMd5 = call.param("newpwd");
		}
		return loggedIn(user, false);
	}

	private PDataResponse loggedIn(Store.User user, boolean newUser) {
		JsonObject result = gson.toJsonTree(new PLoginResult(true, store.newSession(user), user(user), newUser))
				.getAsJsonObject();
		result.addProperty("hasEasemob", user.chatAccount ? 1 : 0);
		result.addProperty("salt", Store.salt(user));
		return Backend.ok(gson.fromJson(result, PLoginResult.class));
	}

	static PUser user(Store.User user) {
		PUser pUser = new PUser();
		pUser.setUserId(user.id);
		pUser.setUserName(user.username);
		pUser.setNickname(user.nickname);
		pUser.setAvatar(new PImage(user.avatar));
		pUser.setLevel(user.level);
		return pUser;
	}

	/** Reverses the app's AESCodec.encrypt: AES-128/ECB under the MD5 of the key, in hex. */
	private static String decrypt(String hex) throws Exception {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(MessageDigest.getInstance("MD5").digest(AES_KEY.getBytes("UTF-8")), "AES"));
		return new String(cipher.doFinal(data), "UTF-8");
	}
}
