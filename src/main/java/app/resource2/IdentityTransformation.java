/*
 * A singleton Transformation that returns the given resource unchanged for any requested size and
 * adds nothing to the disk cache key, so applying it changes neither the output nor its cache
 * identity.
 */
package app.resource2;

import android.content.Context;

import load.Transformation;

import java.security.MessageDigest;

import engine.Resource;

public final class IdentityTransformation implements Transformation {
    private static final Transformation INSTANCE = new IdentityTransformation();

    private IdentityTransformation() { }

    public static IdentityTransformation getInstance() {
        return (IdentityTransformation) INSTANCE;
    }

    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
// Do nothing.
    }
}
