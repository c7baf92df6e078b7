/*
 * Locates, inspects, copies and deletes app files in two storage areas: the app's external files
 * directory and its internal files directory. Most methods take an isExternal flag that picks
 * getFileFromSDPackageDir or getFileFromDataDir to turn a relative name into a File. The copy
 * methods open the streams and hand them to copyData, which moves the bytes and closes both
 * streams. The StatFs helpers report capacity by multiplying a block count by the block size.
 */
package jp.zalleza.android.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil extends HasContext {
	
	/**
	 * Appended to a base name by isZipDataExists, so "map" is checked as "map.zip".
	 */
	public final static String ZIP_SUFFIX = ".zip";
	
	public FileUtil(Context context) {
		super(context);
		// Turns the inherited debug flag off, which quiets the dLog path traces in this class.
		setIsDebug(false);
	}
	
	public File getSDDir() {
		return Environment.getExternalStorageDirectory();
	}
	
	/**
	 * Returns the app-specific external files directory, or null when no such directory is
	 * available.
	 */
	public File getSDPackageDir(){
		File packageDir = null;

		// OSバージョンがAndroid4.4_K以上の場合は、新しいディレクトリ取得メソッドを利用する
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		    File[] dirs = this.getContext().getExternalFilesDirs(null);
		    // The loop keeps the last non-null entry, so a secondary volume wins over the primary
		    // one: [primary, removable] gives removable, and [primary, null] gives primary.
		    for(File dir:dirs){
		        if(dir != null){
		            packageDir = dir;
		            Log.d("FileUtil" , dir.getAbsolutePath());
		        }
		    }
		}else{
		    packageDir = this.getContext().getExternalFilesDir(null);
		    if (packageDir != null) {
		        Log.d("FileUtil else" , packageDir.getAbsolutePath());
		    }
		}
		
		return packageDir;
	}
	
	/**
	 * If getSDPackageDir returns null, the File(File, String) constructor treats fileName as a
	 * path on its own, relative to the process working directory.
	 */
	public File getFileFromSDPackageDir(String fileName) {
		return new File(this.getSDPackageDir(), fileName);
	}
	
	public String getSDDirPath() {
		return this.getSDDir().getAbsolutePath();
	}
	
	/**
	 * Lists the package directory, not the storage root that getSDDir returns; deleteFiles and
	 * dLogDir iterate this array.
	 */
	public File[] getSDDirFileList() {
		return this.getSDPackageDir().listFiles();
	}
	
	/**
	 * Capacity is measured on the external storage root, not on the package directory.
	 */
	public long getSDAvailableSize() {
		return getAvailableSize(this.getSDDirPath());
	}
	
	public long getSDTotalCapacitySize() {
		return getTotalSize(this.getSDDirPath());
	}
	
	public long getSDFreeSize() {
		return getFreeSize(this.getSDDirPath());
	}
	
	public int getSDBlockSize() {
		return getBlockSize(this.getSDDirPath());
	}
	
	public boolean isSDMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Reports false whenever storage is not mounted, without touching the File.
	 */
	public boolean isSDCanWrite() {
		boolean rtn = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File isdir = this.getSDDir();
			rtn = isdir.canWrite();
		}
		return rtn;
	}
	
	public boolean isSDCanRead() {
		boolean rtn = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File isdir = this.getSDDir();
			rtn = isdir.canRead();
		}
		return rtn;
	}
	
	public long getInternalAvailabelSize() {
		return getAvailableSize(context.getFilesDir().getPath());
	}
	
	public File[] getDataDirFileList() {
		String filePath = context.getFilesDir().getPath();
		File fileList = new File(filePath);
		return fileList.listFiles();
	}
	
	/**
	 * Only builds the File object; it does not check whether the file exists.
	 */
	public File getData(String filePath, boolean isExternal) {
		File localFile = null;
		if (isExternal) {
			localFile = getFileFromSDPackageDir(filePath);
		} else {
			localFile = getFileFromDataDir(filePath);
		}
		return localFile;
	}
	
	public boolean isDataExists(String filePath, boolean isExternal) {
		File localFile = null;
		if (isExternal) {
			localFile = getFileFromSDPackageDir(filePath);
		} else {
			localFile = getFileFromDataDir(filePath);
		}
		dLog(localFile.getPath());
		return localFile.exists();
	}
	
	public boolean isZipDataExists(String filePathBase, boolean isExternal) {
		return isDataExists(filePathBase + ZIP_SUFFIX, isExternal);
	}
	
	/**
	 * Joins the internal files path and the name with "/", so "a/b.txt" becomes <filesDir>/a/b.txt
	 * and subdirectories are kept.
	 */
	public File getFileFromDataDir(String filePath) {
		String path = context.getFilesDir().getPath() + "/" + filePath;
		dLog("DATA FILE PATH -> " + path);
		return new File(path);
	}
	
	/**
	 * Copies an asset into the chosen storage area and returns true only when the whole copy
	 * completed; any IOException is logged and gives false.
	 */
	public boolean copyDataFromAssets(String assetFilePath, String inFilePath, boolean isExternal) {
		boolean rtn = false;
		BufferedInputStream is = null;
		FileOutputStream fos = null;
		try {
			is = new BufferedInputStream(context.getAssets().open(assetFilePath));
			File dstFile = null;
			if (isExternal) {
				dstFile = getFileFromSDPackageDir(inFilePath);
			} else {
				dstFile = getFileFromDataDir(inFilePath);
			}
			dLog("COPY ", dstFile.getPath());
			// Creates missing parent directories first, so nested names such as "x/y.dat" can be
			// written.
			dstFile.getParentFile().mkdirs();
			fos = new FileOutputStream(dstFile);
			copyData(is, fos);
			rtn = true;
		} catch (IOException e) {
			dLog("EXCEPTION ", e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					eLog("IOException", e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					eLog("IOException", e);
				}
			}
		}
		return rtn;
	}
	
	public boolean copyDataToInternalFromExternal(String inFilePath ) {
		File file = getFileFromSDPackageDir(inFilePath);
		return copyDataToInternal(file);
	}
	
	/**
	 * Copies the file into internal storage under its bare name. Any directories in the source
	 * path are dropped, and an existing internal file with the same name is overwritten.
	 */
	public boolean copyDataToInternal(File file ) {
		boolean rtn = false;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			// The parameter is reused for the destination once the input stream has been opened on
			// the original file.
			file = getFileFromDataDir(file.getName());
			FileOutputStream fos = new FileOutputStream(file);
			file.getParentFile().mkdirs();
			copyData(bis, fos);
			rtn = true;
		} catch (IOException e) {
			eLog("IOException ", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					eLog("IOException", e);
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					eLog("IOException", e);
				}
			}
		}
		return rtn;
	}
	
	public boolean copyDataToExternalFromInternal(String inFilePath ) {
		File file = getFileFromDataDir(inFilePath);
		return copyDataToExternal(file);
	}
	
	/**
	 * Mirror of copyDataToInternal: it reads the given file and writes it to the external package
	 * directory under the same bare name.
	 */
	public boolean copyDataToExternal(File file ) {
		boolean rtn = false;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			file = getFileFromSDPackageDir(file.getName());
			FileOutputStream fos = new FileOutputStream(file);
			file.getParentFile().mkdirs();
			copyData(bis, fos);
			rtn = true;
		} catch (IOException e) {
			dLog(e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					eLog("IOException", e);
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					eLog("IOException", e);
				}
			}
		}
		return rtn;
	}

	/**
	 * Closes both streams in its finally block, so the callers' later close calls reach streams
	 * that are already closed.
	 */
	private void copyData(BufferedInputStream bis, OutputStream os) throws IOException {
		int size;
		byte[] buffer = new byte[1024];
		try {
			// Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
			while ((size = bis.read(buffer)) > 0) {
				os.write(buffer, 0, size);
			}
			os.flush();
		} catch (IOException e) {
			throw e;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					throw e;
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					throw e;
				}
			}
		}
	}

	public int getBlockSize(String path) {
		StatFs statFs = new StatFs(path);
		return statFs.getBlockSize();
	}

	public int getBlockSize(StatFs statFs) {
		return statFs.getBlockSize();
	}
	
	public int getAvailableBlocks(String path) {
		StatFs statFs = new StatFs(path);
		return statFs.getAvailableBlocks();
	}

	/**
	 * The block count is widened to long before multiplying: 1,000,000 blocks × 4096 bytes =
	 * 4,096,000,000, which exceeds the int maximum of 2,147,483,647.
	 */
	public long getAvailableSize(String path) {
		StatFs statFs = new StatFs(path);
		int availableBlock = statFs.getAvailableBlocks();
		return ((long)availableBlock) * getBlockSize(statFs);
	}

	public int getTotalBlock(String path) {
		StatFs statFs = new StatFs(path);
		return statFs.getBlockCount();
	}

	public long getTotalSize(String path) {
		StatFs statFs = new StatFs(path);
		return ((long)statFs.getBlockCount()) * getBlockSize(statFs);
	}

	public int getFreeBlocks(String path) {
		StatFs statFs = new StatFs(path);
		return statFs.getFreeBlocks();
	}

	public long getFreeSize(String path) {
		StatFs statFs = new StatFs(path);
		return ((long)statFs.getFreeBlocks()) * getBlockSize(statFs);
	}
	
	/**
	 * Returns -1 for a null or missing file, so callers can tell "absent" apart from an empty file
	 * of length 0.
	 */
	public long getFileSize(File file) {
		return (file != null && file.exists()) ? file.length() : -1;
	}
	
	/**
	 * Only positive sizes are added, so missing files (-1) and empty files (0) contribute nothing.
	 */
	public long sumFileSize(File[] files) {
		long totalSize = 0;
		for (File file: files) {
			long size = getFileSize(file);
			if (size > 0) {
				totalSize += size;
			}
		}
		return totalSize;
	}

	/**
	 * Deletes every top-level entry in the chosen directory whose name is not in exceptFileNames;
	 * an empty exception array deletes them all.
	 */
	public boolean deleteFiles(String[] exceptFileNames, boolean isExternal) {
		File[] fileList = null;
		if (isExternal) {
			fileList = getSDDirFileList();
		} else {
			fileList = getDataDirFileList();
		}
		for (File file: fileList) {
			boolean isDelete = true;
			// Once a name matches, isDelete stays false for the rest of the loop.
			for (String exceptFileName: exceptFileNames) {
				if (isDelete) {
					isDelete = !file.getName().equals(exceptFileName);
				}
			}
			if (isDelete) {
				file.delete();
			}
		}
		// Always returns true, whatever File.delete reported for each entry.
		return true;
	}
	
	/**
	 * Logs which area is listed, then writes one line per entry name.
	 */
	public void dLogDir(boolean isExternal) {
		File[] files = null;
		if (isExternal) {
			files = getSDDirFileList();
		} else {
			files = getDataDirFileList();
		}
		dLog(" LIST ", (isExternal ? " EXTERNAL " : " INTERNAL "));
		for (File file: files) {
			dLog(" ", file.getName());
		}
	}
	
}
