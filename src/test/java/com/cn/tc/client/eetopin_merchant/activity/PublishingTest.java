/*
 * Drives the three editors of the publish tab (notice, single-photo topic, and dynamic with photos
 * and goods) through PublishFragmentTest's helper. Posts go to the server that AppDriver.server()
 * starts for the class, and each test checks the new first item of the published list. Photos are
 * put into the media store with Photos.add before an editor opens, then picked in the album grid;
 * each editor's limits are checked through its toasts. openEditor sets the list field, which is
 * read after the editor closes, so every test calls openEditor first.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.entity.DynamicListItem;
import com.cn.tc.client.eetopin_merchant.entity.GoodsItem;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.cn.tc.client.eetopin_merchant.fragment.PublishFragmentTest;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class PublishingTest {
	private final AppDriver app = new AppDriver();
	/**
	 * The tab's published list, kept so its first item can be read after the editor closes.
	 */
	private ListView list;

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Before
	public void photosAllowed() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	private void openEditor(String tab) {
		// Opens the publish tab, selects the editor's tab button, then opens the editor.
		list = PublishFragmentTest.openPublishTab(app);
		app.click(tab);
		app.click("editBtn");
	}

	/** In the album screen (opened on the last used album): taps the photos at these places, then 完成. */
	private void pick(int... places) {
		GridView grid = (GridView) app.view("photos_select_gridview");
		for (int place : places) {
			// Clicks with a null view, using the place as both position and id.
			grid.performItemClick(null, place, place);
		}
		app.settle();
		app.click("tv_photos_select_ok");
		app.back();
		app.back();
	}

	private String toast(int id) {
		return app.current.getString(id);
	}

	@Test
	public void noticeWithoutTitleIsRefusedThenPostedAndListed() {
		openEditor("tabLeftBtn");
		// Saved so the refused post can be shown to send nothing.
		int sent = AppDriver.requests;
		app.type("contentEditText", "本周六晚上延长营业到十点。");
		app.click("publishTextView");
		// Content alone is refused: the title is required too.
		assertEquals(toast(R.string.title_content_not_null), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, AppDriver.requests);
		app.type("titleEditText", "周六延长营业");
		app.click("publishTextView");
		assertEquals(toast(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		app.back();
		// The new notice is the list's first item.
		Topic top = (Topic) list.getAdapter().getItem(0);
		assertEquals("周六延长营业", top.getTitle());
		assertEquals("本周六晚上延长营业到十点。", top.getContent());
	}

	@Test
	public void topicTakesExactlyOnePhotoUploadedBeforeThePostThenViewedLargeAndSaved() throws Exception {
		Photos.add("Camera", 3);
		openEditor("tabRightBtn");
		app.type("titleEditText", "新品试吃");
		app.type("contentEditText", "欢迎到店品尝");
		app.click("publishTextView");
		// Posting with no photo is refused first.
		assertEquals(toast(R.string.please_select_one_photo), ShadowToast.getTextOfLatestToast());
		app.click("release_trends_btn_album");
		GridView grid = (GridView) app.view("photos_select_gridview");
		// The second tap is not added: the counter stays at one, the topic's photo limit.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		assertEquals("完成(1)", ((TextView) app.view("tv_photos_select_ok")).getText().toString());
		// Called with no places, pick only confirms the photo already chosen.
		pick();
		app.click("release_trends_btn_camera");
		// Once a photo is chosen, the camera is refused too.
		assertEquals(toast(R.string.upload_only_one), ShadowToast.getTextOfLatestToast());
		app.click("publishTextView");
		assertEquals(toast(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		app.back();

		Topic top = (Topic) list.getAdapter().getItem(0);
		assertEquals("新品试吃", top.getTitle());
		String photo = top.getImages();
		// The photo was uploaded under the server's files path before the post, so the topic
		// carries its URL. Fetching that URL must return more than 100 bytes.
		assertTrue(photo, photo.startsWith(AppConstants.apiBaseUrl + "files/"));
		try (InputStream in = new URL(photo).openStream()) {
			assertTrue(in.readAllBytes().length > 100);
		}
		PublishFragmentTest.row(app, list, 0, R.id.content_img).performClick();
		app.settle();
		assertTrue(app.current instanceof ImgSwitchActivity);
		// Settles up to fifty times for the image loader to cache the bitmap before the save is
		// tapped.
		for (int i = 0; i < 50 && ImageLoaderHelper.getInstance().getCachedBitmap(photo) == null; i++) {
			app.settle();
		}
		app.click("save_view");
		// The saved file takes its name from the last path segment of the URL.
		File saved = new File(AppConstants.saveDir, photo.substring(photo.lastIndexOf('/') + 1));
		assertEquals("保存图片成功(" + AppConstants.saveDir + "/" + saved.getName() + ")", ShadowToast.getTextOfLatestToast());
		// Polls up to 50 × 20 ms for the saved file to have content.
		for (int i = 0; i < 50 && saved.length() == 0; i++) {
			Thread.sleep(20);
		}
		assertTrue(saved.length() > 0);
	}

	@Test
	public void dynamicWithEmojiNinePhotosAndGoodsUploadsEachPhotoThenReleases() throws Exception {
		// Ten photos, to show that only nine can be chosen.
		Photos.add("Camera", 10);
		openEditor("tabDynamicBtn");
		app.type("release_dynamic_edittext_content", "新到五常大米");
		app.click("release_dynamic_layout_face");
		((GridView) app.view("release_dynamic_gridview_face")).performItemClick(null, 0, 0);
		String text = ((TextView) app.view("release_dynamic_edittext_content")).getText().toString();
		assertTrue(text, text.matches("\\[.+\\]新到五常大米"));
		app.click("release_dynamic_layout_album");
		GridView grid = (GridView) app.view("photos_select_gridview");
		for (int i = 0; i < 10; i++) {
			grid.performItemClick(null, i, i);
		}
		// The counter stops at nine though all ten were tapped.
		assertEquals("完成(9)", ((TextView) app.view("tv_photos_select_ok")).getText().toString());
		pick();
		app.click("release_dynamic_layout_camera");
		assertEquals(toast(R.string.limit_nine_pictures), ShadowToast.getTextOfLatestToast());

		// Publishing the dynamic opens the goods list, where a product is bound.
		app.click("publishTxt");
		assertTrue(app.current instanceof BindGoodsListActivity);
		ListView goodsList = (ListView) app.view("goods_listview");
		// The item at the first visible position, which is the child 0 tapped next.
		GoodsItem goods = (GoodsItem) goodsList.getAdapter().getItem(goodsList.getFirstVisiblePosition());
		goodsList.getChildAt(0).performClick();
		app.back();
		assertTrue(app.current.isFinishing());
		app.back();
		DynamicListItem top = (DynamicListItem) list.getAdapter().getItem(0);
		assertEquals(text, top.getContent());
		assertEquals(goods.getGoods_url(), top.getGoods_url());
		// pics is comma-joined. All nine entries must be uploaded URLs.
		String[] pics = top.getPics().split(",");
		assertEquals(9, pics.length);
		for (String pic : pics) {
			assertTrue(pic, pic.startsWith(AppConstants.apiBaseUrl + "files/"));
		}
	}

	@Test
	public void photosArePreviewedAndOneRemovedBeforeRelease() throws Exception {
		String[] paths = Photos.add("Camera", 3);
		openEditor("tabDynamicBtn");
		app.click("release_dynamic_layout_album");
		GridView grid = (GridView) app.view("photos_select_gridview");
		// Place 2 is tapped before place 1. The preview's save toast names paths[0].
		grid.performItemClick(null, 2, 2);
		grid.performItemClick(null, 1, 1);
		app.click("tv_photos_select_preview");
		assertTrue(app.current instanceof ImgSwitchActivity);
		app.click("save_view");
		assertEquals("图片已保存(" + paths[0] + ")", ShadowToast.getTextOfLatestToast());
		app.current.finish();
		app.back();
		pick();
		GridView photos = (GridView) app.view("gridview_photos_selected");
		// Two photos plus the add button.
		assertEquals(3, photos.getAdapter().getCount());
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		app.settle();
		assertTrue(app.current instanceof PhotosBrowseActivity);
		app.click("photos_browes_btn_delete");
		app.click("photos_browes_btn_ok");
		app.back();
		// After one photo is deleted, one photo and the add button remain.
		assertEquals(2, photos.getAdapter().getCount());
	}

	@Test
	public void photosFromTwoAlbumsAreKeptAndStayWithinNine() throws Exception {
		Photos.add("Camera", 6);
		Photos.add("Screenshots", 6);
		openEditor("tabDynamicBtn");
		app.click("release_dynamic_layout_album");
		// The album screen opens on Camera.
		assertEquals("Camera", ((TextView) app.view("tv_title")).getText().toString());
		GridView grid = (GridView) app.view("photos_select_gridview");
		for (int i = 0; i < 4; i++) {
			grid.performItemClick(null, i, i);
		}
		app.click("tv_album");
		app.back();
		ListView albums = (ListView) app.view("album_select_listview");
		// Switches to the second album, Screenshots. The four Camera picks are kept.
		albums.performItemClick(albums.getChildAt(1), 1, 1);
		app.settle();
		assertEquals("Screenshots", ((TextView) app.view("tv_title")).getText().toString());
		pick(0);
		GridView photos = (GridView) app.view("gridview_photos_selected");
		// the five photos and the add button
		assertEquals(6, photos.getAdapter().getCount());
		app.click("release_dynamic_layout_album");
		// Five more on top of the five held. The grid count is nine, and the camera is refused.
		pick(1, 2, 3, 4, 5);
		assertEquals(9, photos.getAdapter().getCount());
		app.click("release_dynamic_layout_camera");
		assertEquals(toast(R.string.limit_nine_pictures), ShadowToast.getTextOfLatestToast());
	}
}
