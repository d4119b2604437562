/** Stand-in for Glide's AppGlideModule, the base of the app's Glide module; it sets nothing. */
package com.bumptech.glide.module;

public abstract class AppGlideModule {
}
