package com.melvilia.gameh5.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.melvilia.gameh5.BuildConfig;
import com.melvilia.gamesdk.c.utils.ChannelUtil;
import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;

import java.io.OutputStream;

/**
 * 壳工程的工具类，其余方法继承自 SDK 的 CommonUtils。
 */
public class CommonUtils extends com.melvilia.gamesdk.c.utils.CommonUtils {

    /**
     * 游戏首个链接：在游戏地址后追加渠道(media_id)、cps 和版本号，保留地址自身的参数。
     */
    public static String getUrlWithParams(String url) {
        // Takes the application context from Utils, so callers need not pass a context.
        Context context = Utils.getApp().getApplicationContext();
        // buildUpon keeps the query already in url. appendQueryParameter adds rather than
        // replaces, so a url that already carries media_id or version ends up with that key twice.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("media_id", ChannelUtil.getMelviLiaSdkChannel(context));
        String cps = DyConfig.getCps(context);
        // cps is added only when it is non-empty, while media_id and version are always appended.
        if (!TextUtils.isEmpty(cps)) {
            builder.appendQueryParameter("cps", cps);
        }
        builder.appendQueryParameter("version", BuildConfig.VERSION_NAME);
        return builder.build().toString();
    }

    /**
     * 截取 View 的画面
     */
    public static Bitmap createBitmap(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存图片到相册
     */
    public static boolean saveBitmapGallery(Context context, Bitmap bitmap) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "dy_screenshot_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // RELATIVE_PATH exists only from Android Q, so older versions leave the folder to
            // MediaStore.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * manifest 中配置了游戏地址时，配置取自 manifest，否则取 BuildConfig 默认值
     */
    public static boolean isGetConfigByAndroidManifest(Context context) {
        // The value dy-game-h5-url-value counts as not configured, the same as an empty or absent
        // entry.
        String url = getAppMetaData(context, "dy-game-h5-url");
        return !TextUtils.isEmpty(url) && !url.equals("dy-game-h5-url-value");
    }
}
