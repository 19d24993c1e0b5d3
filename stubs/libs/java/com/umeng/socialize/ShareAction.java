// Stand-in for Umeng share (com.umeng.socialize.ShareAction), which the package registry does not serve.
// Umeng is an outside service: open() shows a plain platform list, share() hands the link to Android's
// share chooser (ACTION_SEND) and reports onStart then onResult to the UMShareListener.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private String text;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the display list; a pick goes to the board listener, or else is shared directly. */
    public void open(ShareBoardConfig config) {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) names[i] = displayList[i].toSnsPlatform().mShowWord;
        new AlertDialog.Builder(activity)
                .setTitle(config == null ? null : config.mTitleText)
                .setItems(names, (dialog, which) -> {
                    SHARE_MEDIA media = displayList[which];
                    if (boardListener != null) {
                        boardListener.onclick(media.toSnsPlatform(), media);
                    } else {
                        setPlatform(media).share();
                    }
                })
                .show();
    }

    public void share() {
        StringBuilder body = new StringBuilder();
        String subject = null;
        if (web != null) {
            subject = web.getTitle();
            if (subject != null) body.append(subject).append('\n');
            if (web.getDescription() != null) body.append(web.getDescription()).append('\n');
            // In this stub the thumbnail set on the UMWeb is never sent, unlike Umeng, which
            // shares it as part of the web card.
            body.append(web.toUrl());
        } else if (text != null) {
            body.append(text);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (subject != null) send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (listener != null) listener.onStart(platform);
        try {
            activity.startActivity(Intent.createChooser(send,
                    platform == null ? subject : platform.toSnsPlatform().mShowWord));
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(platform, e);
            return;
        }
        // In this stub onResult fires as soon as the chooser opens, whether or not anything is
        // sent, and onCancel is never called. Umeng reports the result the target platform
        // returns.
        if (listener != null) listener.onResult(platform);
    }
}
