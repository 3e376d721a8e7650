/*
 * Modal loading dialog that shows a looping frame animation with an optional message, styled by
 * default with a theme found by name. Its views exist only after onCreate has run, so setMsg only
 * has an effect once the dialog has been created.
 */
package com.xxx.sdk.plugin.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;

public class SimpleProgressDialog extends Dialog {
    private Context context = null;

    public SimpleProgressDialog(Context context) {
        super(context, ResourceUtils.getResourceID(context,
                "R.style.x_p_AlertDialog_Exit"));
        this.context = context;
    }

    public SimpleProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blocks closing by tapping outside; the back key is not affected here.
        setCanceledOnTouchOutside(false);
        this.setContentView(ResourceUtils.getResourceID(context,
                "R.layout.x_p_progress_dialog"));

        int resID = ResourceUtils.getResourceID(context, "R.id.x_p_loadingimage");
        ImageView imageView = (ImageView) findViewById(resID);

        int animID = ResourceUtils.getResourceID(context, "R.anim.x_p_pay_progress_round");
        imageView.setImageResource(animID);
        // The cast assumes the named animation resource is a frame animation, so it yields an
        // AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getDrawable();

        animationDrawable.start();
    }

    /**
     * Looks the text view up on each call and does nothing if it is not found.
     */
    public void setMsg(String msg) {
        TextView txt = (TextView) findViewById(ResourceUtils.getResourceID(context, "R.id.x_p_loadingmsg"));
        if (txt != null) {
            txt.setText(msg);
        }
    }
}
