/*
 * Glide model-loader factory for PackageKey models; its loader reads no bytes or files and reports
 * the key itself as local data that is ready at once.
 */
package com.torrorio.httpcanary.utils.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

public final class PackageKeyFactory implements ModelLoaderFactory<PackageKey, PackageKey> {
    @Override
    public final ModelLoader<PackageKey, PackageKey> build(MultiModelLoaderFactory multiFactory) {
        // The key is handed on unchanged as its own data; the icon decoder does the actual work.
        return new ModelLoader<PackageKey, PackageKey>() {
            @Override
            public final LoadData<PackageKey> buildLoadData(PackageKey packageKey, int width, int height, Options options) {
                // The cache key wraps the PackageKey, so two requests for the same package name
                // resolve to the same cached result.
                return new LoadData<>(new ObjectKey(packageKey), new DataFetcher<PackageKey>() {
                    // Nothing is opened or held, so cleanup and cancel have no work.
                    @Override
                    public final void cleanup() {
                    }

                    @Override
                    public final void cancel() {
                    }

                    @Override
                    public final void loadData(Priority priority, DataCallback<? super PackageKey> callback) {
                        // Delivers synchronously on the calling thread, leaving no in-flight work
                        // for cancel to stop.
                        callback.onDataReady(packageKey);
                    }

                    @Override
                    public final DataSource getDataSource() {
                        // Reported as local data, which Glide's disk-cache strategy weighs when
                        // choosing what to store.
                        return DataSource.LOCAL;
                    }

                    @Override
                    public final Class<PackageKey> getDataClass() {
                        return PackageKey.class;
                    }
                });
            }

            // Every PackageKey is accepted; a missing package fails only later, in the decoder.
            @Override
            public final boolean handles(PackageKey packageKey) {
                return true;
            }
        };
    }

    @Override
    public final void teardown() {
    }
}
