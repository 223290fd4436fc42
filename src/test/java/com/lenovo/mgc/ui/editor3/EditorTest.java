/*
 * Robolectric tests that drive the topic editor through whole user flows: posting a topic,
 * commenting, drafts, faces, mentions, pictures, drawing, album switching and attachments. Each
 * flow opens a screen as a signed-in user and takes the intent that screen started for a result.
 * It opens the target activity with that intent and hands the target's result code and intent back
 * with receiveResult, as the system would. The checks cover the UI, the backend's request counts
 * and its store. pickGroup, leave and draw wrap steps shared by several tests. MediaProvider
 * stands in for the media store, so picture tests must register it and set its static cursor
 * before a picker queries it.
 */
package com.lenovo.mgc.ui.editor3;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.widget.Button;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.topic.PComment;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.db.manager.AlbumDataManager;
import com.lenovo.mgc.db.manager.DraftListManager;
import com.lenovo.mgc.domain.User;
import com.lenovo.mgc.ui.atmsg.AtMsgActivity;
import com.lenovo.mgc.ui.detail.DetailActivity;
import com.lenovo.mgc.ui.detail.DetailFragment;
import com.lenovo.mgc.ui.drafts.DraftsActivity;
import com.lenovo.mgc.ui.image.AlbumFiltrateActivity;
import com.lenovo.mgc.ui.image.ImageEditorActivity;
import com.lenovo.mgc.ui.main.MainMenuActivity;
import com.lenovo.mgc.ui.main.MainTopicFragment;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppTest {

	/**
	 * Submitting must be refused until the post has both text and a group, and the finished
	 * editor's result must make the main feed show the new topic.
	 */
	@Test
	public void newTopicGoesToThePickedGroupAndTheFeedShowsIt() {
		MainMenuActivity main = mainScreen("alice");
		MainTopicFragment feed = feed(main);
		main.findViewById(R.id.editor_button).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		EditorActivity editor = open(EditorActivity.class, request);

		// The first submit has an empty box and the second has text but no group; the zero count
		// below shows that neither one reached the submit endpoint.
		editor.findViewById(R.id.submit).performClick();
		((TextView) editor.findViewById(R.id.inputbox)).setText("新话题");
		editor.findViewById(R.id.submit).performClick();
		assertEquals(0, backend.count("/legc3/index/submitTopic"));

		// Picker position 0 is expected to carry group id 336 back into the editor, which the
		// result intent is checked for after the submit.
		pickGroup(editor, 0);
		editor.findViewById(R.id.submit).performClick();
		// Submitting is asynchronous, so the test waits on isFinishing instead of checking right
		// after the click; the lambda yields null until the condition holds.
		await(() -> editor.isFinishing() ? true : null);
		assertEquals(301, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		assertTrue(result.getBooleanExtra("mainref", false));
		assertEquals(336L, result.getLongExtra("groupId", 0));

		// The feed only changes after the editor's result reaches the main activity, so the wait
		// polls for the new title at index 0 before the owner id is checked.
		shadowOf(main).receiveResult(request, 301, result);
		await(() -> "新话题".equals(((PTopic) feed.getItems().get(0)).getTitle()) ? true : null);
		assertEquals(1001L, ((PTopic) feed.getItems().get(0)).getOwner().getUserId());
	}

	@Test
	public void commentFromTheNewEditorReachesTheDetailAndTheServerAndBackCancels() {
		MainMenuActivity main = mainScreen("alice");
		// Clicking the root view inside the first feed row opens the detail screen for a result,
		// and its intent is opened directly.
		row(feed(main).getListView(), 0).findViewById(R.id.root).performClick();
		DetailActivity screen = open(DetailActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
		DetailFragment detail = (DetailFragment) screen.getSupportFragmentManager().findFragmentByTag("content");
		// The detail list must be loaded before the comment is added, because the check reads the
		// comment from the last position of the same list.
		await(() -> detail.getItems().isEmpty() ? null : true);

		screen.findViewById(R.id.commentTopic).performClick();
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(EditorActivity.class.getName(), request.getComponent().getClassName());
		EditorActivity cancelled = open(EditorActivity.class, request);
		// Pressing back on an editor with nothing typed must finish it with result code 401; no
		// dialog is answered here, unlike in leave().
		cancelled.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(401, shadowOf(cancelled).getResultCode());

		// The same request intent opens a fresh editor, so the comment is written without any
		// state left by the cancelled one.
		EditorActivity editor = open(EditorActivity.class, request);
		((TextView) editor.findViewById(R.id.inputbox)).setText("顶一下");
		editor.findViewById(R.id.submit).performClick();
		await(() -> editor.isFinishing() ? true : null);
		// The editor's own result code and intent are forwarded unchanged, and the detail fragment
		// is expected to append the comment at its end.
		shadowOf(screen).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		PComment comment = (PComment) detail.getItems().get(detail.getItems().size() - 1);
		assertEquals("顶一下", comment.getContent());
		// The store's comment count for topic 5003 must be 13 once the post has reached the
		// server.
		assertEquals(13, backend.store().comments("/legc3/index/getTopicDetail", 5003).size());
	}

	@Test
	public void draftsAreSavedOnLeavingReopenedSavedAgainSubmittedAndDeleted() {
		MainMenuActivity main = mainScreen("alice");
		main.findViewById(R.id.editor_button).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		EditorActivity editor = open(EditorActivity.class, request);
		((TextView) editor.findViewById(R.id.inputbox)).setText("草稿一");
		// Answering the positive button keeps the text as a draft and the negative one drops it,
		// so exactly one draft is stored afterwards.
		leave(editor, DialogInterface.BUTTON_POSITIVE);
		EditorActivity discarded = open(EditorActivity.class, request);
		((TextView) discarded.findViewById(R.id.inputbox)).setText("不要了");
		leave(discarded, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, DraftListManager.getInstance(app).getDraftsData("draft").size());

		// The drafts screen is built fresh, so its list reflects the drafts in storage at this
		// moment.
		ActivityController<DraftsActivity> box = buildDrafts();
		DraftsActivity drafts = box.get();
		ListView list = (ListView) drafts.findViewById(R.id.draft_list);
		assertEquals(1, list.getCount());
		// Clicking a draft row starts the editor for a result, and that editor must come up with
		// the saved text already in the box.
		list.performItemClick(row(list, 0), 0, 0);
		Intent reopen = shadowOf(drafts).getNextStartedActivityForResult().intent;
		EditorActivity again = open(EditorActivity.class, reopen);
		TextView input = (TextView) again.findViewById(R.id.inputbox);
		assertEquals("草稿一", input.getText().toString());
		input.setText("草稿一改");
		leave(again, DialogInterface.BUTTON_POSITIVE);
		// Handing result 802 back to the drafts screen refreshes row 0 in place with the edited
		// text.
		shadowOf(drafts).receiveResult(reopen, 802, shadowOf(again).getResultIntent());
		assertEquals("草稿一改", text(row(list, 0), android.R.id.text1));

		// The editor reopened with the same intent still holds the edited text, as the title of
		// the submitted topic later shows.
		EditorActivity submitting = open(EditorActivity.class, reopen);
		pickGroup(submitting, 1);
		submitting.findViewById(R.id.submit).performClick();
		await(() -> submitting.isFinishing() ? true : null);
		// When a submitted draft's result comes back, the drafts screen must finish with 801 and
		// the draft must be gone from storage.
		shadowOf(drafts).receiveResult(reopen, 802, shadowOf(submitting).getResultIntent());
		assertEquals(801, shadowOf(drafts).getResultCode());
		assertTrue(DraftListManager.getInstance(app).getDraftsData("draft").isEmpty());
		assertEquals("草稿一改", backend.store().topics.get(backend.store().topics.size() - 1).title);

		// Three new drafts are saved through the plain editor request so that the delete menu
		// actions below have several rows to act on.
		for (String text : new String[] { "甲", "乙", "丙" }) {
			EditorActivity writer = open(EditorActivity.class, request);
			((TextView) writer.findViewById(R.id.inputbox)).setText(text);
			leave(writer, DialogInterface.BUTTON_POSITIVE);
		}
		DraftsActivity three = buildDrafts().get();
		list = (ListView) three.findViewById(R.id.draft_list);
		View second = row(list, 1);
		// No real context menu is opened, so the menu item is overridden to supply the menu info
		// that onContextItemSelected needs. Item 1 deletes only the row at position 1, leaving two
		// drafts.
		three.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(second, 1, 1);
			}
		});
		assertEquals(2, DraftListManager.getInstance(app).getDraftsData("draft").size());
		// Item 2 needs no row info: it clears every draft and brings up the empty tip.
		three.onContextItemSelected(new RoboMenuItem(2));
		assertTrue(DraftListManager.getInstance(app).getDraftsData("draft").isEmpty());
		assertEquals(View.VISIBLE, three.findViewById(R.id.draft_empty_tip).getVisibility());
	}

	@Test
	public void facesGoInAsImagesTheLastCellDeletesAndMentionsPutInTheNickname() {
		MainMenuActivity main = mainScreen("alice");
		main.findViewById(R.id.editor_button).performClick();
		EditorActivity editor = open(EditorActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
		EditText input = (EditText) editor.findViewById(R.id.inputbox);
		// The face button builds the pager, and await hands back the grid once its first page
		// exists.
		editor.findViewById(R.id.btn_faces).performClick();
		ViewPager pages = (ViewPager) editor.findViewById(R.id.faceViewPager);
		GridView faces = await(() -> (GridView) pages.findViewById(R.id.editor_faces));
		// Without an explicit measure and layout the grid has no child views, so getChildAt would
		// return null. A height of 4000 leaves room to lay out cell 29 as well.
		faces.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		faces.layout(0, 0, 480, 4000);
		// The first cell inserts the six-character code shown, covered by one ImageSpan so that it
		// displays as a picture.
		faces.performItemClick(faces.getChildAt(0), 0, faces.getItemIdAtPosition(0));
		assertEquals("[f001]", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, 6, ImageSpan.class).length);
		// Cell 29 acts as delete and removes the whole face code at once, not one character, which
		// leaves the box empty.
		faces.performItemClick(faces.getChildAt(29), 29, faces.getItemIdAtPosition(29));
		assertEquals("", input.getText().toString());

		editor.findViewById(R.id.btn_at_follow).performClick();
		Intent at = shadowOf(editor).getNextStartedActivityForResult().intent;
		AtMsgActivity friends = open(AtMsgActivity.class, at);
		ListView list = (ListView) friends.findViewById(R.id.list);
		await(() -> list.getCount() > 1 ? true : null);
		// Position 0 is not a user row and must leave the screen open; the search for Bob starts
		// at 1 for the same reason.
		list.performItemClick(null, 0, 0);
		assertFalse(friends.isFinishing());
		int bob = -1;
		for (int i = 1; i < list.getCount(); i++) {
			if ("Bob".equals(((User) list.getItemAtPosition(i)).getNick())) {
				bob = i;
			}
		}
		list.performItemClick(row(list, bob - 1), bob, 0);
		// Result 201 makes the editor insert the nickname with a leading at sign and a trailing
		// space.
		shadowOf(editor).receiveResult(at, 201, shadowOf(friends).getResultIntent());
		assertEquals("@Bob ", input.getText().toString());

		// Opened with a group id extra, the same activity shows a different list: two rows, with
		// Bob at position 1.
		AtMsgActivity admins = open(AtMsgActivity.class, new Intent(app, AtMsgActivity.class)
				.putExtra(ConstantUtils.GROUP_ID_KEY, 336L));
		ListView adminList = (ListView) admins.findViewById(R.id.list);
		await(() -> adminList.getCount() == 2 ? true : null);
		assertEquals("Bob", ((User) adminList.getItemAtPosition(1)).getNick());
	}

	@Test
	public void picturesArePickedUpToFourAndPostedWithTheTopic() throws Exception {
		// Five copies of one stub PNG are placed under the app's files directory, and a cursor row
		// is added for each with _ID 1 to 5, its MIME type, absolute path and byte length.
		File folder = new File(app.getFilesDir(), "DCIM");
		folder.mkdirs();
		MatrixCursor images = new MatrixCursor(new String[] { Media._ID, Media.MIME_TYPE, Media.DATA, Media.SIZE });
		for (int i = 0; i < 5; i++) {
			File image = new File(folder, "photo" + i + ".png");
			Files.copy(Paths.get("stubs/backend/images/alice.png"), image.toPath());
			images.addRow(new Object[] { i + 1, "image/png", image.getAbsolutePath(), image.length() });
		}
		// Registering under the MediaStore authority routes the picker's media queries to
		// MediaProvider. query reads the static cursor at call time, so setting it after
		// registration works as long as both happen before the picker opens.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MediaProvider.cursor = images;

		MainMenuActivity main = mainScreen("alice");
		main.findViewById(R.id.editor_button).performClick();
		EditorActivity editor = open(EditorActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
		editor.findViewById(R.id.btn_pic).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		SelectImageActivity picker = open(SelectImageActivity.class, pick);
		GridView grid = (GridView) picker.findViewById(R.id.grid);
		await(() -> grid.getCount() == 5 ? true : null);
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 4000);
		// All five cells are tapped, but the label must read 4 of 4, so the fifth tap cannot add a
		// picture.
		for (int i = 0; i < 5; i++) {
			grid.getChildAt(i).findViewById(R.id.unselectedArea).performClick();
		}
		Button confirm = (Button) picker.findViewById(R.id.confirmPicsButton);
		assertEquals("确认(4/4)", confirm.getText().toString());
		confirm.performClick();
		// Result 203 puts four thumbnails into the editor. Deleting the fourth leaves three, and
		// exactly three must be posted, with the first found among the uploaded images.
		shadowOf(editor).receiveResult(pick, 203, shadowOf(picker).getResultIntent());
		ViewGroup shown = (ViewGroup) editor.findViewById(R.id.image_layout);
		assertEquals(4, shown.getChildCount());
		shown.getChildAt(3).findViewById(R.id.delete).performClick();
		assertEquals(3, shown.getChildCount());

		((TextView) editor.findViewById(R.id.inputbox)).setText("有图");
		pickGroup(editor, 0);
		editor.findViewById(R.id.submit).performClick();
		await(() -> editor.isFinishing() ? true : null);
		Store.Topic topic = backend.store().topics.get(backend.store().topics.size() - 1);
		assertEquals(3, topic.images.size());
		assertTrue(backend.store().images.containsKey(topic.images.get(0)));
	}

	@Test
	public void aDrawnCopyComesBackToThePickerAndLeavingADrawingAsks() throws Exception {
		File image = new File(app.getFilesDir(), "drawn.png");
		Files.copy(Paths.get("stubs/backend/images/alice.png"), image.toPath());
		MatrixCursor images = new MatrixCursor(new String[] { Media._ID, Media.MIME_TYPE, Media.DATA, Media.SIZE });
		images.addRow(new Object[] { 1, "image/png", image.getAbsolutePath(), image.length() });
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MediaProvider.cursor = images;
		mainScreen("alice");
		// The picker is opened directly, without the editor, with empty ArrayLists for the
		// selected and compressed extras and a category key.
		Intent pick = new Intent(app, SelectImageActivity.class).putExtra("IMAGE_SELECT_KEY", new ArrayList<String>())
				.putExtra("Picture_For_Compressed", new ArrayList<String>()).putExtra("ALBUM_CATEGORY_KEY", "DEFALUT_ALBUM");
		SelectImageActivity picker = open(SelectImageActivity.class, pick);
		GridView grid = (GridView) picker.findViewById(R.id.grid);
		await(() -> grid.getCount() == 1 ? true : null);
		// A plain item click, unlike tapping a cell's unselected area, opens the image editor for
		// a result.
		grid.performItemClick(null, 0, 0);
		Intent edit = shadowOf(picker).getNextStartedActivityForResult().intent;

		ImageEditorActivity left = open(ImageEditorActivity.class, edit);
		draw(left);
		// Going back after a stroke brings up a dialog, and answering it negatively still finishes
		// the editor with 204.
		left.findViewById(R.id.back).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> left.isFinishing() ? true : null);
		assertEquals(204, shadowOf(left).getResultCode());

		ImageEditorActivity drawer = open(ImageEditorActivity.class, edit);
		draw(drawer);
		drawer.findViewById(R.id.confirmPicsButton).performClick();
		await(() -> drawer.isFinishing() ? true : null);
		// A confirmed drawing is forwarded to the picker as 204, and the picker then finishes with
		// 203 and a one-path selection.
		shadowOf(picker).receiveResult(edit, 204, shadowOf(drawer).getResultIntent());
		assertEquals(203, shadowOf(picker).getResultCode());
		List<String> chosen = (List<String>) shadowOf(picker).getResultIntent().getSerializableExtra("IMAGE_SELECT_KEY");
		assertEquals(1, chosen.size());
		// The chosen path must differ from the source file and point at a non-empty file, so the
		// drawing is written to a new copy.
		assertFalse(chosen.get(0).equals(image.getAbsolutePath()));
		assertTrue(new File(chosen.get(0)).length() > 0);
	}

	@Test
	public void theAlbumChooserSwitchesThePickerToOneFolder() throws Exception {
		MatrixCursor images = new MatrixCursor(new String[] { Media._ID, Media.MIME_TYPE, Media.DATA, Media.SIZE });
		// Two images go into one folder and one into another, and each _ID is the cursor's row
		// count plus one, giving 1 to 3.
		for (String name : new String[] { "Camera/a.png", "Camera/b.png", "Screens/c.png" }) {
			File image = new File(app.getFilesDir(), name);
			image.getParentFile().mkdirs();
			Files.copy(Paths.get("stubs/backend/images/alice.png"), image.toPath());
			images.addRow(new Object[] { images.getCount() + 1, "image/png", image.getAbsolutePath(), image.length() });
		}
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MediaProvider.cursor = images;
		mainScreen("alice");
		SelectImageActivity picker = open(SelectImageActivity.class, new Intent(app, SelectImageActivity.class)
				.putExtra("IMAGE_SELECT_KEY", new ArrayList<String>())
				.putExtra("Picture_For_Compressed", new ArrayList<String>()).putExtra("ALBUM_CATEGORY_KEY", "DEFALUT_ALBUM"));
		GridView grid = (GridView) picker.findViewById(R.id.grid);
		// The wait needs both a full grid and non-null album data, because the album chooser
		// opened next lists folders from that data.
		await(() -> grid.getCount() == 3 ? AlbumDataManager.getInstance(app).getAlbumData("album") : null);
		picker.findViewById(R.id.picsCategoryArea).performClick();
		Intent choose = shadowOf(picker).getNextStartedActivityForResult().intent;
		AlbumFiltrateActivity albums = open(AlbumFiltrateActivity.class, choose);
		ListView list = (ListView) albums.findViewById(R.id.list);
		await(() -> list.getCount() == 3 ? true : null);
		int screens = -1;
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by their album_name text, not by position.
			if (text(row(list, i), R.id.album_name).equals("Screens")) {
				screens = i;
			}
		}
		list.performItemClick(row(list, screens), screens, 0);
		// Result 206 narrows the grid to the one image in the chosen folder and sets the category
		// label to its name.
		shadowOf(picker).receiveResult(choose, 206, shadowOf(albums).getResultIntent());
		await(() -> grid.getCount() == 1 ? true : null);
		assertEquals("Screens", text(picker.getWindow().getDecorView(), R.id.picsCategory));
	}

	@Test
	public void aChosenFileIsAttachedInTheEditor() throws Exception {
		// The file is written at the root of external storage, where the chooser finds it by name
		// among its rows.
		File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		Files.write(notes.toPath(), "日志".getBytes("UTF-8"));
		MainMenuActivity main = mainScreen("alice");
		main.findViewById(R.id.editor_button).performClick();
		EditorActivity editor = open(EditorActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
		editor.findViewById(R.id.btn_att).performClick();
		Intent choose = shadowOf(editor).getNextStartedActivityForResult().intent;
		SelectAttActivity files = open(SelectAttActivity.class, choose);
		ListView list = (ListView) files.findViewById(R.id.list);
		int found = -1;
		for (int i = 0; i < list.getCount(); i++) {
			View entry = row(list, i);
			// Rows without a filename view are skipped before their text is read.
			if (entry.findViewById(R.id.filename) != null && text(entry, R.id.filename).equals("notes.txt")) {
				found = i;
			}
		}
		list.performItemClick(row(list, found), found, 0);
		// Choosing a file finishes the chooser at once with 205, with no confirm step.
		assertEquals(205, shadowOf(files).getResultCode());
		shadowOf(editor).receiveResult(choose, 205, shadowOf(files).getResultIntent());
		ViewGroup attached = (ViewGroup) editor.findViewById(R.id.att_layout);
		assertEquals(1, attached.getChildCount());
		assertEquals("notes.txt", text(attached.getChildAt(0), R.id.filename));
	}

	/**
	 * Sends one stroke to the drawing view: down at 10,10, then move and up at 30,30, all sharing
	 * the same down time with event times 10 ms apart and meta state 0.
	 */
	private static void draw(ImageEditorActivity editor) {
		View canvas = editor.findViewById(R.id.editableImageView);
		long now = android.os.SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 30, 30, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 30, 30, 0));
	}

	/** The device's media store, holding the pictures a run put there. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static so a test can set it without holding the provider instance Robolectric creates.
		 * Every query returns this same object whatever the uri, projection, selection or order.
		 */
		static Cursor cursor;

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Returns the preset cursor unfiltered, so any selection the picker passes, such as one
		 * folder, has no effect on the rows it sees.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private ActivityController<DraftsActivity> buildDrafts() {
		// setup() takes the activity through create, start and resume, so its list is already
		// filled from storage when the test reads it.
		return org.robolectric.Robolectric.buildActivity(DraftsActivity.class, new Intent(app, DraftsActivity.class)).setup();
	}

	/** Picks a group of the user's in the product picker, as the editor's product button opens it. */
	private void pickGroup(EditorActivity editor, int position) {
		editor.findViewById(R.id.btn_product).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		SelectProductActivity picker = open(SelectProductActivity.class, pick);
		GridView grid = (GridView) picker.findViewById(R.id.grid);
		// Waiting for more items than the requested position keeps getChildAt from returning null
		// before the groups arrive.
		await(() -> grid.getCount() > position ? true : null);
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 4000);
		// One tap on a cell's root is expected to finish the picker with 202 straight away, and
		// that result is then delivered to the editor.
		grid.getChildAt(position).findViewById(R.id.root).performClick();
		assertEquals(202, shadowOf(picker).getResultCode());
		shadowOf(editor).receiveResult(pick, 202, shadowOf(picker).getResultIntent());
	}

	/** Leaves the editor by the back key and answers its question. */
	private static void leave(EditorActivity editor, int button) {
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Saving or discarding the draft happens before the editor finishes, so callers can check
		// storage as soon as this returns.
		await(() -> editor.isFinishing() ? true : null);
		assertFalse(dialog.isShowing() && !editor.isFinishing());
	}
}
