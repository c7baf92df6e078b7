/*
 * Opens zip archives by path to list entries, look one up, or read one entry as a stream or as a
 * UTF-8 XML pull parser. getEntryStream and getEntryXML keep the open archive and stream in
 * fields, so call inputStreamClose after reading and before opening another, or the earlier pair
 * can no longer be closed through this object. Failures are logged or swallowed and returned as
 * null.
 */
package jp.zalleza.android.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

/**
 *<p>
 * 指定したzipファイルをStreamで読み込むためのクラスです。<br />
 */
public class ZipUtil extends LogUtil{

	protected LogUtil logUtil;

	public static final String HERITAGE_XML = "heritage.xml";
	public static final String FLOWER_TEXT = "flower.txt";

	public static final String INDEX_XML = "index.xml";

    private InputStream is = null;
    private ZipFile zipFile = null;

    /**
     * コンストラクタ
     */
    public ZipUtil() {
    	setIsDebug(false);
    }

	/**
	 * The archive is closed before returning, and any exception yields null rather than an empty
	 * array.
	 */
	public ZipEntry[] getEntries(String path){
		ZipEntry[] rtn = null;
		try
		{
			ZipFile zipFile = new ZipFile( path );
			ArrayList<ZipEntry> entries = new ArrayList<ZipEntry>();

			Enumeration<? extends ZipEntry> enu = zipFile.entries(); 

			while( enu.hasMoreElements() )
			{
				ZipEntry entry = enu.nextElement();
				entries.add( entry );
			}

			zipFile.close();

			rtn =  entries.toArray( new ZipEntry[0] );
		}
		catch( Exception e)
		{
		}
		return rtn;
	}

	public InputStream getEntryStream(String path, String entryName){
		dLog( "getEntryStream : PATH -> "+path+" :: entry "+entryName );

		try {
			zipFile = new ZipFile( path );
			ZipEntry entry = zipFile.getEntry( entryName );
			is = zipFile.getInputStream( entry );
		}
		catch ( Exception e) {
			dLog("Exception ", e );
			// Closing clears the is field, so a failed open returns null.
			inputStreamClose();
		}

		return is;
	}

	public XmlPullParser getEntryXML( String path, String entryName ){
		XmlPullParser rtn = null;
		try {

			XmlPullParser parser = Xml.newPullParser();

			InputStream is = getEntryStream( path, entryName);

			// The parser reads the stream held in the is field, so call inputStreamClose only
			// after parsing ends.
			parser.setInput(is, "UTF-8");
			rtn = parser;
		}catch ( Exception e) {
			dLog("Exception ", e);
			inputStreamClose();
		}
		return rtn;
	}

	/**
	 * Nulls each field after closing it, so repeated calls are harmless; close errors are only
	 * logged.
	 */
	public void inputStreamClose(){
		if(is != null)
		{
			try{
				is.close();
			}catch ( IOException e) {
				eLog("IOException ", e);
			}
			is = null;
		}

		if( zipFile != null )
		{
			try
			{
				zipFile.close();
			}catch ( IOException e ) {
				eLog("IOException ", e);
			}
			zipFile = null;
		}
	}

	/**
	 * 指定したパスファイルを返す
	 */
	public ZipFile getZipFile( String path )
	{
		// Null if the archive cannot be opened. inputStreamClose does not track this file, so the
		// caller must close it.
		ZipFile file = null;
		try
		{
			file = new ZipFile( path );
		}
		catch( Exception e)
		{
			dLog( "GET ZIP Exception : "+path +" "+ e.toString() );
		}
		return file;
	}

	public ZipEntry getEntry( ZipFile zipFile, String entryName )
	{
		// A null archive, a missing entry or a lookup exception all give null.
		ZipEntry entry = null;
		if( zipFile != null )
		{
			dLog( "getEntry : PATH -> "+zipFile.getName()+" :: entry "+entryName );
			try
			{
				entry = zipFile.getEntry( entryName );
			}
			catch ( Exception e)
			{
				dLog( "Exception "+ e.toString() );
			}
		}

		return entry;
	}
}
