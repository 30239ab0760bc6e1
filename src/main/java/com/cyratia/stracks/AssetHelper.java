/*
 * Reads the app's bundled assets through the Context's AssetManager: it copies one to a file,
 * loads a typeface and tests whether a path exists. Each method catches its own failures, so none
 * of them throws to the caller.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files and fonts from the app's assets.
 */
class AssetHelper
{
	final Context context;

	AssetHelper( Context context )
	{
		this.context = context;
	}

	/**
	 * Copies the asset to dest, unless dest is there with the asset's length.
	 */
	void copyAsset( String name, File dest )
	{
		try {
			// The whole asset is buffered in memory first, because its length is known only after
			// reading and is needed before dest is touched.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try ( InputStream in = context.getAssets().open( name ) ) {
				byte[] buf = new byte[8192];
				int n;
				while ( ( n = in.read( buf ) ) > 0 ) data.write( buf, 0, n );
			}
			// Only the length is compared: a 4096-byte asset skips a 4096-byte dest but rewrites a
			// 4000-byte one.
			if ( dest.exists() && dest.length() == data.size() ) return;
			try ( OutputStream out = new FileOutputStream( dest ) ) {
				data.writeTo( out );
			}
		} catch ( Exception e ) {
			// Failures are only logged, so the caller cannot tell a skipped copy from a failed
			// one.
			Log.w( "sTracks", "copy asset " + name + ": " + e );
		}
	}

	Typeface loadFont( String name )
	{
		try {
			return Typeface.createFromAsset( context.getAssets(), name );
		} catch ( Exception e ) {
			// A missing or unreadable font falls back to the default typeface.
			return Typeface.DEFAULT;
		}
	}

	/**
	 * Whether path names an asset folder with files, or an asset file.
	 */
	boolean exists( String path )
	{
		try {
			// list returns names for a non-empty folder; a file or an empty folder gives an empty
			// array, so the open below decides those cases.
			String[] files = context.getAssets().list( path );
			if ( files != null && files.length > 0 ) return true;
		} catch ( Exception e ) { }
		try {
			// Opening succeeds only for a file, and the stream is closed at once.
			context.getAssets().open( path ).close();
			return true;
		} catch ( Exception e ) {
			return false;
		}
	}
}
