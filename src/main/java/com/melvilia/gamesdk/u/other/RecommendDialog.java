/*
 * Shows a poster dialog that binds the image at posterUrl into "poster_iv". Tapping the poster
 * opens webUrl through PageJumpUtils and then dismisses the dialog. Tapping "close_right_iv" only
 * dismisses it. The activity given to the constructor is kept, so both click handlers can pass it
 * to PageJumpUtils and DialogUtils.
 */
package com.melvilia.gamesdk.u.other;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.xutils.x;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.PageJumpUtils;

public class RecommendDialog extends BaseDialog {

    private Context context;
    private String posterUrl;
    private ImageView posterIv;
    private ImageView closeRightIv;
    private String webUrl;

    public RecommendDialog(Activity context, String posterUrl, String webUrl) {
        super(context);
        this.context = context;
        this.posterUrl = posterUrl;
        this.webUrl = webUrl;
    }

    @Override
    public void initView() {
        posterIv = findViewById("poster_iv");
        closeRightIv = findViewById("close_right_iv");
    }

    @Override
    public void initData() {
        // The image loader binds straight into posterIv, so initView must already have looked the
        // view up.
        x.image().bind(posterIv, posterUrl);
    }

    @Override
    public void initListener() {
        // The superclass setup runs first, so its own listeners are kept before the two click
        // handlers are added.
        super.initListener();
        closeRightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(context, RecommendDialog.this);
            }
        });
        posterIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump starts while the dialog is still showing. The dismissal follows,
                // whatever the jump did.
                PageJumpUtils.jump(context, webUrl);
                DialogUtils.dismissDialogSafely(context, RecommendDialog.this);
            }
        });
    }



    @Override
    public String getLayout() {
        return "dy_recommend_dialog";
    }

}
