package com.jalririo.taipingshan.views;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point of the project's Glide API: the request managers Glide hands out are GlideRequests
 * (see com.bumptech.glide.GeneratedAppGlideModuleImpl), so their requests come back as GlideRequest.
 */
public final class GlideApp {
    private GlideApp() {
    }

    /**
     * The request manager tied to the activity's lifecycle.
     */
    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
