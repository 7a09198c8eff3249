/*
 * Glide creates this with a context and then forwards option setup, component registration and the
 * manifest-parsing flag to one TetraGlideModule, which is built with the instance and kept for its
 * lifetime. It excludes no module classes. Through the factory it returns, every RequestManager
 * Glide builds is an ImageRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import jp.norrilor.brits.android.filer.service.image.ImageRequestManager;
import jp.norrilor.brits.android.filer.service.image.TetraGlideModule;

/**
 * The class Glide looks up by name to apply the app's module. It hands every call to
 * TetraGlideModule, and makes ImageRequestManager the request manager of the app.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The one module instance that each forwarding method delegates to.
     */
    private final TetraGlideModule appGlideModule = new TetraGlideModule();

    /**
     * The context is not used, because the delegate is already built when the field is
     * initialized.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
                                   @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no other module class is skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each build call gives a new ImageRequestManager made from exactly the four arguments
        // Glide passes in.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode,
                                        @NonNull Context context) {
                return new ImageRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
