/*
 * Displays the page named by the launching intent's url extra in a WebView, with a close button
 * that finishes the screen, a share button that opens SinaShareActivity, and a banner ad at the
 * bottom. onCreate reads all three extras into fields before wiring the listeners, so the share
 * listener later uses those stored values. A missing title or summary stays null, and string
 * concatenation then puts the word null into the share text.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.zenmenix.caixinimage.Constants;
import com.zenmenix.caixinimage.R;

/**
 * Shows one related article ("url") in a WebView; share sends "【title】summary" and the url to
 * the Weibo share screen as a text news (type 3).
 */
public class ExtendWebviewActivity extends Activity {
	private ImageView image_logo;
	private Button btn_close;
	private Button btn_share;
	private WebView content_webview;
	private RelativeLayout bannerContainer;
	private String url;
	private String title;
	private String summary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.extend_webview);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		summary = intent.getStringExtra("summary");

		image_logo = (ImageView) findViewById(R.id.image_logo);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_share = (Button) findViewById(R.id.btn_share);
		content_webview = (WebView) findViewById(R.id.content_webview);
		bannerContainer = (RelativeLayout) findViewById(R.id.bannercontainer);

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(ExtendWebviewActivity.this, SinaShareActivity.class);
				share.putExtra("share_content", "【" + title + "】" + summary);
				share.putExtra("share_url", url);
				share.putExtra("type", 3);
				startActivity(share);
			}
		});

		content_webview.loadUrl(url);

		showBannerAD();
	}

	/**
	 * Builds a new banner view for this screen's ad slot and swaps it into the container.
	 * removeAllViews runs first so that repeated calls leave only one banner, and the ad is
	 * fetched only after its view has been attached.
	 */
	private void showBannerAD() {
		AdView bannerAD = new AdView(this, AdSize.BANNER, Constants.Guangdiantong_APPId,
				Constants.Guangdiantong_ExtendWebviewActivityBannerId);
		bannerContainer.removeAllViews();
		bannerContainer.addView(bannerAD);
		bannerAD.fetchAd(new AdRequest());
	}
}
