package com.lenovo.mgc.ui.main;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.mgc.AppTest;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovonc.mgc.R;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuActivityTest extends AppTest {

	@Test
	public void feedShowsTheGroupsTopicsUnderItsAnnouncement() {
		MainMenuActivity main = mainScreen("alice");
		await(() -> backend.count("/k9/group/getTopicWithScore") > 0 ? true : null);
		MainTopicFragment feed = feed(main);
		assertEquals(3, feed.getItems().size());
		assertEquals(5003L, ((PTopic) feed.getItems().get(0)).getId());
		assertEquals("欢迎来到神机工场", ((TextView) main.findViewById(R.id.announcement_title)).getText().toString());
	}

	private MainMenuActivity mainScreen(String name) {
		Store.User user = backend.store().user(name);
		TLoginInfo info = new TLoginInfo();
		info.setUserId(user.id);
		info.setUsername(user.username);
		info.setPassword(user.password);
		info.setNickname(user.nickname);
		info.setAvatarFilename(user.avatar);
		info.setLevel(user.level);
		info.setSessionId(backend.store().newSession(user));
		info.setStatus(1);
		new LoginManager(app).updateLoginInfo(info);
		return open(MainMenuActivity.class, splash());
	}

	private static MainTopicFragment feed(final MainMenuActivity main) {
		return await(() -> {
			MainTopicFragment feed = (MainTopicFragment) main.getSupportFragmentManager().findFragmentByTag("content")
					.getFragmentManager().findFragmentByTag("mainFactoryFragment");
			return feed != null && feed.getListAdapter() != null && !feed.getItems().isEmpty() ? feed : null;
		});
	}
}
