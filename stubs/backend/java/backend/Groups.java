package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.group.PGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's group paths: the groups of the session's user.
 */
class Groups {

	private final Store store;
	private final Gson gson = new Gson();

	Groups(Store store) {
		this.store = store;
	}

	void register(Backend backend) {
		backend.route("/legc3/group/getMyGroups", this::myGroups);
		backend.route("/hunter/group/adminUsers", this::admins);
	}

	private PDataResponse myGroups(Backend.Call call) {
		Store.User user = store.userOfSession(call.param("mSessionId"));
		if (user == null) {
			return Backend.status(401);
		}
		List<IData> groups = new ArrayList<IData>();
		synchronized (store) {
			for (Store.Group group : store.groups) {
				if (group.members.contains(user.id)) {
					groups.add(group(group));
				}
			}
		}
		return new PDataResponse(200, groups);
	}

	private PDataResponse admins(Backend.Call call) {
		if (store.userOfSession(call.param("mSessionId")) == null) {
			return Backend.status(401);
		}
		Store.Group group = store.group(Long.parseLong(call.param("groupId")));
		if (group == null) {
			return Backend.status(400);
		}
		List<IData> admins = new ArrayList<IData>();
		synchronized (store) {
			for (long id : group.admins) {
				admins.add(Logins.user(store.user(id)));
			}
		}
		return new PDataResponse(200, admins);
	}

	PGroup group(Store.Group group) {
		JsonObject json = new JsonObject();
		json.addProperty("id", group.id);
		json.addProperty("name", group.name);
		JsonObject logo = new JsonObject();
		logo.addProperty("fileName", group.logo);
		json.add("logo", logo);
		json.addProperty("userCount", group.members.size());
		return gson.fromJson(json, PGroup.class);
	}
}
