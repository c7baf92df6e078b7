/*
 * Copies bundled zip archives from the app's assets into the app's data directory as an
 * asynchronous asset load, and keeps the FileUtil it used. loadAsync goes through DEFAULT_ZIPS,
 * copies each archive that is not yet in the data directory, and reads that archive's entries. It
 * then stores the FileUtil in a field, which the four-parameter loadSync returns. No dependencies
 * are declared, and the parameter type adds nothing to the base parameters.
 */
package com.draratro.aclock.asset;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.FileUtil;
import jp.zalleza.android.util.ZipUtil;

/**
 * アセットマネージャでコピーする場合のローダ.
 */
public class AssetDataCopyLoader extends AsynchronousAssetLoader<FileUtil, AssetDataCopyLoader.AssetDataCopyLoaderParameter> {

    // デフォルトのイメージzipファイル
    protected static final String DEFAULT_IMAGE_ZIP = "plitvice.zip";
    // デフォルトのインデックスzipファイル
    protected static final String DEFAULT_INDEX_ZIP = "index.zip";

    // コピーするzip
    protected static final String[] DEFAULT_ZIPS = new String[] {
            DEFAULT_IMAGE_ZIP
    };

    /**
     * Null until loadAsync reaches its last line; after that it holds the instance used for the
     * copies.
     */
    private FileUtil fileUtil;

    public AssetDataCopyLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetDataCopyLoaderParameter parameter) {
        FileUtil fileUtil = new FileUtil(ContextManager.getInstance().getContext());
        ZipUtil zipUtil = new ZipUtil();

        // Only DEFAULT_IMAGE_ZIP is in this array, so DEFAULT_INDEX_ZIP is never copied by this
        // loop.
        for (String zipName : DEFAULT_ZIPS) {
            // The existence check means each archive is copied only on the first load; on later
            // runs an archive already in the data directory is left untouched.
            if (!fileUtil.isDataExists(zipName, false)) {
                fileUtil.copyDataFromAssets(zipName, zipName, false);
                // Opens the freshly copied archive by its path in the data directory and lists its
                // entries; the returned entries are not kept.
                zipUtil.getEntries(fileUtil.getFileFromDataDir(zipName).getPath());
            }
        }
        // Assigned after the loop, so a later read sees the field only once every listed archive
        // has been handled.
        this.fileUtil = fileUtil;
    }

    public FileUtil loadSync(AssetManager manager, String fileName, AssetDataCopyLoaderParameter parameter) {
        return fileUtil;
    }

    @Override
    public FileUtil loadSync(AssetManager manager, String fileName, FileHandle file, AssetDataCopyLoaderParameter parameter) {
        return null;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetDataCopyLoaderParameter parameter) {
        // In libGDX a null array from getDependencies means the asset has no dependencies to load
        // first.
        return null;
    }

    static public class AssetDataCopyLoaderParameter extends AssetLoaderParameters<FileUtil> {

    }
}
