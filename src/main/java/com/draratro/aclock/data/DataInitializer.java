/*
 * Moves the app's data files between the internal data directory and the SD directory, checks free
 * space before a copy or an added file, sums and formats file sizes, and deletes directory
 * contents except a keep-list. Every operation gets its directory listing through the shared
 * FileUtil, with a boolean choosing the SD side or the data side. The copy methods do not check
 * space themselves; the check methods are separate calls. The files v2_index.zip and gaClientId
 * are not copied outward, and the ExceptIndexZip delete methods always keep both.
 */
package com.draratro.aclock.data;

import android.content.Context;

import java.io.File;

import jp.zalleza.android.util.FileUtil;
import jp.zalleza.android.util.HasContext;
import jp.zalleza.android.util.StringUtil;

public class DataInitializer extends HasContext {

    /**
     * Shared helper for directory listings, free space, sizes and copies; it is created in the
     * constructor and given this object's debug flag.
     */
    protected FileUtil fileUtil = null;

    public DataInitializer(Context context) {
        super(context);
        fileUtil = new FileUtil(context);
        // Debug logging is switched off here, and the same flag is passed to fileUtil so both log
        // or stay silent together; debugDir prints nothing while the flag stays false.
        setIsDebug(false);
        fileUtil.setIsDebug(getIsDebug());
    }

    /**
     * check if it can be copied to the storage
     *
     * @param isFromExternal copy from external to internal?
     * @return check result
     */
    public boolean checkToBeAbleToCopyStorage(boolean isFromExternal) {
        long fileSum = 0;
        long availableStorage = 0;
        // Free space is read on the destination side: copying from external measures internal
        // space, and the reverse measures SD space. The file sum below is taken from the source
        // side.
        if (isFromExternal) {
            availableStorage = fileUtil.getInternalAvailabelSize();
        } else {
            availableStorage = fileUtil.getSDAvailableSize();
        }
        fileSum = sumFileSize(isFromExternal);
        dLog("#checkToBeAbleToCopyStorage storage ", availableStorage, " file ", fileSum);
        // The check is strict, so equal sizes fail: 100 bytes free against 100 bytes of files
        // returns false, while 101 bytes free returns true.
        if (availableStorage <= fileSum) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * check if it can be added to the storage
     */
    public boolean checkToBeAbleToFileAdd(boolean isAddExternal, long fileSize) {
        long availableStorage;
        // Unlike the copy check, the flag here names the destination itself: true measures SD
        // space and false measures internal space. Equal sizes also return false.
        if (isAddExternal) {
            availableStorage = fileUtil.getSDAvailableSize();
        } else {
            availableStorage = fileUtil.getInternalAvailabelSize();
        }
        dLog("#checkToBeAbleToFileAdd storage ", availableStorage, " file ", fileSize);
        if (availableStorage <= fileSize) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * sum file size
     *
     * @param isExternal sum files in external storage?
     * @return sum size
     */
    public long sumFileSize(boolean isExternal) {
        File[] fileList;
        if (isExternal) {
            fileList = fileUtil.getSDDirFileList();
        } else {
            fileList = fileUtil.getDataDirFileList();
        }
        return fileUtil.sumFileSize(fileList);
    }

    /**
     * get size by translated strings
     */
    public String[] getByteStrings(long val) {
        return StringUtil.longToByteStrings(val);
    }

    /**
     * get size by translated strings
     */
    public String[] getByteStrings(boolean isExternal) {
        long byteSum = sumFileSize(isExternal);
        return getByteStrings(byteSum);
    }

    /**
     * copy files from internal to external
     */
    public boolean copyDataToExternal() {
        boolean rtn = false;

        dLog("#copyDataToExternal");

        File[] fileList = this.fileUtil.getDataDirFileList();

        // rtn turns true on the first listed file even when that file is skipped, so the result
        // means the data listing was non-empty, not that anything was copied.
        for (File file : fileList) {

            // skip indexFile and gaClientId
            if (!file.getName().equals("v2_index.zip") && !file.getName().equals("gaClientId")) {
                fileUtil.copyDataToExternal(file);
            }
            dLog(" ", file.getName());
            rtn = true;
        }

        return rtn;
    }

    /**
     * copy files from external to internal
     */
    public boolean copyDataToInternal() {
        boolean rtn = false;

        dLog("#copyDataToInternal");

        File[] fileList = fileUtil.getSDDirFileList();

        for (File file : fileList) {
            // skip indexFile
            if (!file.getName().equals("v2_index.zip")) {
                fileUtil.copyDataToInternal(file);
            }
            dLog(" ", file.getName());
            rtn = true;
        }

        return rtn;
    }

    public boolean copyHeritqgeToInternal(String heritagePath) {
        return false;
    }

    /**
     * delete files except index.zip
     */
    public boolean deleteFilesExceptIndexZipInInternal(String[] exceptFileNames) {
        return deleteFilesExceptIndexZip(exceptFileNames, false);
    }

    /**
     * delete files except index.zip
     */
    public boolean deleteFilesExceptIndexZipInExternal(String[] exceptFileNames) {
        return deleteFilesExceptIndexZip(exceptFileNames, true);
    }

    public boolean deleteFilesExceptIndexZip(String[] exceptFileNames, boolean isExternal) {
        // Builds the keep-list as the caller's names plus two fixed names at the end, e.g. {"a"}
        // becomes {"a", "v2_index.zip", "gaClientId"}. A null array fails at .length, and an empty
        // one keeps only the two fixed files.
        String[] exceptFileWithIndex = new String[exceptFileNames.length + 2];
        System.arraycopy(exceptFileNames, 0, exceptFileWithIndex, 0, exceptFileNames.length);
        exceptFileWithIndex[exceptFileWithIndex.length - 2] = "v2_index.zip";
        exceptFileWithIndex[exceptFileWithIndex.length - 1] = "gaClientId";
        return deleteFiles(exceptFileWithIndex, isExternal);
    }

    /**
     * delete files
     */
    public boolean deleteFiles(String[] exceptFileNames, boolean isExternal) {

        File[] fileList;

        if (isExternal) {
            fileList = this.fileUtil.getSDDirFileList();
        } else {
            fileList = this.fileUtil.getDataDirFileList();
        }

        for (File file : fileList) {
            boolean isDelete = true;

            // if exist in exceptFileNames,删除してはいけません
            for (String exceptFileName : exceptFileNames) {
                // Once a name matches, isDelete stays false for the rest of the loop, so a file is
                // deleted only when its name equals none of the except names. An empty except
                // array deletes every listed file.
                if (isDelete) {
                    if (!file.getName().equals(exceptFileName)) {
                        isDelete = true;
                    } else {
                        isDelete = false;
                    }
                }
            }
            if (isDelete) {
                // The result of delete is not checked, and the method returns true in every case.
                file.delete();
            }
        }
        return true;
    }

    /**
     * Logs both directory listings through fileUtil, but only when debug is on, and the
     * constructor turns it off.
     */
    public void debugDir() {
        if (getIsDebug()) {
            fileUtil.dLogDir(true);
            fileUtil.dLogDir(false);
        }
    }

}
