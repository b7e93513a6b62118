package com.example.profilecount;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * El almacen de medios en las pruebas: el de Robolectric devuelve una imagen en blanco de 100x100; este
 * lee la imagen de verdad de su Uri. Se registra en robolectric.properties.
 */
@Implements(MediaStore.Images.Media.class)
public class MediaStorePrueba {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		// The stream is closed after decoding. decodeStream gives null rather than throwing when
		// the data is not an image, and that null is returned.
		try (InputStream entrada = cr.openInputStream(url)) {
			return BitmapFactory.decodeStream(entrada);
		}
	}
}
