/*
 * Handles the Play Store install referrer broadcast. It decodes the referrer and derives a channel
 * and sub channel from its parameters. These are saved to preferences and passed to the ad and
 * test managers. A background task then posts device and channel details to an analysis endpoint,
 * guarded by the is_posted_channel flag and only when launch_number is above zero. The intent is
 * then forwarded to the conversion tracking InstallReceiver, and any exception along the way is
 * dropped.
 */
package com.sytenia.powerclean2020.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.sytenia.powerclean2020.ApplicationEx;
import com.google.ads.conversiontracking.InstallReceiver;
import com.mopub.test.manager.TestManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import unnamed.AdvertisingIdHelper;
import unnamed.StorageInfo;
import unnamed.DeviceInfo;
import unnamed.DisplayUtils;
import unnamed.BackgroundExecutor;
import unnamed.AdPriorityManager;

public class InstallRefererReceiver extends BroadcastReceiver {

	/**
	 * Builds a JSON report of the Android ID, stored channel data, the advertising ID and device
	 * details. It posts the report as form field data, with sig as an MD5 over the JSON wrapped in
	 * fixed text. The HTTP call blocks, and here it runs only from onReceive's background task.
	 */
	private void reportInstallInfo(final Context ctx) {
		JSONObject jObj = new JSONObject();

		final String oid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

		try {
			jObj.put("aid", oid);

			SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();

			String channel = StorageInfo.getChannel(ctx);

			jObj.put("ch", channel);
			jObj.put("sub_ch", sp.getString("sub_ch", ""));
			// The referrer comes from the same preference onReceive writes and is added only when
			// non-empty.
			String referral = sp.getString("referrer", "");

			if (!"".equals(referral)) {
				jObj.put("referrer", referral);
			}

			try {
				AdvertisingIdHelper.AdvertisingIdInfo idInfo = AdvertisingIdHelper.getAdvertisingIdInfo(ctx);

				// When the user limits ad tracking the advertising ID is sent empty; if reading it
				// throws, an empty ID and ad_tracking false are sent.
				boolean isLimitAdTrackingEnabled = idInfo.isLimitAdTrackingEnabled();

				jObj.put("gaid", isLimitAdTrackingEnabled ? "" : idInfo.getId());
				jObj.put("ad_tracking", !isLimitAdTrackingEnabled);
			} catch (Exception e) {
				jObj.put("gaid", "");
				jObj.put("ad_tracking", false);
			}

			jObj.put("type", "aid_sig_ch");
			jObj.put("client", 1);
			try {
				// A missing package info only leaves out ver; the report is still sent.
				jObj.put("ver", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			jObj.put("model", DeviceInfo.getDeviceModel());
			jObj.put("osver", DeviceInfo.getOSVersion());

			String url = "http://analysis.cleanerapp.example/api.php";

			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("data", jObj.toString()));

			// The signature hashes the same JSON text put in data, so jObj must not change between
			// the two.
			String sig = DisplayUtils.MD5Encode("<sig-salt-prefix>" + jObj.toString() + "<sig-salt-suffix>");
			params.add(new BasicNameValuePair("sig", sig));

			try {
				post.setEntity(new UrlEncodedFormEntity(params, org.apache.http.protocol.HTTP.UTF_8));
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse httpResp = client.execute(post);

					if (httpResp.getStatusLine().getStatusCode() == 200) {
						String content = EntityUtils.toString(httpResp.getEntity());

						content.equals("0");
					}
				} finally {
					// Runs whatever the outcome, releasing the client's connections.
					client.getConnectionManager().shutdown();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits on & and then on =, keeping only pieces with exactly two parts; "channel=fb&x&a=b=c"
	 * gives {channel=fb}, and a repeated key keeps its last value.
	 */
	private Map<String, String> parseReferrer(String referrer) {
		Map<String, String> referrers = new HashMap<String, String>();

		String params[] = referrer.split("&");

		for (String param : params) {
			String paramparts[] = param.split("=");

			if (paramparts.length == 2) {
				referrers.put(paramparts[0], paramparts[1]);
			}
		}

		return referrers;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {

				if (intent.hasExtra("referrer")) {
					// The extra arrives URL-encoded, so it is decoded before splitting; a referrer
					// with no recognised key keeps channel other_ads and an empty sub_ch.
					String refer = URLDecoder.decode(intent.getStringExtra("referrer"), "UTF-8");
					String channel = "other_ads";
					String sub_ch = "";

					Map<String, String> refList = parseReferrer(refer);

					// An explicit channel key wins first. Campaign keys come next and map to
					// lion_adw, with campaignid preferred over pcampaignid. The utm pair comes
					// last: google-play with organic gives gp_new, while
					// utm_source=fb&utm_medium=cpc gives facebook with sub_ch cpc.
					if (refList.containsKey("channel")) {
						channel = refList.get("channel");

						if (refList.containsKey("sub_ch")) {
							sub_ch = refList.get("sub_ch");
						}
					} else if (refList.containsKey("campaignid") || refList.containsKey("loc_physical_ms")
							|| refList.containsKey("network") || refList.containsKey("conv")
							|| refList.containsKey("pcampaignid")) {
						channel = "lion_adw";

						if (refList.containsKey("campaignid")) {
							sub_ch = refList.get("campaignid");
						} else if (refList.containsKey("pcampaignid")) {
							sub_ch = refList.get("pcampaignid");
						} else {
							sub_ch = "unknown";
						}
					} else if (refList.containsKey("utm_source") && refList.containsKey("utm_medium")) {
						if (refList.get("utm_source").equalsIgnoreCase("google-play") && refList.get("utm_medium").equalsIgnoreCase("organic")) {
							channel = "gp_new";
						} else {
							channel = "facebook";
							sub_ch = refList.get("utm_medium");
						}
					}

					// "spring sale" is stored as spring_sale.
					sub_ch = sub_ch.replaceAll(" ", "_");

					SharedPreferences.Editor ed = context.getSharedPreferences("com.sytenia.powerclean2020_preferences", Context.MODE_PRIVATE).edit();
					ed.putString("channel", channel);
					ed.putString("sub_ch", sub_ch);
					ed.putString("from", channel);
					ed.commit();

					AdPriorityManager.getInstance(context.getApplicationContext()).setChannel(channel);
					TestManager.getInstance(context.getApplicationContext()).updateChannel(channel, sub_ch);
					AdPriorityManager.getInstance(context.getApplicationContext()).setSubChannel(sub_ch);

					ApplicationEx.getInstance().getGlobalSettingPreference().edit().putString("referrer", refer).commit();

					// The flag is set before the report is sent, so the report is tried at most
					// once. If launch_number is still zero, the flag is set anyway and no later
					// broadcast sends the report.
					BackgroundExecutor.run(new Runnable() {
						@Override
						public void run() {
							if (!ApplicationEx.getInstance()
									.getGlobalSettingPreference()
									.getBoolean("is_posted_channel", false)) {

								ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("is_posted_channel", true).commit();

								if (ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0) > 0) {
									reportInstallInfo(context);
								}
							}
						}
					});

				}
			}

			// Reached for any action unless an earlier step throws.
			new InstallReceiver().onReceive(context, intent);

		} catch (final Exception e) {}
	}

}
