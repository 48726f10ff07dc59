/*
 * Launches MainActivity under Robolectric and calls its channels the way Dart does. It covers
 * invite links, saving images, keeping the screen on, opening outside links, choosing a custom
 * tabs provider and the screen guard. The static helpers launch, call and ok are shared with other
 * test classes. A success reply is a one-element list, and an error is a three-element list of
 * code, message and details.
 */
package com.mivevel.flutterapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  static final String INVITE = MainActivity.INVITE_LINKS_CHANNEL;
  static final String PLATFORM = MainActivity.PLATFORM_CHANNEL;
  static final String GUARD = MainActivity.SCREEN_GUARD_CHANNEL;

  public static ActivityController<MainActivity> launch(String link) {
    // A null link launches as a plain main intent; otherwise the link arrives as VIEW data, as a
    // tapped link would.
    Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    // setup takes the activity through create, start and resume, so its channels are registered
    // before a test calls them.
    return Robolectric.buildActivity(MainActivity.class, intent).setup();
  }

  /** Calls the channel as Dart does; answers the reply envelope, or "no reply" while none came. */
  public static Object call(MainActivity activity, String channel, String method, Object arguments) {
    // The array lets the reply callback store a result. If the handler answers later, the
    // placeholder stays.
    Object[] reply = {"no reply"};
    activity.getFlutterEngine().getDartExecutor().handleMessageFromDart(channel, new MethodCall(method, arguments), r -> reply[0] = r);
    return reply[0];
  }

  public static List<Object> ok(Object value) {
    return Collections.singletonList(value);
  }

  static List<String> callsToDart(MainActivity activity) {
    List<String> calls = new ArrayList<>();
    for (Map.Entry<String, Object> sent : activity.getFlutterEngine().getDartExecutor().sentToDart) {
      // Each message sent to Dart is taken to be a MethodCall, so this helper suits tests that
      // send no event maps.
      MethodCall call = (MethodCall) sent.getValue();
      calls.add(sent.getKey() + " " + call.method + " " + call.arguments);
    }
    return calls;
  }

  @Test
  public void inviteLinkFromLaunchIsPushedReadAndAcknowledged() {
    MainActivity activity = launch("https://API.invite.example/share/sales/7").get();

    // The launch link is pushed to Dart once as onInviteLink, and upper-case letters in its host
    // still pass.
    assertEquals(List.of(INVITE + " onInviteLink https://API.invite.example/share/sales/7"), callsToDart(activity));
    assertEquals(ok("https://API.invite.example/share/sales/7"), call(activity, INVITE, "getInitialLink", null));
    // Acknowledging with the same url answers true and clears the stored link, so the next read
    // gives null.
    assertEquals(ok(true), call(activity, INVITE, "ackInitialLink", Map.of("url", "https://API.invite.example/share/sales/7")));
    assertEquals(ok(null), call(activity, INVITE, "getInitialLink", null));
  }

  @Test
  public void inviteLinkRules() {
    ActivityController<MainActivity> controller = launch("https://other.example/share/sales/1");
    MainActivity activity = controller.get();
    // A link from another host is neither stored nor pushed.
    assertEquals(ok(null), call(activity, INVITE, "getInitialLink", null));

    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("inviteapp://share/sales/2")));
    // These links are rejected: a wrong path segment, a wrong host, plain http, and a path that is
    // missing its share segment.
    for (String ignored : new String[]{"inviteapp://share/other/3", "inviteapp://other/sales/3", "http://api.invite.example/share/sales/3", "https://api.invite.example/sales/3"}) {
      controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ignored)));
    }
    assertEquals(List.of(INVITE + " onInviteLink inviteapp://share/sales/2"), callsToDart(activity));
    // This ack names a link other than the stored one, so it answers false and leaves that link
    // stored. The ack with no arguments below answers true and clears it.
    assertEquals(ok(false), call(activity, INVITE, "ackInitialLink", Map.of("link", "inviteapp://share/sales/1")));
    assertEquals(ok("inviteapp://share/sales/2"), call(activity, INVITE, "getInitialLink", null));
    assertEquals(ok(true), call(activity, INVITE, "ackInitialLink", null));
    assertEquals(ok(null), call(activity, INVITE, "getInitialLink", null));
    // An unhandled method gets a null reply instead of an envelope.
    assertEquals(null, call(activity, INVITE, "unknown", null));
  }

  @Test
  public void savesPictureThroughMediaStore() throws Exception {
    MainActivity activity = launch(null).get();
    byte[] bytes = {1, 2, 3};

    List<?> reply = (List<?>) call(activity, MainActivity.MEDIA_CHANNEL, "saveImageToGallery", Map.of("bytes", bytes, "fileName", "a.png"));

    String uri = (String) reply.get(0);
    // The saved image gets a media-store content URI, and reading that URI back gives the same
    // bytes.
    assertTrue(uri, uri.startsWith("content://media/external_primary/images/media/"));
    try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri))) {
      assertArrayEquals(bytes, in.readAllBytes());
    }
    assertEquals(Arrays.asList("invalid_args", "Image bytes are empty.", null),
        call(activity, MainActivity.MEDIA_CHANNEL, "saveImageToGallery", Map.of("bytes", new byte[0])));
  }

  @Test
  public void belowApi29SaveWaitsForStoragePermission() throws Exception {
    MainActivity activity = launch(null).get();
    // Setting SDK_INT to 28 sends saves down the storage-permission path used before API 29.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    List<Object> replies = new ArrayList<>();
    Map<String, Object> save = Map.of("bytes", new byte[]{4, 5}, "fileName", "b.png");
    // handleMessageFromDart is called directly so that the later reply lands in replies; call
    // would only return its placeholder.
    activity.getFlutterEngine().getDartExecutor().handleMessageFromDart(MainActivity.MEDIA_CHANNEL, new MethodCall("saveImageToGallery", save), replies::add);

    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(2001, request.requestCode);
    assertArrayEquals(permissions, request.requestedPermissions);
    // A second save made while the first waits on permission is refused at once with busy, and the
    // first save still has no reply.
    assertEquals(Arrays.asList("busy", "Another save request is still pending.", null), call(activity, MainActivity.MEDIA_CHANNEL, "saveImageToGallery", save));
    assertTrue(replies.isEmpty());

    activity.onRequestPermissionsResult(2001, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
    String path = (String) ((List<?>) replies.get(0)).get(0);
    // Once permission is granted, the bytes are written as a file under Pictures/GalleryAlbum and
    // its path is returned.
    assertTrue(path, path.endsWith("/Pictures/GalleryAlbum/b.png"));
    assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(Paths.get(path)));

    activity.getFlutterEngine().getDartExecutor().handleMessageFromDart(MainActivity.MEDIA_CHANNEL, new MethodCall("saveImageToGallery", save), replies::add);
    activity.onRequestPermissionsResult(2001, permissions, new int[]{PackageManager.PERMISSION_DENIED});
    // replies.get(1) is the reply to the third save, because the busy reply went to call's own
    // holder.
    assertEquals(Arrays.asList("permission_denied", "Storage permission denied.", null), replies.get(1));
  }

  @Test
  public void keepsScreenOn() {
    MainActivity activity = launch(null).get();

    assertEquals(ok(true), call(activity, PLATFORM, "setKeepScreenOn", Map.of("enabled", true)));
    // The window's keep-screen-on flag is set when the option is enabled and cleared when it is
    // disabled.
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    call(activity, PLATFORM, "setKeepScreenOn", Map.of("enabled", false));
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Test
  public void opensWeChatLinksOnly() {
    MainActivity activity = launch(null).get();

    // Surrounding spaces are trimmed, and the link opens as a VIEW intent bound to one package.
    assertEquals(ok(true), call(activity, PLATFORM, "openUrlInWeChat", Map.of("url", " weixin://dl/scan ")));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("com.tencent.mm", started.getPackage());
    assertEquals("weixin://dl/scan", started.getDataString());

    assertEquals(ok(false), call(activity, PLATFORM, "openUrlInWeChat", Map.of("url", "https://weixin.qq.com")));
    assertEquals(ok(false), call(activity, PLATFORM, "openUrlInWeChat", Map.of()));
    // The refused calls start nothing.
    assertNull(shadowOf(activity).getNextStartedActivity());
    // checkActivities(true) makes starting an intent that no activity resolves throw; with it on,
    // this link also answers false.
    shadowOf(activity.getApplication()).checkActivities(true);
    assertEquals(ok(false), call(activity, PLATFORM, "openUrlInWeChat", Map.of("url", "weixinULAPI://x")));
  }

  @Test
  public void opensCustomerLinkAsCustomTab() {
    MainActivity activity = launch(null).get();

    // An upper-case HTTPS scheme is accepted and the URL is passed on unchanged.
    assertEquals(ok(true), call(activity, PLATFORM, "openCustomerLinkQuietly", Map.of("url", "HTTPS://help.example/chat")));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("HTTPS://help.example/chat", started.getDataString());
    // The custom tabs session extra is set, and with no provider installed the intent names no
    // package.
    assertTrue(started.hasExtra("androidx.browser.customtabs.extra.SESSION"));
    assertNull(started.getPackage());
    assertEquals(ok(false), call(activity, PLATFORM, "openCustomerLinkQuietly", Map.of("url", "ftp://help.example")));
  }

  @Test
  public void customTabsProviderPreference() {
    MainActivity activity = launch(null).get();
    ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
    String[] providers = {"com.android.browser", "com.example.tabs", "com.chrome.beta"};
    String[] expected = {"com.android.browser", "com.example.tabs", "com.chrome.beta"};

    for (int i = 0; i < providers.length; i++) {
      ComponentName service = new ComponentName(providers[i], providers[i] + ".TabsService");
      packageManager.addServiceIfNotPresent(service);
      packageManager.addIntentFilterForService(service, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
      // Each newly added provider becomes the chosen one, so the loop checks the preference among
      // these three as each appears.
      assertEquals(expected[i], activity.findCustomTabsPackage());
    }

    // The chosen provider has no activity for the link: any handler takes it instead.
    ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
    IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
    view.addCategory(Intent.CATEGORY_BROWSABLE);
    view.addCategory(Intent.CATEGORY_DEFAULT);
    view.addDataScheme("https");
    packageManager.addActivityIfNotPresent(browser);
    packageManager.addIntentFilterForActivity(browser, view);
    shadowOf(activity.getApplication()).checkActivities(true);
    // With activity checks on, the intent is started without a package rather than failing.
    assertEquals(ok(true), call(activity, PLATFORM, "openCustomerLinkQuietly", Map.of("url", "https://help.example/chat")));
    assertNull(shadowOf(activity).getNextStartedActivity().getPackage());
  }

  @Test
  public void screenGuardReportsRecordingAndExitFinishes() {
    MainActivity activity = launch(null).get();

    assertEquals(ok(true), call(activity, GUARD, "enable", null));
    // enable marks the window content as sensitive, sets FLAG_SECURE and registers a recording
    // callback.
    assertEquals(View.CONTENT_SENSITIVITY_SENSITIVE, activity.getWindow().getDecorView().getContentSensitivity());
    assertEquals(WindowManager.LayoutParams.FLAG_SECURE, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    assertNotNull(activity.screenRecordingCallback);
    // Reporting the captured state pushes onCaptureChanged true to Dart and makes isCaptured
    // answer true.
    activity.screenRecordingCallback.accept(MainActivity.CAPTURE_STATE_CAPTURED);
    assertEquals(List.of(GUARD + " onCaptureChanged true"), callsToDart(activity));
    assertEquals(ok(true), call(activity, GUARD, "isCaptured", null));

    assertEquals(ok(true), call(activity, GUARD, "disable", null));
    // disable drops the callback, resets the capture state to false and restores the window's
    // defaults.
    assertNull(activity.screenRecordingCallback);
    assertEquals(ok(false), call(activity, GUARD, "isCaptured", null));
    assertEquals(View.CONTENT_SENSITIVITY_AUTO, activity.getWindow().getDecorView().getContentSensitivity());
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

    assertEquals(ok(true), call(activity, GUARD, "exitApp", null));
    assertTrue(activity.isFinishing());
  }
}
