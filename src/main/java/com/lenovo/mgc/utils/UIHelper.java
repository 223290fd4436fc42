/*
 * Builds intents for the app's screens and starts them from a context, or from a fragment when a
 * result is wanted. Extras go under ConstantUtils keys or literal names that the receiving screens
 * must read back with the same key and type. The image viewer's extras are written and read only
 * here, through two private keys. The class also shows toasts and turns face codes "[fNNN]" into
 * image spans: faceCode, isFace and parseFaceByText share the FACE pattern and the 1-based face
 * numbering over R.array.faces.
 */
package com.lenovo.mgc.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.Toast;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.ui.chat.DiscussionActivity;
import com.lenovo.mgc.ui.detail.AnnouncementDetailActivity;
import com.lenovo.mgc.ui.detail.DetailActivity;
import com.lenovo.mgc.ui.detail.FollowTopicUsersActivity;
import com.lenovo.mgc.ui.detail.GroupResourceDetailActivity;
import com.lenovo.mgc.ui.drafts.DraftsActivity;
import com.lenovo.mgc.ui.editor3.EditorActivity;
import com.lenovo.mgc.ui.editor3.apapter.GridViewFaceAdapter;
import com.lenovo.mgc.ui.groups.GroupDetailActivity;
import com.lenovo.mgc.ui.groups.GroupTopicActivity;
import com.lenovo.mgc.ui.groups.GroupsByCategoryActivity;
import com.lenovo.mgc.ui.login.LoginActivity;
import com.lenovo.mgc.ui.main.MainMenuActivity;
import com.lenovo.mgc.ui.personal.MyGroupsActivity;
import com.lenovo.mgc.ui.personal.MyTopicsActivity;
import com.lenovo.mgc.ui.personal.PersonalDetailActivity;
import com.lenovo.mgc.ui.setting.SettingActivity;
import com.lenovo.mgc.ui.showimage.ImageViewActivity;
import com.lenovonc.mgc.R;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the app's screens.
 */
public class UIHelper {

