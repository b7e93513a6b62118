/*
 * Loads an image chosen in a picker or taken by the camera app, runs it through the grey-zone,
 * Sobel and binarisation steps, and counts contours like a selected one. onCreate starts either
 * the picker or the camera intent, and onActivityResult turns the returned bitmap into
 * imagenMATOriginal and passes it to Tratamiento. Tratamiento builds ImagenTratada and a clean
 * copy, asks seleccioncontornos for a contour index and draws that contour. In selection mode a
 * tap picks another contour; in edit mode a tap adds a mark and raises the count. The calcular
 * button draws every matching contour and sets the count, and OK returns the count to the caller.
 */
package com.example.profilecount;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.InstallCallbackInterface;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class TratamientoDeImagen extends Activity implements CameraBridgeViewBase.CvCameraViewListener2,
LoaderCallbackInterface, SeekBar.OnSeekBarChangeListener{


	private ImageButton boton_selec_imagen;
	private ImageButton boton_tomar_foto;
	private ImageButton boton_cancel;
	private ImageButton boton_ok;
	private EditText txtResultado;
	private ImageView img;
	private CheckBox chkEditar;
	private SeekBar tolerancia;

	private static final int SELECT_PICTURE = 1;
	private static final int TAKE_PHOTO = 2;
	private String selectedImagePath="";

	private Uri uriFoto;
	private String imgPath="";
	private Uri imgUri;
	
	Bitmap input;	

	/**
	 * Working image that marks build up on: edit taps draw straight into it, and
	 * PintarTodosLosContornos replaces it with its drawn copy.
	 */
	private Mat ImagenTratada;
	/**
	 * Copy taken right after binarisation, before anything is drawn; selection taps draw on a
	 * fresh clone of it so only the latest selection shows.
	 */
	private Mat ImagenTratadaLimpia;
	/**
	 * RGBA Mat of the loaded bitmap, kept so a tolerance change can rerun Tratamiento from the
	 * source.
	 */
	private Mat imagenMATOriginal;

	private SeleccionContornos seleccioncontornos= new SeleccionContornos();
	/**
	 * Index into seleccioncontornos of the selected contour, set by the first Tratamiento pass and
	 * by selection taps.
	 */
	private int contornoIndice=0;
	/**
	 * Count shown in txtResultado and returned by OK; PintarTodosLosContornos sets it and each
	 * accepted edit tap adds one.
	 */
	private int numerofinal=0;
	Mat imagenRecurso_;
	boolean recargarRecurso=false;
	private RadioButton rbEditar;
	private RadioButton rbSeleccion;

	/**
	 * Radius, and also stroke thickness, of the marker circles; set from the drawn contour's
	 * bounding box in dibujarResultado or by getRadioTipoFromBB on selection.
	 */
	private int radioTipo=0;
	
    private CameraBridgeViewBase cameraView; // Para la camara
    private int indiceCamara = 0;
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_CAMERA_INDEX = "cameraIndex";
    private static final String STATE_IMG_URI = "imgUri";
    private static final String STATE_IMG_PATH = "imgPath";
    /**
     * Replaced by the real frame size in onCameraViewStarted.
     */
    private int cam_anchura = 3269;
    private int cam_altura = 1836;
    private boolean guardarSiguienteImagen = false;
    
    String ultimaCadena="x"; long ultimoTiempo=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Keeps the screen on while this activity is visible.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.tratamiento_de_imagen);
		
		img= (ImageView) this.findViewById(R.id.vista_camara);
		boton_ok = (ImageButton) findViewById(R.id.boton_ok);
		boton_cancel = (ImageButton) findViewById(R.id.boton_cancel);
		txtResultado = (EditText) findViewById(R.id.txtResultado);
		rbEditar= (RadioButton) findViewById(R.id.rdbEditar);
		rbSeleccion= (RadioButton) findViewById(R.id.rdbSeleccion);
		tolerancia= (SeekBar) this.findViewById(R.id.tolerancia);
		tolerancia.setOnSeekBarChangeListener(this);
		
		cameraView = (CameraBridgeViewBase) findViewById(R.id.cameraView);
        cameraView.setCvCameraViewListener(this);
        cameraView.setCameraIndex(indiceCamara);
        
		 Bundle extras = getIntent().getExtras();
		 // Defaults to "IMAGEN" when there are no extras or no such key; "FOTO" opens the camera
		 // app, and any other value opens nothing.
		 String origen=(extras!=null) ? extras.getString("origen", "IMAGEN") : "IMAGEN";
		 
		 // Acts only on ACTION_UP and always returns true, so the view consumes every touch.
		 img.setOnTouchListener(new View.OnTouchListener () {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int accion=event.getAction();
					// sin imagen cargada no hay nada que tocar
					if (ImagenTratada==null)
						return true;
					if (rbEditar.isChecked()==true)
						{
						if (accion== MotionEvent.ACTION_UP)
							{
							Point p= new Point();
							p.x=(int)event.getX();
							p.y=(int)event.getY();
							// Maps view pixels to Mat pixels; (0,0) comes back when the tap lies
							// beyond the image, which is why the check below skips it.
							p=pasarPuntoImgviewAPuntoMat(p,img.getWidth(),img.getHeight(),ImagenTratada.cols(),ImagenTratada.rows());
							if (p.x!=0 || p.y!=0)  // si no es 0,0 es punto valido
								{
								// Each accepted tap adds one to the count and is drawn into
								// ImagenTratada, so it stays until the image is reprocessed.
								numerofinal++;
					    		txtResultado.setText(Integer.toString(numerofinal));
								PintaUnCirculoEn(p,false);
								}
							}
						}
					else{
						if (accion== MotionEvent.ACTION_UP)
						{
						Point p= new Point();
						p.x=(int)event.getX();
						p.y=(int)event.getY();
						p=pasarPuntoImgviewAPuntoMat(p,img.getWidth(),img.getHeight(),ImagenTratada.cols(),ImagenTratada.rows());
						// An index above getIndiceMaxContorno() means no contour encloses the
						// tapped point; the previous selection then stays.
						int indice=seleccioncontornos.buscarContorqueRodeaPunto(p);
						if (indice>seleccioncontornos.getIndiceMaxContorno())
							mostrarToast("Contorno no encontrado");
						else {
							contornoIndice=indice;
							// The marker radius follows the newly chosen contour's size.
							radioTipo=seleccioncontornos.getRadioTipoFromBB(contornoIndice);
				    		if (p.x!=0 || p.y!=0)  // si no es 0,0 es punto valido
					    		PintaUnCirculoEn(p,true);
					    	}
						}
					}
					
					return true;
				}});       

			// al recrearse la actividad no se abren otra vez; se recupera donde deja la camara la foto
			if (savedInstanceState!=null){
				imgUri=savedInstanceState.getParcelable(STATE_IMG_URI);
				imgPath=savedInstanceState.getString(STATE_IMG_PATH, "");
			}
			else if (origen.equals("IMAGEN")){
				lanzarCapturaDeImagen();
			}
			else if(origen.equals("FOTO")){
				lanzarTomarFoto();
			}
		}

	public void mostrarToast(String texto)
	{
    	Toast.makeText(TratamientoDeImagen.this, texto, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Draws a red ring whose thickness equals radioTipo at p. With limpiaImagen true it draws on a
	 * throwaway clone of the clean image, so the mark disappears on the next redraw. With false it
	 * draws into ImagenTratada, so the mark persists. matToBitmap needs the bitmap to match the
	 * Mat's size, so the false branch relies on ImagenTratada having the original's dimensions.
	 */
	public void PintaUnCirculoEn(Point p, boolean limpiaImagen)
	{
			if (limpiaImagen){
			Mat Imag=ImagenTratadaLimpia.clone();
		 	
			Core.circle(Imag,p,radioTipo, new Scalar(255, 0, 0),radioTipo, 8, 0);	
	
			Bitmap salidaBitmap= Bitmap.createBitmap(Imag.cols(), Imag.rows(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(Imag,salidaBitmap);        
	
			img.setImageBitmap(null);
		    img.setImageBitmap(salidaBitmap);
			}
			else{
				Core.circle(ImagenTratada,p,radioTipo, new Scalar(255, 0, 0),radioTipo, 8, 0);
				
				Bitmap salidaBitmap= Bitmap.createBitmap(imagenMATOriginal.cols(), imagenMATOriginal.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(ImagenTratada,salidaBitmap);        
		
				img.setImageBitmap(null);
			    img.setImageBitmap(salidaBitmap);
			}
	}
	
	
	

	/**
	 * Scales both axes by the larger of the two Mat-to-view ratios, which treats the image as
	 * fitted inside the view from the top-left corner. Example: a 2000x1000 Mat in a 1000x800 view
	 * gives ratios 2 and 1.25. Both axes then use 2, so a tap at (500,300) maps to (1000,600),
	 * while a tap at y=600 maps to y=1200. That exceeds the 1000 rows and returns (0,0). A real
	 * tap at the corner also gives (0,0).
	 */
	public Point pasarPuntoImgviewAPuntoMat(Point p,double IVx,double IVy,double Matx,double Maty)
	{
		double factorDeEscala_x,factorDeEscala_y;
		Point punto=new Point();
		Log.d("JEG","Mat: "+Integer.toString(ImagenTratada.cols())+" x "+Integer.toString(ImagenTratada.rows()));
		Log.d("JEG","Img: "+Integer.toString(img.getWidth())+" x "+Integer.toString(img.getHeight()));
		
		factorDeEscala_x=(double)ImagenTratada.cols()/img.getWidth();
		factorDeEscala_y=(double)ImagenTratada.rows()/img.getHeight();
		
		if (factorDeEscala_y>factorDeEscala_x)  // mas escalado en vertical pero usar toda la imagen en horizontal
			{
			punto.x=p.x*factorDeEscala_y;
			punto.y=p.y*factorDeEscala_y;
			if (punto.x>ImagenTratada.cols()){punto.x=0;punto.y=0;}
			}
		else
		{
		//mas escalado horizontalmente
			punto.x=p.x*factorDeEscala_x;
			punto.y=p.y*factorDeEscala_x;
			if (punto.y>ImagenTratada.rows()){punto.x=0;punto.y=0;}
		}

		return punto;
	}

	/**
	 * Builds a file under DCIM named with the current millisecond time. Its URI and path are kept
	 * in fields because the TAKE_PHOTO branch of onActivityResult reads them rather than the
	 * returned intent.
	 */
	public Uri setImageUri() {
	    // Fichero donde la cámara guarda la foto
	    File file = new File(
	            Environment.getExternalStorageDirectory()
	            + "/DCIM/", "image" + new Date().getTime() + ".png");
	    imgUri = Uri.fromFile(file);
	    imgPath = file.getAbsolutePath();
	    return imgUri;
	}

	public String getImagePath() {
	    return imgPath;
	}
	 
	public Uri getImageUri() {
	    return imgUri;
	}
	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri selectedImageUri=null;
	    // A cancelled or failed picker or camera result leaves the current image and count
	    // untouched.
	    if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
			    // The picker returns the chosen image's content URI in the result intent.
			    selectedImageUri = data.getData();
			    selectedImagePath = getPath(selectedImageUri);
			}
			else if (requestCode == TAKE_PHOTO) {
			    // The camera app writes to the EXTRA_OUTPUT file, so the location comes from
			    // setImageUri, or from the bundle if the activity was recreated meanwhile.
			    selectedImagePath = getImagePath();
			    selectedImageUri = getImageUri();
			} 
			
			try {
				// If loading fails, the message is shown and the previous image stays.
				input = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
				Log.d("JEG","Ha creado la image (input): "+input.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mostrarToast("No se ha podido cargar la imagen");
				return;
			} catch (IOException e) {
				e.printStackTrace();
				mostrarToast("No se ha podido cargar la imagen");
				return;
			}

			imagenMATOriginal =new Mat();
			// bitmapToMat on an ARGB_8888 bitmap gives a four-channel RGBA Mat.
			Utils.bitmapToMat(input, imagenMATOriginal);
			
			// Index 0 makes Tratamiento search the contours again and select the one it finds.
			Tratamiento(imagenMATOriginal,0);
				
			
	    }
	}
	
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Reads the DATA column of the first row; null when the provider has no such column or row.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index<0 || !cursor.moveToFirst())
			return null;
		return cursor.getString(column_index);
	}
	 


	
	public void Click_boton_selec_imagen(View v){
    		lanzarCapturaDeImagen();
	}

	/**
	 * Opens any app that can return an openable image; the result arrives under SELECT_PICTURE.
	 */
	public void lanzarCapturaDeImagen(){
    	Intent target = new Intent(Intent.ACTION_GET_CONTENT);
		target.addCategory(Intent.CATEGORY_OPENABLE);
		target.setType("image/*");
		startActivityForResult(target, SELECT_PICTURE);

		return;
		}

	public void Click_boton_tomar_foto(View v)
	{
		lanzarTomarFoto();	
	}
	
	/**
	 * The output URI is created before launch so the photo lands in a known file.
	 */
	public void lanzarTomarFoto(){
	    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, setImageUri());
	    startActivityForResult(intent, TAKE_PHOTO);

	}
	
	public void Click_boton_cancel(View v)
	{
		setResult(RESULT_CANCELED);
		finish();
		
	}

	public void Click_boton_ok(View v)
	{
		Intent returnIntent = new Intent();
		// The caller reads the count under the "result" key.
		returnIntent.putExtra("result",numerofinal);
		setResult(RESULT_OK,returnIntent);     
		finish();
		
	}

	
	public void Click_boton_calcular(View v)
	{
		// Before any image has been processed there are no contours to draw.
		if (ImagenTratada==null)
			return;
		PintarTodosLosContornos();
	}
	


	@Override
	public void onPause()
	{
	    super.onPause();
	    if (cameraView != null)
	        cameraView.disableView();
	    super.onPause(); 
	}

	@Override
	public void onResume()
	{
	    super.onResume();
		// Loads OpenCV through the manager service asynchronously; onManagerConnected closes the
		// activity if this fails.
		OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_2_4_9, this, this);
	}

	public void onDestroy() {
		super.onDestroy();
		if (cameraView != null)
			cameraView.disableView();
	}
	
    /**
     * Records the frame size and reads the preferences; setDefaultValues with false only fills
     * defaults that were never written. Only pantalla_partida and intensidad are stored.
     */
    public void onCameraViewStarted(int width, int height) {
    	cam_altura = height;
    	cam_anchura = width;
        
        // Extraemos los datos de preferencias
        PreferenceManager.setDefaultValues(this, R.xml.preferencias, false);
        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this);
        pantallaPartida = preferencias.getBoolean  ("pantalla_partida", true);
        preferencias.getString  ("salida",           "ENTRADA");
        TIPO_AUMENTOCONTRASTE = preferencias.getString  ("intensidad",       "SIN_PROCESO");
        preferencias.getString  ("operador_local",   "SIN_PROCESO");
        preferencias.getString  ("binarizacion",     "SIN_PROCESO");
        preferencias.getString  ("segmentacion",     "SIN_PROCESO");
        preferencias.getString  ("reconocimiento",   "SIN_PROCESO");
    }

    public void onCameraViewStopped() {
    }
    
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
    	// No se procesan los frames de la camara
    	return null;
    }
  
    /**
     * Runs the three filters in order and snapshots the result as the clean image before anything
     * is drawn. An index of 0 makes it search the contours and take the returned index as the
     * selection; any other index keeps that contour, as the tolerance slider does. Index 0 can
     * never be kept on purpose, because 0 always triggers a new search.
     */
    public void Tratamiento(Mat entrada,int indiceContorno)
    {
		ImagenTratada=entrada;  // Para poder usarla globalente desde los demás
    	   
    	ZonasGrises zonasgrises = new ZonasGrises();
    	ContornosSobel contornossobel= new ContornosSobel();
    	Binarizacion binarizacion = new Binarizacion();
        
        // 0.1 Zonas grises
        ImagenTratada=zonasgrises.DestacaZonasGrises(ImagenTratada);
        // 1. Gradiente Sobel
        ImagenTratada=contornossobel.ProcesaContrornosSobel(ImagenTratada);
     // 1.5 Binarizacion
        ImagenTratada=binarizacion.BinarizarImagen(ImagenTratada);
        

        ImagenTratadaLimpia=ImagenTratada.clone();        

        if (indiceContorno==0)
        {
        	indiceContorno=seleccioncontornos.BuscarContornos(ImagenTratada);
        	contornoIndice=indiceContorno;
        }
        dibujarResultado(ImagenTratada,seleccioncontornos.getContorno(indiceContorno));

	}

    /**
     * Draws one contour's outline, bounding box and centre ring on a copy, so the passed image
     * stays free of marks. Grey images are converted to RGBA first so the red colour and the
     * ARGB_8888 conversion work. Example: a 40x24 box gives radius 24/4 = 6, which also becomes
     * radioTipo for later taps and for PintarTodosLosContornos.
     */
    public void dibujarResultado(Mat imagen,MatOfPoint contorno) 
    {
    	Log.d("JEG","Controrno a dibujar según entramos:"+contorno.toString());

    	List<MatOfPoint> ListaDeUnContorno = new ArrayList<MatOfPoint>();
        Mat imagen2=imagen.clone();

        Rect rectangulo=Imgproc.boundingRect(contorno);
    	   

        Point P1=new Point(rectangulo.x,rectangulo.y);
        Point P2=new Point(rectangulo.x+rectangulo.width,rectangulo.y+rectangulo.height);
        Point CentroBB=new Point(rectangulo.x+rectangulo.width/2,rectangulo.y+rectangulo.height/2);
        
        ListaDeUnContorno.add(contorno);

        if (imagen2.channels()==1)
        {Imgproc.cvtColor(imagen2, imagen2, Imgproc.COLOR_GRAY2RGBA);}
        Core.polylines(imagen2, ListaDeUnContorno, true,new  Scalar(255, 0, 0) );
        Core.rectangle(imagen2, P1, P2, new Scalar(255, 0, 0));
        int radio=Math.min(rectangulo.width, rectangulo.height)/4;
        radioTipo=radio;
        Core.circle(imagen2,CentroBB,radio, new Scalar(255, 0, 0),radio, 8, 0);
        
        Bitmap salidaBitmap= Bitmap.createBitmap(imagen2.cols(), imagen2.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(imagen2,salidaBitmap);        

        img.setImageBitmap(null);
        img.setImageBitmap(salidaBitmap);

        // The bitmap already holds the pixels, so the copy's native memory can go.
        imagen2.release();
    }
 
    /**
     * Draws every contour in the list returned for contornoIndice, each with its outline, box and
     * a ring of radius radioTipo, and sets the count to the list size. The drawn copy then becomes
     * ImagenTratada, so calling this again draws over the earlier marks.
     */
    public void PintarTodosLosContornos() 
    {
        List<Integer> listaNumeros= seleccioncontornos.ListaDeIagualesA(contornoIndice);
        List<MatOfPoint> ListaContornos = new ArrayList<MatOfPoint>();
        Mat imagen=ImagenTratada.clone();

        if (imagen.channels()==1)
        {Imgproc.cvtColor(imagen, imagen, Imgproc.COLOR_GRAY2RGBA);}
        for (int i=0;i<listaNumeros.size();i++)
        	{
	        MatOfPoint contorno;
	        // polylines takes a list, so a one-item list is refilled for each contour.
	        ListaContornos.clear();
	         contorno=seleccioncontornos.getContorno(listaNumeros.get(i));
	        ListaContornos.add(contorno);
	
	        Core.polylines(imagen, ListaContornos, true,new  Scalar(255, 0, 0) );
	        
	        Rect rectangulo=Imgproc.boundingRect(contorno);
	        
	        Point P1=new Point(rectangulo.x,rectangulo.y);
	        Point P2=new Point(rectangulo.x+rectangulo.width,rectangulo.y+rectangulo.height);
	        Point CentroBB=new Point(rectangulo.x+rectangulo.width/2,rectangulo.y+rectangulo.height/2);
	        
	        Core.rectangle(imagen, P1, P2, new Scalar(255, 0, 0));
	        Core.circle(imagen,CentroBB,radioTipo, new Scalar(255, 0, 0),radioTipo, 8, 0);
        	}
        // The list holds the selected contour once and each one like it.
        numerofinal=listaNumeros.size();
		txtResultado.setText(Integer.toString(numerofinal));
            
        Bitmap salidaBitmap= Bitmap.createBitmap(imagen.cols(), imagen.rows(), Bitmap.Config.ARGB_8888);
        ImagenTratada=imagen.clone();
        Utils.matToBitmap(imagen,salidaBitmap);        

        img.setImageBitmap(null);
        img.setImageBitmap(salidaBitmap);

        imagen.release();
    }
    

    @Override
    public void onManagerConnected(int status) {
        // Any status other than SUCCESS shows a message and closes the activity.
        switch (status) {
            case LoaderCallbackInterface.SUCCESS:
            break;
            default:
            {
                // Mostramos un toast con un mensaje de error y cerramos la actividad.
                Toast.makeText(this, "OpenCV no se cargo", Toast.LENGTH_LONG).show();
                finish();
            } 
            break;
        }
    }

    public void onPackageInstall(final int operation, final InstallCallbackInterface callback) {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(STATE_CAMERA_INDEX, indiceCamara);
        // The photo destination is saved so a recreated activity can still find the camera output
        // instead of relaunching the capture.
        savedInstanceState.putParcelable(STATE_IMG_URI, imgUri);
        savedInstanceState.putString(STATE_IMG_PATH, imgPath);
        super.onSaveInstanceState(savedInstanceState);
    }


    /* Control del menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled without doing anything.
        return true;
    }
    
     
	/**
	 * Saves the input and output as PNGs in Pictures/<app name>, with In_ and Out_ names that
	 * share one millisecond timestamp. Each image is converted to three-channel BGR first, since
	 * imwrite expects that order, and one buffer Mat is reused for both.
	 */
	private void takePhoto(Mat input, Mat output) {
        final long currentTimeMillis = System.currentTimeMillis();
        final String appName = getString(R.string.app_name);
    	String galleryPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        String albumPath = galleryPath + "/"+appName;
        String photoPathIn = albumPath+"/In_"+currentTimeMillis+".png";
        String photoPathOut = albumPath+"/Out_"+currentTimeMillis+".png";
        File album = new File(albumPath);
        if (album.isDirectory() || album.mkdirs()) {
        	//Escribir output
	        Mat mBgr = new Mat();
	        if (output.channels() == 1)
	            Imgproc.cvtColor(output, mBgr, Imgproc.COLOR_GRAY2BGR, 3);
	        else
	            Imgproc.cvtColor(output, mBgr, Imgproc.COLOR_RGBA2BGR, 3);
	        if (!Highgui.imwrite(photoPathOut, mBgr)) {}
	        //Escribir input
	        if (input.channels() == 1)
	            Imgproc.cvtColor(input, mBgr, Imgproc.COLOR_GRAY2BGR, 3);
	        else
	            Imgproc.cvtColor(input, mBgr, Imgproc.COLOR_RGBA2BGR, 3);
	        if (!Highgui.imwrite(photoPathIn, mBgr))
	            Log.e("JEG", "Fallo al guardar " + photoPathIn);
	        mBgr.release();

        }
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The tolerance only changes once the user lets go of the slider, and it is stored even
		// when no image is loaded yet.
		seleccioncontornos.setAumentoDeTolerancia(seekBar.getProgress());
		if (imagenMATOriginal==null)
			return;
		// Reprocesses from the source image but keeps the current contour, unless that index is 0.
		Tratamiento(imagenMATOriginal,contornoIndice);
		
	}

	/**
	 * Filled from the preferences in onCameraViewStarted.
	 */
	private boolean pantallaPartida = false;
	String TIPO_AUMENTOCONTRASTE = "AUMENTO_LINEAL_CONSTANTE";

}
