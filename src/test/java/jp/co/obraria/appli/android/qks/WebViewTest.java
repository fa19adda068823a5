/*
 * Tests the web views the game opens with AppActivity.openWebview; each view is kept in the static
 * _webViewHashMap by its tag, beside WebViewController's static header button and fade views. The
 * open helper passes fixed sizes and offsets plus deviceW and returns the view for the tag. The
 * tests check placement, the request header, the bridge back to the game, link handling, reuse of
 * a view, and animated opening and removal.
 */
package jp.co.obraria.appli.android.qks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Base64;

/** The game's web views, opened and removed by tag. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	AppActivity activity;
	/**
	 * The width passed as the device width; one test raises it before opening to see the header
	 * button scale.
	 */
	int deviceW = 640;

	@Before
	public void start() {
		// These views are static and outlive a test, so they are cleared before each start.
		WebViewController.m_normalView = WebViewController.m_amebaView = null;
		WebViewController.m_buttonView = WebViewController.m_fadeView = null;
		activity = Run.start();
	}

	private WebView open(String url, long tag, boolean animated) {
		activity.openWebview(url, 600, 800, 20, 40, deviceW, 960, tag, animated);
		Run.idle();
		return AppActivity._webViewHashMap.get(tag).getWebView();
	}

	@Test
	public void openPlacesTheViewWithItsHeaderBridgeButtonAndFadeView() {
		WebView view = open("http://web.example/news/", 1L, false);
		ShadowWebView web = shadowOf(view);

		assertEquals("http://web.example/news/", web.getLastLoadedUrl());
		// X-CY-IDENTIFY is base64url of the uuid, two underscores and a 14-digit number.
		String identify = new String(Base64.getUrlDecoder().decode(web.getLastAdditionalHttpHeaders().get("X-CY-IDENTIFY")));
		assertTrue(identify, identify.matches(UtilityAndroid.getUUID() + "__\\d{14}"));
		assertTrue(web.getJavascriptInterface("android") instanceof WebViewController.JSBridge);
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
		// Worked example: the 40 spare pixels of width (640-600) split 20 and 20, and the 160
		// spare pixels of height (960-800) split 120 above and 40 below.
		assertArrayEquals(new int[] {20, 120, 20, 40}, new int[] {place.leftMargin, place.topMargin, place.rightMargin, place.bottomMargin});
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(View.VISIBLE, WebViewController.m_buttonView.getVisibility());
		assertEquals(View.VISIBLE, WebViewController.m_fadeView.getVisibility());

		WebViewController.m_buttonView.performClick();
		assertEquals(1, web.getReloadInvocations());

		activity.removeWebView(1L, false);
		Run.idle();
		assertNull(view.getParent());
		assertFalse(AppActivity._webViewHashMap.containsKey(1L));
		// After the first view is removed, the button reloads the new ameba view; the old view's
		// reload count stays 1.
		WebView ameba = open("http://ameba.example/page/", 202L, false);
		WebViewController.m_buttonView.performClick();
		assertEquals(1, shadowOf(ameba).getReloadInvocations());
		assertEquals(1, web.getReloadInvocations());
		activity.removeWebView(202L, false);

		// Tag 2 gets back the same WebView object, which is navigated with a javascript: location
		// change instead of a fresh load.
		assertSame(view, open("http://web.example/event/", 2L, false));
		assertEquals("javascript:location.href = 'http://web.example/event/';", web.getLastLoadedUrl());
	}

	@Test
	public void animatedOpenAndRemoveShowAndHideTheView() {
		// With a device width of 1000 the header button's parent is 100 pixels wide.
		deviceW = 1000;
		WebView view = open("http://ameba.example/page/", 3L, true);
		assertSame(view, WebViewController.m_amebaView);
		assertEquals(100, ((View) WebViewController.m_buttonView.getParent()).getLayoutParams().width);
		Run.idle();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, view.getVisibility());

		activity.removeWebView(3L, true);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.GONE, view.getVisibility());
		assertNull(view.getParent());
	}

	@Test
	public void linksErrorsAndTheJavaScriptBridgeReachTheGame() {
		WebView view = open("http://web.example/news/", 1L, false);
		WebViewClient client = shadowOf(view).getWebViewClient();
		WebViewController.JSBridge bridge = (WebViewController.JSBridge) shadowOf(view).getJavascriptInterface("android");

		assertTrue(client.shouldOverrideUrlLoading(view, "application://game?func=close"));
		assertFalse(client.shouldOverrideUrlLoading(view, "application://game?other=1"));
		assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=jp.example.quiz"));
		assertEquals("market://details?id=jp.example.quiz", shadowOf(activity).getNextStartedActivity().getDataString());
		client.onReceivedError(view, -2, "host lookup", "http://web.example/x");
		bridge.playBGMById(3);
		bridge.playSEById(4);
		bridge.startLoadURL("application://game?func=next");
		assertEquals("[shouldStartLoadURL(application://game?func=close), didFailLoadWithError(-2, host lookup, http://web.example/x), "
				+ "playBgm(3), playEffect(4), shouldStartLoadURL(application://game?func=next)]", Run.logs("Game").toString());

		// A finished page asks for the stored uuid through the bridge and hides the fade view.
		client.onPageFinished(view, "http://web.example/news/");
		Run.idle();
		assertEquals("javascript:android.getItem(window.localStorage.getItem('uuid'));", shadowOf(view).getLastLoadedUrl());
		assertEquals(View.GONE, WebViewController.m_fadeView.getVisibility());

		// getItem(null) writes a hex uuid, a 16-character iv and the platform "gl" into
		// localStorage, then reloads once; a stored value reports didFinishLoad instead.
		bridge.getItem(null);
		Run.idle();
		assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().matches(
				"javascript:window.localStorage.setItem\\('uuid', '[0-9a-f]+'\\);javascript:window.localStorage.setItem\\('iv', '[A-Za-z0-9]{16}'\\);.*'platform', 'gl'\\);"));
		assertEquals(1, shadowOf(view).getReloadInvocations());
		bridge.getItem("stored");
		assertTrue(Run.logs("Game").contains("didFinishLoad()"));
	}

	@Test
	public void hideFadeViewHidesIt() {
		WebView view = open("http://ameba.example/page/", 3L, false);
		// For the ameba view a finished page leaves the fade view up; only the bridge's
		// hideFadeView hides it.
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://ameba.example/page/");
		Run.idle();
		assertEquals(View.VISIBLE, WebViewController.m_fadeView.getVisibility());

		((WebViewController.JSBridge) shadowOf(view).getJavascriptInterface("android")).hideFadeView();
		Run.idle();
		assertEquals(View.GONE, WebViewController.m_fadeView.getVisibility());
	}
}
