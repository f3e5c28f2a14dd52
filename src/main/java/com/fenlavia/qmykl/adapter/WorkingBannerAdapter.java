/*
 * Shows banner images and opens a target when one is tapped. Type 0 banners open a configured ad
 * page for the stored user id, and every other type starts WebViewActivity. Banner height is
 * scaled to the screen width when the list holds one or two banners.
 */
package com.fenlavia.qmykl.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.bean.WorkingBannerBean;
import com.fenlavia.qmykl.duoyougame.WebViewActivity;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.ImageLoader;
import com.fenlavia.xianwan.helper.AdPageLauncher;
import com.fenlavia.xianwan.helper.XWADPageConfig;

import java.util.List;

public class WorkingBannerAdapter extends HeaderFooterAdapter<WorkingBannerBean> {

    public WorkingBannerAdapter(Context context, List<WorkingBannerBean> data) {
        super(context, R.layout.item_working_banner, data);
    }

    @Override
    public void convert(CommonViewHolder holder, WorkingBannerBean banner, int position) {
        ImageView img_banner = holder.getView(R.id.img_banner);
        ImageLoader.loadImage(context, banner.img, img_banner);

        // One banner uses a 750:224 ratio of the screen width, so 1080px gives 1080 * 224 / 750 =
        // 322.56, cast to 322. Two banners use 375:112, which also gives 322 for 1080px. Other
        // counts keep the layout height.
        if (getData().size() == 1) {
            img_banner.getLayoutParams().height = (int) ((DisplayUtil.getScreenWidth(context) * 224 / 750f));
        }
        if (getData().size() == 2) {
            img_banner.getLayoutParams().height = (int) ((DisplayUtil.getScreenWidth(context) * 112 / 375f));
        }

        // A new click listener is set on each bind, so the recycled image always opens the banner
        // it currently shows.
        img_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner.type == 0) {
                    UiHelper uiHelper = new UiHelper(context);
                    String userId = uiHelper.appContext.getString("UserId");
                    XWADPageConfig config = new XWADPageConfig.Builder(userId)
                            .pageType(0)
                            .actionBarTitle("闲玩")
                            .msaOAID(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? uiHelper.appContext.getString("imei")
                                    : uiHelper.appContext.getString("android_id"))
                            .build();

                    AdPageLauncher.open(config);
                } else {
                    context.startActivity(new Intent(context, WebViewActivity.class));
                }
            }
        });
    }
}
