/*
 * Sets up app-wide state. Each getResources call applies display-fit scaling with a base of 320
 * before returning the resources. onCreate looks up the config XML and the app name by resource
 * name and registers the GgeeSession with them, the icon, the activity class name and the value 2.
 */
package com.norratro.minerva;

import android.app.Application;
import android.content.res.Resources;

import com.norratro.GgeeSession;
import com.norratro.sdk.res.Drawables;
import com.norratro.utils.android.DisplayScale;

/**
 * ミネルヴァアプリのアプリクラスです.
 */
public class MinervaApplication extends Application {

    /**
     * ディスプレイの解像度に合わせた拡大率を設定して、リソースを返す.
     * @return リソースオブジェクト
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // The scale is applied again on every call rather than once.
        DisplayScale.setDisplayFitScale(this, res, 320);  // 解像度に合わせて拡大/縮小する
        return res;
    }

    /**
     * アプリ起動時にGgeeのセッション登録とアプリ情報などを設定を行います.
     */
	@Override
    public void onCreate() {
        super.onCreate();
        Resources res = this.getResources();
        // getIdentifier returns 0 when no resource has that name, and getString on 0 then throws.
        int configRes = res.getIdentifier("ggee_config", "xml", this.getPackageName());
        int appNameRes = res.getIdentifier("app_name", "string", this.getPackageName());
        int iconDrawable = Drawables.icon;
        GgeeSession.create(this, configRes, this.getString(appNameRes), iconDrawable, "com.norratro.minerva.MinervaActivity", 2);
    }
}
