/*
 * Hosts the Flutter UI and connects four method channels to native Android features: invite-link
 * delivery, saving PNG bytes to the gallery, platform helpers (keep-screen-on, app version,
 * opening external links), and a screen guard that secures the window and reports screen
 * recording. configureFlutterEngine creates the channels. handleIntent runs from onCreate and
 * onNewIntent, stores any qualifying invite link in initialLink and pushes it over the invite
 * channel once that channel exists, and Dart can then pull or acknowledge the stored link. On API
 * 29 and later, images are saved through MediaStore. Older devices write into the public Pictures
 * folder after a storage-permission grant, with one waiting request parked in the pending fields
 * until onRequestPermissionsResult completes it.
 */
package com.mivevel.flutterapp;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.videoplayer.VideoPlayerPlugin;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainActivity extends FlutterActivity {
   @NotNull
   public static final String SCREEN_GUARD_CHANNEL = "com.mivevel.flutterapp/screen_guard";
   @NotNull
   public static final String INVITE_LINKS_CHANNEL = "com.mivevel/invite_links";
   /**
    * Matched in onRequestPermissionsResult so only this class's storage request resumes a parked
    * save.
    */
   public static final int PERMISSION_REQUEST_CODE = 2001;
   @NotNull
   public static final String ALBUM_NAME = "GalleryAlbum";
   /**
    * Compared against the state that the window manager's screen recording callback reports and
    * returns on registration.
    */
   public static final int CAPTURE_STATE_CAPTURED = 1;
   @NotNull
   public static final String MEDIA_CHANNEL = "com.mivevel.flutterapp/media";
   @NotNull
   public static final String PLATFORM_CHANNEL = "com.mivevel.flutterapp/platform";
   /**
    * Null until configureFlutterEngine runs; capture notifications are silently dropped while it
    * is null.
    */
   @Nullable
   public MethodChannel screenGuardChannel;
   /**
    * Non-null exactly while a callback is registered; it guards against double registration and is
    * the handle passed back for removal.
    */
   @Nullable
   public Consumer<Integer> screenRecordingCallback;
   /**
    * Last known capture state, answered by isCaptured; unregistering resets it to false.
    */
   public boolean captured;
   @Nullable
   public MethodChannel inviteChannel;
   /**
    * Most recent qualifying invite link; a newer link replaces it, and a matching acknowledgment
    * clears it.
    */
   @Nullable
   public String initialLink;
   public boolean initialLinkAcknowledged;
   /**
    * The one save request waiting for the storage permission answer; these three fields are set
    * and cleared together.
    */
   @Nullable
   public MethodChannel.Result pendingResult;
   @Nullable
   public byte[] pendingBytes;
   @Nullable
   public String pendingFileName;
   @Nullable
   public VideoPlayerPlugin videoPlayerPlugin;

   /**
    * getInitialLink returns the stored link or null; ackInitialLink clears it and replies true,
    * taking the link from either the link or url argument.
    */
   public static final void handleInviteLinkCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
      String method = call.method;
      if (Intrinsics.areEqual(method, "getInitialLink")) {
         result.success(activity.initialLink);
         return;
      }

      if (Intrinsics.areEqual(method, "ackInitialLink")) {
         String link = call.argument("link");
         if (link == null) {
            link = call.argument("url");
         }

         // An acknowledgment naming a different link replies false and keeps the stored one, so a
         // stale ack cannot wipe a newer link; e.g. stored A, ack B gives false, while ack A or no
         // argument clears A and gives true.
         if (link != null && !Intrinsics.areEqual(link, activity.initialLink)) {
            result.success(false);
            return;
         }

         activity.initialLink = null;
         activity.initialLinkAcknowledged = true;
         result.success(true);
         return;
      }

      result.notImplemented();
   }

   /**
    * Validates the arguments before delegating to saveImage, which owns the reply from then on.
    */
   public static final void handleMediaCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
      if (Intrinsics.areEqual(call.method, "saveImageToGallery")) {
         byte[] bytes = call.argument("bytes");
         String fileName = call.argument("fileName");
         if (fileName == null) {
            // Fallback name built from the current epoch milliseconds; the saved MIME type is
            // always image/png whatever the name says.
            fileName = "health-checkin-" + System.currentTimeMillis() + ".png";
         }

         if (bytes != null && bytes.length != 0) {
            activity.saveImage(bytes, fileName, result);
            return;
         }

         result.error("invalid_args", "Image bytes are empty.", null);
         return;
      }

      result.notImplemented();
   }

   /**
    * NameNotFoundException from the version lookup escapes this method and is rethrown unchecked
    * by the channel handler in configureFlutterEngine.
    */
   public static final void handlePlatformCall(MainActivity activity, MethodCall call, MethodChannel.Result result) throws PackageManager.NameNotFoundException {
      String method = call.method;
      if (method != null) {
         switch (method) {
            case "setKeepScreenOn": {
               Object enabled = call.argument("enabled");
               // Only an exact Boolean true turns the flag on; a missing, null or non-boolean
               // argument clears it.
               if (Intrinsics.areEqual(enabled, Boolean.TRUE)) {
                  activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
               } else {
                  activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
               }

               result.success(true);
               return;
            }
            case "openUrlInWeChat": {
               String url = call.argument("url");
               // A missing url becomes the empty string, which openWeChatLink rejects with false.
               result.success(activity.openWeChatLink(url != null ? url : ""));
               return;
            }
            case "getAppVersion": {
               String version;
               // API 33 added the PackageInfoFlags overload; older releases take the int flags
               // form.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                  version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.PackageInfoFlags.of(0L)).versionName;
               } else {
                  version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
               }

               result.success(version != null ? version : "");
               return;
            }
            case "openCustomerLinkQuietly": {
               String url = call.argument("url");
               result.success(activity.openCustomerLink(url != null ? url : ""));
               return;
            }
            default:
               break;
         }
      }

      result.notImplemented();
   }

   /**
    * enable and disable act on three layers in the same order: content sensitivity, the secure
    * window flag, and the recording callback.
    */
   public static final void handleScreenGuardCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
      String method = call.method;
      if (method != null) {
         switch (method) {
            case "exitApp":
               // The reply is sent before the task is finished so Dart receives it before the
               // activity goes away.
               result.success(true);
               activity.finishAndRemoveTask();
               return;
            case "enable":
               activity.setContentSensitive(true);
               activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
               activity.registerScreenRecordingCallback();
               result.success(true);
               return;
            case "isCaptured":
               result.success(activity.captured);
               return;
            case "disable":
               activity.setContentSensitive(false);
               activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
               activity.unregisterScreenRecordingCallback();
               result.success(true);
               return;
            default:
               break;
         }
      }

      result.notImplemented();
   }

   public static final void onScreenRecordingState(MainActivity activity, Integer state) {
      // Only CAPTURE_STATE_CAPTURED counts as captured; null or any other state is
      // treated as not captured.
      boolean isCaptured = state != null && state == CAPTURE_STATE_CAPTURED;
      activity.captured = isCaptured;
      // Channel calls have to run on the main thread; runOnUiThread runs at once when already
      // there and posts otherwise.
      activity.runOnUiThread(() -> notifyCaptureChanged(activity, isCaptured));
   }

   public static final void notifyCaptureChanged(MainActivity activity, boolean isCaptured) {
      MethodChannel channel = activity.screenGuardChannel;
      if (channel != null) {
         channel.invokeMethod("onCaptureChanged", isCaptured);
      }
   }

   /**
    * Every path answers result exactly once, except the permission path, which defers the answer
    * to onRequestPermissionsResult.
    */
   public final void saveImage(byte[] bytes, String fileName, MethodChannel.Result result) {
      String defaultMessage = "Failed to save image.";
      // MediaStore inserts into the app's own entries need no storage permission from API 29 on.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         try {
            result.success(this.saveToGallery(bytes, fileName));
         } catch (Exception e) {
            String message = e.getMessage();
            result.error("save_failed", message != null ? message : defaultMessage, null);
         }
         return;
      }

      // Below API 29, writing to the public Pictures folder needs WRITE_EXTERNAL_STORAGE. Only one
      // request can wait for the permission answer; a second one gets "busy".
      if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
         if (this.pendingResult != null) {
            result.error("busy", "Another save request is still pending.", null);
            return;
         }

         // Parks the request so the permission callback can finish it with the same bytes and
         // name.
         this.pendingResult = result;
         this.pendingBytes = bytes;
         this.pendingFileName = fileName;
         ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_CODE);
         return;
      }

      try {
         result.success(this.saveToPictures(bytes, fileName));
      } catch (Exception e) {
         String message = e.getMessage();
         result.error("save_failed", message != null ? message : defaultMessage, null);
      }
   }

   /**
    * Writes into Pictures/GalleryAlbum and returns the absolute file path; a file with the same
    * name is truncated and overwritten.
    */
   public final String saveToPictures(byte[] bytes, String fileName) throws IOException {
      File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
      File albumDir = new File(picturesDir, ALBUM_NAME);
      if (!albumDir.exists() && !albumDir.mkdirs()) {
         throw new IOException("Unable to create album directory.");
      }

      File imageFile = new File(albumDir, fileName);
      FileOutputStream output = new FileOutputStream(imageFile);
      Throwable failure = null;

      try {
         output.write(bytes);
         output.flush();
      } catch (Throwable e) {
         failure = e;
         throw e;
      } finally {
         // Closes the stream in every case, attaching a close failure as suppressed to any write
         // failure instead of replacing it.
         CloseableKt.closeFinally(output, failure);
      }

      // Asks the media scanner to index the new file so gallery apps list it; the scan runs
      // asynchronously and its result is ignored.
      MediaScannerConnection.scanFile(this, new String[]{imageFile.getAbsolutePath()}, new String[]{"image/png"}, null);
      return imageFile.getAbsolutePath();
   }

   /**
    * Returns the content URI string of the new MediaStore row instead of a file path.
    */
   public final String saveToGallery(byte[] bytes, String fileName) throws IOException {
      ContentResolver resolver = this.getApplicationContext().getContentResolver();
      ContentValues values = new ContentValues();
      values.put("_display_name", fileName);
      values.put("mime_type", "image/png");
      values.put("relative_path", Environment.DIRECTORY_PICTURES + "/" + ALBUM_NAME);
      // While is_pending is 1, other apps do not see the entry, so a partly written image stays
      // hidden.
      values.put("is_pending", 1);
      Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri("external_primary"), values);
      if (uri == null) {
         throw new IOException("Unable to create image entry.");
      }

      OutputStream stream = resolver.openOutputStream(uri);
      if (stream == null) {
         throw new IOException("Unable to open gallery output stream.");
      }

      Throwable failure = null;

      try {
         stream.write(bytes);
         stream.flush();
      } catch (Throwable e) {
         failure = e;
         throw e;
      } finally {
         CloseableKt.closeFinally(stream, failure);
      }

      // Cleared so the update changes only is_pending and does not rewrite the name or path.
      values.clear();
      values.put("is_pending", 0);
      resolver.update(uri, values, null, null);
      return uri.toString();
   }

   /**
    * Returns false below API 35 or when the call fails; disabling uses AUTO, so the system decides
    * instead of forcing the content non-sensitive.
    */
   public final boolean setContentSensitive(boolean sensitive) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
         return false;
      }

      try {
         this.getWindow().getDecorView().setContentSensitivity(sensitive ? View.CONTENT_SENSITIVITY_SENSITIVE : View.CONTENT_SENSITIVITY_AUTO);
         return true;
      } catch (Throwable e) {
         return false;
      }
   }

   public final void registerScreenRecordingCallback() {
      // Only one callback may be registered; a repeated enable is a no-op while
      // screenRecordingCallback is set.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && this.screenRecordingCallback == null) {
         try {
            WindowManager windowManager = this.getSystemService(WindowManager.class);
            if (windowManager != null) {
               Consumer<Integer> callback = state -> onScreenRecordingState(this, state);
               // Looked up reflectively so the call works regardless of the compile SDK
               Object initialState = WindowManager.class.getMethod("addScreenRecordingCallback", Executor.class, Consumer.class).invoke(windowManager, this.getMainExecutor(), callback);
               Integer captureState = initialState instanceof Integer ? (Integer) initialState : null;
               // Stored only after registration succeeds, so a failure leaves the field null and a
               // later enable tries again.
               this.screenRecordingCallback = callback;
               // Reports an already running recording at once; this runs on the main thread inside
               // the channel handler, so no posting is needed.
               if (captureState != null && captureState == CAPTURE_STATE_CAPTURED) {
                  this.captured = true;
                  MethodChannel channel = this.screenGuardChannel;
                  if (channel != null) {
                     channel.invokeMethod("onCaptureChanged", true);
                  }
               }
            }
         } catch (Throwable e) {
         }
      }
   }

   /**
    * The field and captured are reset before removal, so local state clears even when the
    * reflective call throws; Dart is not notified of the reset.
    */
   public final void unregisterScreenRecordingCallback() {
      Consumer<Integer> callback = this.screenRecordingCallback;
      if (callback != null) {
         this.screenRecordingCallback = null;
         this.captured = false;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
               WindowManager windowManager = this.getSystemService(WindowManager.class);
               if (windowManager != null) {
                  WindowManager.class.getMethod("removeScreenRecordingCallback", Consumer.class).invoke(windowManager, callback);
               }
            } catch (Throwable e) {
            }
         }
      }
   }

   @Override
   public void configureFlutterEngine(@NotNull FlutterEngine flutterEngine) {
      super.configureFlutterEngine(flutterEngine);
      MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), INVITE_LINKS_CHANNEL);
      channel.setMethodCallHandler((call, result) -> handleInviteLinkCall(this, call, result));
      this.inviteChannel = channel;
      // Delivers a link that handleIntent recorded before this channel existed.
      String link = this.initialLink;
      if (link != null) {
         channel.invokeMethod("onInviteLink", link);
      }

      (new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), MEDIA_CHANNEL)).setMethodCallHandler((call, result) -> handleMediaCall(this, call, result));
      (new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), PLATFORM_CHANNEL)).setMethodCallHandler((call, result) -> {
         // The handler interface declares no checked exceptions, so rethrow unchecked
         try {
            handlePlatformCall(this, call, result);
         } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
         }
      });
      // Kept in a field so capture changes can be pushed to Dart later.
      MethodChannel guardChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), SCREEN_GUARD_CHANNEL);
      guardChannel.setMethodCallHandler((call, result) -> handleScreenGuardCall(this, call, result));
      this.screenGuardChannel = guardChannel;
      this.videoPlayerPlugin = new VideoPlayerPlugin(this, flutterEngine);
   }

   public final void handleIntent(Intent intent) {
      if (intent == null) {
         return;
      }

      Uri data = intent.getData();
      if (data == null) {
         return;
      }

      String scheme = data.getScheme();
      if (scheme == null) {
         return;
      }

      String normalizedScheme = scheme.toLowerCase(Locale.ROOT);
      boolean isWebInviteLink = false;
      if (Intrinsics.areEqual(normalizedScheme, "https")) {
         String host = data.getHost();
         String normalizedHost = host != null ? host.toLowerCase(Locale.ROOT) : null;
         if (Intrinsics.areEqual(normalizedHost, "api.invite.example")) {
            String path = data.getPath();
            isWebInviteLink = path != null && StringsKt.startsWith(path, "/share/sales/", false);
         }
      }

      if (!isWebInviteLink) {
         if (!Intrinsics.areEqual(normalizedScheme, "inviteapp")) {
            return;
         }

         String host = data.getHost();
         String normalizedHost = host != null ? host.toLowerCase(Locale.ROOT) : null;
         if (!Intrinsics.areEqual(normalizedHost, "share")) {
            return;
         }

         String path = data.getPath();
         if (path == null || !StringsKt.startsWith(path, "/sales/", false)) {
            return;
         }
      }

      // Stores the full URI string and marks it unacknowledged, replacing any older link Dart has
      // not acknowledged.
      String link = data.toString();
      this.initialLink = link;
      this.initialLinkAcknowledged = false;
      MethodChannel channel = this.inviteChannel;
      if (channel != null) {
         channel.invokeMethod("onInviteLink", link);
      }
   }

   /**
    * The presence of a session extra, even a null binder, is what marks a VIEW intent as a Custom
    * Tabs request; both the support and androidx key names are set, and 0 is the no-title
    * visibility value.
    */
   public final void applyCustomTabExtras(Intent intent) {
      Bundle sessionBundle = new Bundle();
      sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null);
      sessionBundle.putBinder("androidx.browser.customtabs.extra.SESSION", null);
      intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0);
      intent.putExtra("androidx.browser.customtabs.extra.ENABLE_URLBAR_HIDING", true);
      intent.putExtras(sessionBundle);
   }

   public final boolean openWeChatLink(String url) {
      String trimmed = StringsKt.trim(url).toString();
      if (trimmed.length() == 0) {
         return false;
      }

      if (!StringsKt.startsWith(trimmed, "weixin://", true) && !StringsKt.startsWith(trimmed, "weixinulapi://", true)) {
         return false;
      }

      return this.openWeChat(trimmed);
   }

   /**
    * Pinning the package lets only that app handle the intent; startActivity throws when it is not
    * installed, which becomes false.
    */
   public final boolean openWeChat(String url) {
      Uri weChatUri = Uri.parse(url);
      Intent intent = new Intent("android.intent.action.VIEW", weChatUri);
      intent.addCategory("android.intent.category.BROWSABLE");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setPackage("com.tencent.mm");

      try {
         this.startActivity(intent);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Returns null when no installed package offers the Custom Tabs service.
    */
   public final String findCustomTabsPackage() {
      List<String> preferred = CollectionsKt.listOf(new String[]{"com.android.chrome", "com.chrome.beta", "com.chrome.dev", "com.google.android.apps.chrome"});
      Set<String> knownBrowsers = SetsKt.setOf(new String[]{"com.qihoo.browser", "com.ucmobile", "com.uc.browser", "com.baidu.browser", "com.quark.browser", "com.heytap.browser", "com.coloros.browser", "com.huawei.browser", "com.vivo.browser", "com.mi.globalbrowser", "com.android.browser"});
      Intent customTabsIntent = new Intent("android.support.customtabs.action.CustomTabsService");
      List<ResolveInfo> services = this.getPackageManager().queryIntentServices(customTabsIntent, 0);
      Collection<String> packageNames = new ArrayList<>();
      for (ResolveInfo service : services) {
         ServiceInfo serviceInfo = service.serviceInfo;
         String packageName = serviceInfo != null ? serviceInfo.packageName : null;
         if (packageName != null) {
            packageNames.add(packageName);
         }
      }

      // The set removes duplicate package names and keeps the order in which the package manager
      // listed them.
      Set<String> customTabsPackages = CollectionsKt.toSet(packageNames);
      if (customTabsPackages.isEmpty()) {
         return null;
      }

      // Prefer Chrome builds, then any provider that is not a known vendor browser
      for (String candidate : preferred) {
         if (customTabsPackages.contains(candidate)) {
            return candidate;
         }
      }

      // With providers A in knownBrowsers and B not, B is returned; when every provider is in
      // knownBrowsers, the first one listed is returned.
      for (String candidate : customTabsPackages) {
         if (!knownBrowsers.contains(candidate)) {
            return candidate;
         }
      }

      return CollectionsKt.firstOrNull(customTabsPackages);
   }

   /**
    * Accepts only http or https, checked on a lower-cased copy, while the trimmed original, with
    * its casing, is what gets opened.
    */
   public final boolean openCustomerLink(String url) {
      String trimmed = StringsKt.trim(url).toString();
      if (trimmed.length() == 0) {
         return false;
      }

      String normalized = trimmed.toLowerCase(Locale.ROOT);
      if (!StringsKt.startsWith(normalized, "http://", false) && !StringsKt.startsWith(normalized, "https://", false)) {
         return false;
      }

      Uri customerUri = Uri.parse(trimmed);
      Intent intent = new Intent("android.intent.action.VIEW", customerUri);
      intent.addCategory("android.intent.category.BROWSABLE");
      // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the opened page out of the back stack and the
      // recents list.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      this.applyCustomTabExtras(intent);
      String customTabsPackage = this.findCustomTabsPackage();
      if (customTabsPackage != null) {
         intent.setPackage(customTabsPackage);
      }

      try {
         try {
            this.startActivity(intent);
            return true;
         } catch (ActivityNotFoundException e) {
            // Fall back to any handler when the chosen browser cannot take the intent
            intent.setPackage(null);
            this.startActivity(intent);
            return true;
         }
      } catch (Exception e) {
      }

      // Reached when even the unpinned intent finds no handler or startActivity fails for another
      // reason.
      return false;
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Handles a link that launched the activity; later links arrive through onNewIntent.
      this.handleIntent(this.getIntent());
   }

   @Override
   public void onDestroy() {
      // Removes the recording callback before teardown so it no longer refers to a destroyed
      // activity.
      this.unregisterScreenRecordingCallback();
      super.onDestroy();
   }

   @Override
   public void onNewIntent(@NotNull Intent intent) {
      super.onNewIntent(intent);
      // Updated so getIntent reflects the latest link rather than the launch intent.
      this.setIntent(intent);
      this.handleIntent(intent);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == PERMISSION_REQUEST_CODE) {
         MethodChannel.Result result = this.pendingResult;
         byte[] bytes = this.pendingBytes;
         String fileName = this.pendingFileName;
         // Cleared before answering so a new save request can be parked even if this one fails.
         this.pendingResult = null;
         this.pendingBytes = null;
         this.pendingFileName = null;
         if (result != null) {
            // An empty grant array means the request was interrupted, and it is treated the same
            // as a denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
               result.error("permission_denied", "Storage permission denied.", null);
               return;
            }

            if (bytes != null && fileName != null && !StringsKt.isBlank(fileName)) {
               try {
                  result.success(this.saveToPictures(bytes, fileName));
               } catch (Exception e) {
                  String message = e.getMessage();
                  result.error("save_failed", message == null ? "Failed to save image." : message, null);
               }
               return;
            }

            // Reached when the permission answer arrives but the parked bytes or name are missing
            // or blank.
            result.error("invalid_state", "No pending poster save task.", null);
         }
      }
   }
}
