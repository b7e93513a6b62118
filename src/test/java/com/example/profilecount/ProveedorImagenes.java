/*
 * A content provider that the image tests register under the galeria authority. Every Uri it
 * serves is backed by the static file the test sets before use. query reports that file's path in
 * the DATA column for URI and returns no rows for URI_SIN_RUTA. openFile opens the same file for
 * both, so only the path lookup differs between them.
 */
package com.example.profilecount;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/** La galeria en las pruebas: sirve un unico fichero de imagen por su Uri. */
public class ProveedorImagenes extends ContentProvider {

	static final Uri URI = Uri.parse("content://com.example.profilecount.galeria/imagen/1");
	// la misma imagen, de un proveedor que no da la ruta del fichero
	static final Uri URI_SIN_RUTA = Uri.parse("content://com.example.profilecount.galeria/imagen/2");
	static File fichero;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] proyeccion, String seleccion, String[] args, String orden) {
		// This cursor has no DATA column and no rows, so a lookup of the file path through it
		// finds nothing.
		if (uri.equals(URI_SIN_RUTA))
			return new MatrixCursor(new String[] { MediaStore.Images.Media.DISPLAY_NAME });
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { fichero.getAbsolutePath() });
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String modo) throws FileNotFoundException {
		// The Uri and mode are ignored. When the file has been deleted, ParcelFileDescriptor.open
		// throws FileNotFoundException.
		return ParcelFileDescriptor.open(fichero, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues valores) {
		return null;
	}

	@Override
	public int delete(Uri uri, String seleccion, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues valores, String seleccion, String[] args) {
		return 0;
	}
}
