/*
 * Binds SettingActivity's four view fields after the parent binding has filled the title bar, and
 * on unbind clears them before the parent clears its own. A missing id or a wrong view type makes
 * a lookup throw, so the layout must contain layout_apk_download, tv_download_type, btn_logout and
 * tv_version.
 */
package com.velronex.guide.android.ui.activity;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class SettingActivity_ViewBinding extends TitleBarActivity_ViewBinding {
    private SettingActivity target;

    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        super(target, source);

        this.target = target;

        target.layout_apk_download = Utils.findRequiredViewAsType(source, R.id.layout_apk_download, "field 'layout_apk_download'", ConstraintLayout.class);
        target.tvDownloadType = Utils.findRequiredViewAsType(source, R.id.tv_download_type, "field 'tvDownloadType'", TextView.class);
        target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'btnLogout'", Button.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // A second unbind throws here instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layout_apk_download = null;
        target.tvDownloadType = null;
        target.btnLogout = null;
        target.tvVersion = null;

        super.unbind();
    }
}
