/*
 * Registers the app's Glide module so Glide generates the app's API.
 */
package com.belsario.scanbaby.models;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
    }
