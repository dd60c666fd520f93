/*
 * Gathers static helpers for the SDK: reading manifest meta-data and package info through
 * PackageManager, checking SIM and charging state, starting external activities, masking phone
 * numbers, making random credentials, and keeping a recent-account list as a JSON array in the
 * file "game_sdk_u.mark" under PathUtils.getPublicFilePath. getRecentAccountList parses that file.
 * writeRecentAccountString and deleteAccountFromFile rebuild it and write it back.
 * combineListUnique merges a parsed list into another list. Many helpers catch exceptions and
 * return a fallback (null, false, 0 or an empty value), so callers must check results. Several
 * take the application from Utils.getApp() instead of a passed context.
 */
package com.melvilia.gamesdk.c.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.melvilia.gamesdk.c.Constants;
import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;
import com.melvilia.gamesdk.u.entity.RecentAccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * Builds the path as the canonical external-storage root plus "/" plus filename, so "a.txt"
     * becomes "<root>/a.txt". It overwrites any existing file, encodes with the platform default
     * charset, and returns false on any exception, such as a missing subdirectory named in
     * filename.
     */
    public static boolean savaFileToSD(String filename, String filecontent) {
        try {
            String savePath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/";
            savePath += filename;
            try (FileOutputStream outStream = new FileOutputStream(savePath)) {
                outStream.write(filecontent.getBytes());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns "" when storage is not mounted, because the builder stays empty. Returns null on any
     * exception, such as a missing file. The loop reads 1024 chars at a time and stops when read
     * returns -1 at end of stream.
     */
    public static String readFromSD(String filename) {
        try {
            StringBuilder sb = new StringBuilder("");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory().getCanonicalPath() + "/";
                path += filename;
                try (InputStreamReader instream = new InputStreamReader(new FileInputStream(path))) {
                    char[] buffer = new char[1024];
                    int len = instream.read(buffer);
                    while (len > 0) {
                        sb.append(buffer, 0, len);
                        //读取下一段
                        len = instream.read(buffer);
                    }
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 判断是否有SIM卡
     *
     * @return 0: 无卡，1：有卡
     */
    public static int hasSimCard() {
        try {
            TelephonyManager tm = (TelephonyManager) Utils.getApp().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Only ABSENT and UNKNOWN map to 0. Every other state, for example READY or
            // PIN_REQUIRED, falls out of the switch to return 1. An exception also falls through,
            // so it also reports 1.
            int simState = tm.getSimState();
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    return 0;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 判断手机充电状态
     *
     * @return 1: 充电中或已充满，0：其他
     */
    public static int isEncharge(Activity context) {
        try {
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without subscribing, so nothing needs unregistering. If that intent
            // is null, getIntExtra throws and the catch yields 0. A missing status defaults to -1,
            // which counts as not charging.
            final Intent intent = context.registerReceiver(
                    null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;

            return isCharging ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取manifest文件meta-data
     */
    public static String getAppMetaData(Context context, String key) {
        // Stays null when the context is null, the key is empty, the package lookup fails, there
        // is no meta-data bundle, or the key is absent. Non-string values go through toString, so
        // an integer meta-data value 123 comes back as "123".
        String resultData = null;
        try {
            if (context != null && !TextUtils.isEmpty(key)) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null) {
                        if (applicationInfo.metaData != null) {
                            Object value = applicationInfo.metaData.get(key);
                            if (value != null) {
                                resultData = value.toString();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * 主包的appId，合作平台分配的appid
     */
    public static String getAppId() {
        // Reads the value stored under Constants.APPID_NAME in the host app's manifest meta-data,
        // or null if it is missing. getAppKey below does the same with APPKEY_NAME.
        return getAppMetaData(Utils.getApp().getApplicationContext(), Constants.APPID_NAME);
    }

    /**
     * 主包的appKey
     */
    public static String getAppKey() {
        return getAppMetaData(Utils.getApp().getApplicationContext(), Constants.APPKEY_NAME);

    }


    public static void startQQKeFu(Context context) {
        try {
            // Appends the number from GlobalConfigManager to the chat URI and starts a VIEW
            // intent. If no installed app handles the scheme, startActivity throws, and the catch
            // shows the install-prompt toast instead.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + GlobalConfigManager.getInstance().getQqKefuNum();//uin是发送过去的qq号码
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("请先安装QQ客户端");
        }
    }


    public static void startQQKeFuCRM(final Activity context) {
        // The dialog is built inside runOnUiThread, so this can be called from any thread. Nothing
        // is launched until the user taps the button whose listener holds the intent, the one
        // passed after "知道了".
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showTwoButtonDialog(context, "亲," + "客服消息量较多" + ",临时消息可能会被腾讯屏蔽,如果长时间未回消息请添加好友后发送," + "感谢理解和支持！", "知道了", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Same launch and fallback as startQQKeFu, but with the crm chat-type
                            // URI.
                            String url = "mqqwpa://im/chat?chat_type=crm&version=1&src_type=web&web_src=1&wpaType=1&uin=" + GlobalConfigManager.getInstance().getQqKefuNum();
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort("请先安装QQ客户端");
                        }
                    }
                }, null);
            }
        });

    }


    /**
     * 获取宿主程序应用名称
     */
    public static String getAppName() {
        // Returns the label of the app's own package, or "" if the lookup fails.
        return getAppName(Utils.getApp().getPackageName());
    }

    /**
     * 获取当前程序包名
     */
    public static String getAppPackageName() {
        return Utils.getApp().getPackageName();
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(final String packageName) {
        try {
            PackageManager packageManager = Utils.getApp().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // Returns null if PackageManager gives no info. A package that is not installed raises
            // NameNotFoundException and ends at the "" below, so callers can get either null or
            // "". Other exception types are not caught.
            return packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // True only when getPackageInfo finds the package. An empty or null name gives false.
        return getPackageInfo(context, packageName) != null;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // An empty or null name returns null without touching PackageManager. Any lookup failure
        // also yields null.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 获取App icon
     */
    public static Drawable getAppIcon(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Looks up this app's own ApplicationInfo by its package name before loading the icon.
            // Returns null on failure.
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            return appInfo.loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 复制到剪切板
     */
    public static void copyContentToClipboard(Context context, final String content) {
        try {
            // Any failure, such as a missing clipboard service, is swallowed, so the copy can
            // silently not happen.
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", content);
            cm.setPrimaryClip(mClipData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示隐藏密码
     */
    public static void showOrHidePwd(EditText etPassword, ImageView eyeIv, int ridOpen, int ridClose) {
        // The caret position is saved first and restored after setInputType, so the cursor stays
        // where the user left it. The check is exact equality with CLASS_TEXT|VARIATION_PASSWORD:
        // only that exact type switches to visible with ridOpen. Any other type, including one
        // with extra flags, switches to masked with ridClose.
        int index = etPassword.getSelectionStart();
        if (etPassword.getInputType() != (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eyeIv.setImageResource(ridClose);

        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            eyeIv.setImageResource(ridOpen);

        }
        etPassword.setSelection(index);
    }

    /**
     * 随机注册用户名
     */
    public static String randomCreateUsername() {
        Random r = new Random();
        // Adds, not concatenates, epoch seconds and a random 0–999999. If the time in seconds is S
        // and r gives 42, the name is "dy" followed by the digits of S+42.
        return "dy" + (new Date().getTime() / 1000 + r.nextInt(1000000));
    }


    /**
     * 随机注册密码
     */
    public static String randomCreatePassword() {
        // 六位数字，范围 100000 到 999999
        return randomAbcWord() + (new SecureRandom().nextInt(900000) + 100000);
    }

    public static String randomAbcWord() {
        String abc = "";
        try {
            SecureRandom random = new SecureRandom();
            // The loop runs twice, so the result is two lowercase letters drawn from this
            // alphabet, for example "kq". randomCreatePassword appends nextInt(900000)+100000,
            // which lies in 100000–999999, giving eight characters such as "kq123456".
            String base = "abcdefghjkmnpqrstuvwxyz";
            //参数m代表可以重复的次数
            for (int m = 0; m < 2; m++) {
                abc += base.charAt(random.nextInt(base.length()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return abc;
    }

    /**
     * 六位星号
     */
    public static String getPhoneNumWithStar(String phoneNum) {
        try {
            // Only an 11-character string starting with "1" is masked. Null, empty or any other
            // input is returned unchanged. Indices 3–8 become stars: "13812345678" becomes
            // "138******78".
            if (!TextUtils.isEmpty(phoneNum) && phoneNum.startsWith("1") && phoneNum.length() == 11) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < phoneNum.length(); i++) {
                    char s = phoneNum.charAt(i);
                    if (i >= 3 && i <= 8) {
                        builder.append('*');
                    } else {
                        builder.append(s);
                    }
                }
                return builder.toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNum;
    }

    /**
     * 四位星号
     */
    public static String getPhoneNumWith4Star(String phoneNum) {
        try {

            // Same rule as getPhoneNumWithStar but masks only indices 3–6: "13812345678" becomes
            // "138****5678".
            if (!TextUtils.isEmpty(phoneNum) && phoneNum.startsWith("1") && phoneNum.length() == 11) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < phoneNum.length(); i++) {
                    char s = phoneNum.charAt(i);
                    if (i >= 3 && i <= 6) {
                        builder.append('*');
                    } else {
                        builder.append(s);
                    }
                }
                return builder.toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNum;
    }

    /**
     * 依据完整url得到该站点头域名
     */
    public static String getHostByUrl(String h5_url) {
        try {
            URL url = new URL(h5_url);
            return url.getProtocol() + "://" + url.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static List<RecentAccount> getRecentAccountList(Context context) {
        List<RecentAccount> list = new ArrayList<>();
        try {
            // Reads a JSON array of objects with "username" and "password". optString gives "" for
            // a missing field, so entries written by the methods below, which store only the
            // username, come back with password "". A non-object element makes optJSONObject
            // return null, and the resulting exception keeps the entries parsed so far. The result
            // is never null.
            String path = PathUtils.getPublicFilePath(context) + "game_sdk_u.mark";
            String content = FileUtil.readString(path, "utf-8");
            if (!TextUtils.isEmpty(content)) {
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    RecentAccount recentAccount = new RecentAccount();
                    recentAccount.setUsername(jsonObject.optString("username"));
                    recentAccount.setPassword(jsonObject.optString("password"));
                    list.add(recentAccount);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    public static void writeRecentAccountString(Context context, String username, String password) {
        try {
            RecentAccount tmpAccount = new RecentAccount();
            tmpAccount.setUsername(username);
            tmpAccount.setPassword(password);

            String path = PathUtils.getPublicFilePath(context) + "game_sdk_u.mark";
            // An empty or missing file skips parsing and takes the else branch, giving a list
            // holding just the new account.
            String content = FileUtil.readString(path, "utf-8");
            List<RecentAccount> existsList = new ArrayList<>();
            if (!TextUtils.isEmpty(content)) {
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String savedUsername = jsonObject.optString("username");
                    String savedPassword = jsonObject.optString("password");
                    RecentAccount recentAccount = new RecentAccount();
                    recentAccount.setUsername(savedUsername);
                    recentAccount.setPassword(savedPassword);
                    existsList.add(recentAccount);
                }
                RecentAccount existsAccount = null;
                for (int i = 0; i < existsList.size(); i++) {
                    RecentAccount recentAccount = existsList.get(i);
                    // Matches by username only. A match keeps its position and gets the new
                    // password in memory. A new username is inserted at index 0, so the newest
                    // account comes first.
                    if (recentAccount.getUsername().equals(username)) {
                        existsAccount = recentAccount;
                        break;
                    }

                }
                if (existsAccount != null) {
                    existsAccount.setPassword(tmpAccount.getPassword());
                } else {
                    existsList.add(0, tmpAccount);
                }
            } else {
                existsList.add(tmpAccount);
            }

            // Each entry is serialized with only its username field.
            JSONArray array = new JSONArray();
            for (int i = 0; i < existsList.size(); i++) {
                RecentAccount account = existsList.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("username", account.getUsername());
                array.put(jsonObject);
            }
            // existsList always holds at least one account at this point, because the new account
            // was either matched or added. So the file is always rewritten.
            if (array.length() > 0) {
                FileUtil.writeString(path, array.toString(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the same fixed string on every call.
     */
    public static String temporaryPassword() {
        return "_#@@@$$@#__$#";
    }


    public static void openBrowser(Context context, String targetUrl) {
        try {
            // Any URI scheme is accepted. A null URL or an intent no activity can handle throws
            // inside the try, so nothing opens and no error reaches the caller.
            Uri uri = Uri.parse(targetUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteAccountFromFile(Context context, String deleteUsername) {
        try {
            // getRecentAccountList always returns a list, so this check always passes. Every entry
            // with the given username is removed, duplicates included. A null deleteUsername
            // throws before any write, leaving the file untouched.
            List<RecentAccount> recentAccountList = getRecentAccountList(context);
            if (recentAccountList != null) {

                Iterator<RecentAccount> iterator = recentAccountList.iterator();
                while (iterator.hasNext()) {
                    RecentAccount recentAccount = iterator.next();
                    if (deleteUsername.equals(recentAccount.getUsername())) {
                        iterator.remove();
                    }
                }

                JSONArray array = new JSONArray();
                for (int i = 0; i < recentAccountList.size(); i++) {
                    RecentAccount account = recentAccountList.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("username", account.getUsername());
                    array.put(jsonObject);
                }

                // The file is rewritten even when nothing was removed. It becomes "[]" when the
                // last account is deleted.
                String content = array.toString();
                String path = PathUtils.getPublicFilePath(context) + "game_sdk_u.mark";
                FileUtil.writeString(path, content, "utf-8");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void combineListUnique(List<RecentAccount> dbList, List<RecentAccount> fileList) {
        try {
            // An empty dbList takes fileList whole, including any duplicate usernames inside it.
            if (dbList.isEmpty()) {
                dbList.addAll(fileList);
                return;
            }
            // Otherwise, file entries are appended in order only when their username is not
            // already in dbList. Appended entries are checked too, so later duplicates are
            // skipped. Example: db [a,b] and file [b,c] give [a,b,c].
            for (int i = 0; i < fileList.size(); i++) {
                RecentAccount recentAccount = fileList.get(i);
                boolean contains = false;
                for (int j = 0; j < dbList.size(); j++) {
                    if (dbList.get(j).getUsername().equals(recentAccount.getUsername())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    dbList.add(recentAccount);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean installApk(Context context, String path) {
        boolean success = true;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From API 24, file URIs cannot be handed to other apps. So a content URI comes from
            // the FileProvider with authority packageName + ".DyGameSdkFileProvider", which must
            // match a provider declared in the manifest. getUriForFile throws for paths outside
            // that provider's roots, which returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                Uri data = FileProvider.getUriForFile(context,
                        context.getApplicationInfo().packageName + ".DyGameSdkFileProvider", new File(path));
                // setFlags replaces the read grant set two lines up, which is why the next line
                // adds it back.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();

        }
        return success;
    }


    /**
     * The archive counts as valid only if the file exists and getPackageArchiveInfo can parse it,
     * with activity info requested. A null result or any exception gives false.
     */
    public static boolean isApkOk(Context context, String path) {

        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static Spanned fromHtml(String source) {
        // Null or empty input returns null, not an empty Spanned.
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        try {
            // From API 24 the two-argument form with FROM_HTML_MODE_LEGACY is used. If parsing
            // throws, the source comes back unparsed, with its tags, as a SpannableString.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
            }
            return Html.fromHtml(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableString(source);
    }

    /**
     * 依据完整url得到前端参数必须的referer字段
     */
    public static String getReferByUrl(String play_url) {
        try {
            URL url = new URL(play_url);
            // Produces the same scheme-and-host value as getHostByUrl, and returns null on a
            // malformed URL.
            return url.getProtocol() + "://" + url.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