	public static void startLoginActivity(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	public static void startMainActivity(Context context) {
		context.startActivity(new Intent(context, MainMenuActivity.class));
	}

	public static void startDiscussionActivity(Context context) {
		context.startActivity(new Intent(context, DiscussionActivity.class));
	}

	/** The topics of a group, whose most liked lead. */
	public static void startLikeTopicActivity(Context context, long groupId) {
		// Only the id is set on the new PGroup. The group screen then gets it as JSON through
		// startGroupActivity, so no group is fetched here.
		PGroup group = new PGroup();
		group.setId(groupId);
		startGroupActivity(context, group);
	}

	public static void startSettingActivity(Context context) {
		context.startActivity(new Intent(context, SettingActivity.class));
	}

	/** A topic, announcement, notice or release, by its id and the protocol that reads it. */
	public static void startDetailActivity(Context context, long refId, String refType, String notifyKey,
			long commentId) {
		// Only this exact protocol path chooses the announcement screen. Any other refType, null
		// included, opens DetailActivity, since equals is called on the literal.
		Class<?> screen = "/legc3/product/getAnnoucementDetail".equals(refType) ? AnnouncementDetailActivity.class
				: DetailActivity.class;
		// The comment id is added on top of the shared extras, so only this starter carries it.
		context.startActivity(detailIntent(context, screen, refId, refType, notifyKey)
				.putExtra(ConstantUtils.COMMENT_ID, commentId));
	}

	public static void startResourceVersionDetailActivity(Context context, long resourceId, String protocol,
			String notifyKey) {
		context.startActivity(detailIntent(context, GroupResourceDetailActivity.class, resourceId, protocol, notifyKey));
	}

	/**
	 * Shared by both detail starters, so the ref id, ref type and notify key go under the same
	 * keys whichever screen opens.
	 */
	private static Intent detailIntent(Context context, Class<?> screen, long refId, String refType, String notifyKey) {
		return new Intent(context, screen).putExtra(ConstantUtils.REF_ID_KEY, refId)
				.putExtra(ConstantUtils.REF_TYPE_KEY, refType).putExtra(ConstantUtils.NOTIFY_KEY, notifyKey);
	}

	public static void startPersonalDetailActivity(Context context, long userId) {
		context.startActivity(new Intent(context, PersonalDetailActivity.class).putExtra("userId", userId));
	}

	public static void startFollowTopicUserActivity(Context context, List<PUser> users) {
		// The users travel as one JSON string under "follow_topic_users", and the receiving screen
		// must parse that JSON back.
		context.startActivity(new Intent(context, FollowTopicUsersActivity.class).putExtra("follow_topic_users",
				DataHelper.toJson(users)));
	}

	public static void startMyGroupsActivity(Context context, long userId) {
		context.startActivity(new Intent(context, MyGroupsActivity.class).putExtra("userId", userId));
	}

	public static void startMyTopicsActivity(Context context, long userId) {
		context.startActivity(new Intent(context, MyTopicsActivity.class).putExtra("userId", userId));
	}

	public static void startMyDraftsActivity(Context context) {
		context.startActivity(new Intent(context, DraftsActivity.class));
	}

	/** A group's topics; the group goes as its JSON. */
	public static void startGroupActivity(Context context, PGroup group) {
		// The group goes as a JSON string under "group", while startGroupDetailActivity puts the
		// PGroup object itself under the same key, so the two screens must read the extra
		// differently.
		context.startActivity(new Intent(context, GroupTopicActivity.class).putExtra("group", DataHelper.toJson(group)));
	}

	public static void startGroupDetailActivity(Context context, PGroup group) {
		// This putExtra overload carries the object, not its JSON, unlike startGroupActivity.
		context.startActivity(new Intent(context, GroupDetailActivity.class).putExtra("group", group));
	}

	public static void startGroupsByCategoryActivity(Context context, long clazzId, String name, boolean filter) {
		context.startActivity(new Intent(context, GroupsByCategoryActivity.class)
				.putExtra(GroupsByCategoryActivity.ClazzId, clazzId)
				.putExtra(GroupsByCategoryActivity.ClazzName, name)
				.putExtra(GroupsByCategoryActivity.Filter, filter));
	}

	/** The editor of a new topic, with the given text extras, for a result to the fragment. */
	public static void startEditorActivity(Fragment fragment, Map<String, String> extras, int requestCode) {
		// The protocol extra is put first, so an entry in extras with the same key replaces it,
		// because putExtra overwrites.
		Intent intent = new Intent(fragment.getActivity(), EditorActivity.class)
				.putExtra(EditorActivity.EXTRA_KEY_PROTOCOL, "/legc3/index/submitTopic");
		for (Map.Entry<String, String> extra : extras.entrySet()) {
			intent.putExtra(extra.getKey(), extra.getValue());
		}
		// The result goes to the fragment's own onActivityResult with this requestCode.
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Only startImageViewer writes these two keys, and only the two getters below read them.
	 */
	private static final String IMAGE_URLS = "image_urls";
	private static final String IMAGE_INDEX = "image_index";

	/** The picture viewer, at the picture of this index. */
	public static void startImageViewer(Context context, int index, String[] urls) {
		context.startActivity(new Intent(context, ImageViewActivity.class).putExtra(IMAGE_URLS, urls)
				.putExtra(IMAGE_INDEX, index));
	}

	public static String[] getArrayFromIntent(Intent intent) {
		// Null when the intent carries no URL array.
		return intent.getStringArrayExtra(IMAGE_URLS);
	}

	public static int getPageIndexFromIntent(Intent intent) {
		// Defaults to 0, so a viewer opened without an index starts at the first picture.
		return intent.getIntExtra(IMAGE_INDEX, 0);
	}

	public static void toastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void toastMessage(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static void toastMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Matches "[f", exactly three digits and "]"; group 1 is the 1-based face number.
	 */
	private static final Pattern FACE = Pattern.compile("\\[f(\\d{3})\\]");

	/** The code of the face at this index of R.array.faces, e.g. "[f001]" for index 0. */
	public static String faceCode(int index) {
		// The index is shifted to 1-based and zero-padded to three digits: index 9 gives "[f010]".
		// Index 999 gives "[f1000]", which FACE does not match.
		return String.format(Locale.US, "[f%03d]", index + 1);
	}

	/** Whether the text is exactly the code of a face. */
	public static boolean isFace(String text) {
		// matches() needs the whole text to be one code, so "a[f001]" is false.
		Matcher matcher = FACE.matcher(text);
		if (!matcher.matches()) {
			return false;
		}
		// Three digits cannot overflow parseInt. Numbers run from 1 up to four pages of
		// GridViewFaceAdapter.PAGE_FACES, so "[f000]" is false.
		int number = Integer.parseInt(matcher.group(1));
		return number >= 1 && number <= 4 * GridViewFaceAdapter.PAGE_FACES;
	}

	/** The text with each face code shown as its face. */
	public static SpannableStringBuilder parseFaceByText(Context context, String text) {
		// Null text yields an empty builder rather than failing.
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		// The typed array is held until recycle() below and must be recycled after the loop that
		// reads it.
		TypedArray faces = context.getResources().obtainTypedArray(R.array.faces);
		// The face edge is 18 dp plus 5 pixels: at density 2.0 that is 36 + 5 = 41 px square.
		int size = (int) (18 * context.getResources().getDisplayMetrics().density) + 5;
		// Setting spans leaves the characters unchanged, so the match offsets stay valid while the
		// builder is scanned.
		Matcher matcher = FACE.matcher(builder);
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1)) - 1;
			// A code beyond the array, such as "[f000]" (index -1), or an entry without a resource
			// id (0) stays as plain text.
			int drawable = index >= 0 && index < faces.length() ? faces.getResourceId(index, 0) : 0;
			if (drawable != 0) {
				Drawable face = context.getResources().getDrawable(drawable);
				// An ImageSpan draws with its drawable's bounds, so the size must be set before
				// the span is made.
				face.setBounds(0, 0, size, size);
				builder.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// Recycled only after every match has read its resource id.
		faces.recycle();
		return builder;
	}
}
