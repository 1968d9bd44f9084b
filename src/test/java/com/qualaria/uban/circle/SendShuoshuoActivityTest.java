/*
 * Covers writing a post in SendShuoshuoActivity, in text or image mode chosen by the send_type
 * extra: 0 for text, 1 for image. In the text test, the feed's menu dialog starts the activity.
 * The test builds it from that intent, sends, and hands RESULT_OK back to the feed so the feed
 * reloads. The image test feeds a picked content Uri through the shadow content resolver. It then
 * reads the stored post from the server and downloads the image from the URL the server returns.
 */
package com.qualaria.uban.circle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.ui.circle.FriendsCircleActivity;
import com.qualaria.uban.ui.circle.SendShuoshuoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import static com.qualaria.uban.circle.FriendsCircleActivityTest.count;
import static com.qualaria.uban.TestEnv.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C2: posting text or an image. */
@RunWith(RobolectricTestRunner.class)
public class SendShuoshuoActivityTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.pointAppAtServer();
	}

	@After
	public void tearDown() {
		// Only activities opened through openFeed are in the shared list. The SendShuoshuoActivity
		// instances built here are not registered.
		new FriendsCircleActivityTest().tearDown();
	}

	@Test
	public void textPostFromTheMenuLandsOnTopOfTheFeed() throws Exception {
		TestEnv.createUser("13970000101", "123456");
		// One existing post makes the feed open with 1 row, so the new post has to land above it.
		FriendsCircleActivityTest.post(FriendsCircleActivityTest.token("13970000101"), "old");
		TestEnv.loginAs("13970000101", "123456");
		FriendsCircleActivity feed = FriendsCircleActivityTest.openFeed(1);
		Shadows.shadowOf(feed).clickMenuItem(R.id.add_myspace);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_text).performClick();
		Intent intent = TestEnv.nextStarted(feed);
		assertEquals(0, intent.getIntExtra("send_type", -1));

		SendShuoshuoActivity send = Robolectric.buildActivity(SendShuoshuoActivity.class, intent).setup().get();
		send.findViewById(R.id.btn_send).performClick();
		// Empty content is refused before any request is sent.
		assertEquals("请输入内容", toast());
		((EditText) send.findViewById(R.id.edt_content)).setText("fresh words");
		send.findViewById(R.id.btn_send).performClick();
		TestEnv.waitUntil(send::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(send).getResultCode());

		// Robolectric does not deliver the result by itself. It is handed to the feed with the
		// same intent, which makes the feed reload to 2 rows.
		Shadows.shadowOf(feed).receiveResult(intent, Activity.RESULT_OK, null);
		ListView list = FriendsCircleActivityTest.list(feed);
		TestEnv.waitUntil(() -> count(list) == 2);
		assertTrue(TestEnv.screenText(FriendsCircleActivityTest.row(list, 0)).contains("fresh words"));
	}

	@Test
	public void imagePostUploadsTheImageFirst() throws Exception {
		String me = TestEnv.createUser("13970000111", "123456");
		TestEnv.loginAs("13970000111", "123456");
		SendShuoshuoActivity send = Robolectric.buildActivity(SendShuoshuoActivity.class,
				new Intent().putExtra("send_type", 1)).setup().get();
		send.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择图片", toast());

		send.findViewById(R.id.img_add).performClick();
		Intent pick = TestEnv.nextStarted(send);
		Uri uri = Uri.parse("content://media/external/images/1");
		byte[] image = { (byte) 0xff, (byte) 0xd8, 1, 2, 3 };
		// Lets the shadow content resolver open the picked Uri and return these bytes when the
		// activity reads the image.
		Shadows.shadowOf(send.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
		// Answers the picker with the Uri as data, as a gallery pick would.
		Shadows.shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		send.findViewById(R.id.btn_send).performClick();
		TestEnv.waitUntil(send::isFinishing);

		// Reads the user's own posts from the server and takes the first one.
		JSONObject msg = TestEnv.post("b/circle/msg/user", "access_token", MyApplication.getInstance().getToken(),
				"toUserId", me).getJSONArray("data").getJSONObject(0);
		String url = msg.getJSONObject("body").getJSONArray("images").getString(0);
		// The URL is the assertion message, so a failure shows what the server returned.
		assertTrue(url, url.contains("/files/"));
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			// The downloaded length must equal the 5 bytes given, so the whole image was uploaded
			// before the post was sent.
			assertEquals(image.length, in.readAllBytes().length);
		}
		FriendsCircleActivity feed = FriendsCircleActivityTest.openFeed(1);
		// Tapping the post's image opens a viewer whose image_uri is the server URL.
		FriendsCircleActivityTest.row(FriendsCircleActivityTest.list(feed), 0).findViewById(R.id.content_img).performClick();
		assertEquals(url, TestEnv.nextStarted(feed).getStringExtra("image_uri"));
	}
}
