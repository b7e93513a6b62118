package com.example.profilecount;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Finds outer contours (blobs) near the image centre and groups those that match a reference
 * contour. blods and padrehijos are filled by BuscarContornos and must be set before any other
 * method runs.
 */
public class SeleccionContornos {

	private Mat padrehijos;
	private int ultContorno=0;
	List<MatOfPoint> blods = new ArrayList<MatOfPoint>();
	private int radioTipo=0;
	private float AumentoDeTolerancia=0;
	
	public int BuscarContornos(Mat tratada) {

	//Salida es un a imagen binaria de la cual se van a extraer los contornos
	Mat salida= tratada.clone();
		
	int c;
	Point CentroTeorico = new Point();
	Rect miRect;
	Mat ArrayHierarchy = new Mat();
	MatOfPoint ContornoAtratar;
	
	
	
	//Cojo todos los blods
	Imgproc.findContours(salida, blods ,ArrayHierarchy ,Imgproc.RETR_CCOMP ,Imgproc.CHAIN_APPROX_NONE);
	salida.release();
	
	// The hierarchy is kept so later methods can read each contour's parent from column 3. With
	// RETR_CCOMP a parent of -1 marks an outer boundary, and any other value marks a hole.
	padrehijos=ArrayHierarchy;
	
	//Calculo el centro de la imagen
	CentroTeorico.x=tratada.cols()/2;
	CentroTeorico.y=tratada.rows()/2;	
	//radio desde el centro en el cual voy a delimitar la posible busqueda
	float radio = Math.round(0.05 * Math.hypot(CentroTeorico.x, CentroTeorico.y));
	
	//comparo todos los blods con el centro y los que se aproximen a ese punto los considero candidatos
	for (c = 0; c < blods.size(); c++) 
		{
		//Saco el padre de ese contorno
		int hi = (int) ArrayHierarchy.get(0, c)[3];
		// Only contours that have a parent are considered here. Top-level contours are skipped.
		if (hi >=0)
		//Menos que 0 no es un agujero
			{
			//Cojo el ese contorno y saco su rectangulo
			ContornoAtratar=blods.get(c);
			miRect= Imgproc.boundingRect(ContornoAtratar);
			
			// Distancia del centro de la imagen al centro del rectangulo
			double d_BB_centro = Math.hypot((CentroTeorico.x - (miRect.x + miRect.width/2)) , (CentroTeorico.y - (miRect.y + miRect.height/2)));
			
			if (d_BB_centro <= radio)
				{
				//Si el punto entra en el circulo lo consideramos candidato a llave
				
					
					double diagonal = Math.hypot( miRect.width , miRect.height);
					//MIro a ver si la diagonal no es mayor de 1000 o menor de 20 es que no 
					//Lo consideramos una llave 
					if ((diagonal <= 1000)&&(diagonal >=20))
							{
						Log.d("JEG","la diagonal mide :" + String.valueOf(diagonal));
						break;
							}
				}
			}
		}
	//Si salgo del bucle porque no hay ninguno y es por defecto 
	//le igualo el indice de contorno al ultimo
	if (c==blods.size())
		{
			c=c-1;
		}
	
	return(c);
	}//Fin Buscar contornos
	/**
	 * @param position
	 * @return un contorno determinado por su posicion
	 */
	
public MatOfPoint getContorno(int position)
	{
	return(blods.get(position));
	
	}
/**
 * Returns the index of the next hole-level contour after position whose diagonal lies in
 * [20,1000]. If none is found, it returns blods.size().
 */
public int getPositionSiguienteContornoValido(int position) {

	int c;
	Rect rectc;
	double diagonalc =0;
	for (c = position+1; c < blods.size(); c++)
			{
			//Saco el padre de ese contorno
			int hi = (int) padrehijos.get(0, c)[3];
			if (hi >=0)
			//Menos que 0 no es un agujero
				{
				//Cojo el ese contorno y saco su rectangulo
				MatOfPoint ContornoAtratar = blods.get(c);
				rectc= Imgproc.boundingRect(ContornoAtratar);
				diagonalc = Math.hypot( rectc.width , rectc.height);
				if (!((diagonalc < 20)||(diagonalc > 1000)))
					break;
				}
	
			}
	return(c);
	
	}

/**
 * Devuelve cual es el maximo de los contornos de la lista
 */
	public int getIndiceMaxContorno()
	{
	return blods.size()-1;
	}

	/**
	 * Collects indices of contours whose eight features all lie within the tolerance of the
	 * reference at position. The reference itself is always first in the list, and only there.
	 */
	public List<Integer> ListaDeIagualesA(int position) {
	//position es la posicion en la lista de contornos del contorno que le he pasado 
	//La idea es encontrar a todos los contornos iguales 
		
	//AumentoDeTolerancia es el error que acepto para determina que un contorno es igual o no 
	boolean DiferentesEnTodas =false;
	
	double f_radioBB = 0.13 + AumentoDeTolerancia/100; // 13% mas o menos
	double f_perimetro = 0.13+AumentoDeTolerancia/100; 
	double f_CM_CBB = 0.13 +AumentoDeTolerancia/100; //13%
	double f_radioCM  = 0.13 +AumentoDeTolerancia/100; // 13%
	double f_radioBBMax = 0.13 +AumentoDeTolerancia/100;
	// The minimum-radius features get extra slack (+0.03 and +0.12). With a tolerance of 0,
	// f_radioCMMin is 0.25.
	double f_radioBBMin = 0.13+0.03 +AumentoDeTolerancia/100;
	double f_radioCMMax = 0.13 +AumentoDeTolerancia/100;
	double f_radioCMMin = 0.13+0.12 +AumentoDeTolerancia/100;
	
	
	


	List<Integer> listadeiguales = new ArrayList<Integer>();
	
	
	
	//Cojo el contorno que usare de guia 

	//Cojo el ese contorno como referencia 
	//analizo todos los contornos que tiene y los que sean parecidos a ese lo añado a la lista 
	CaracteristicasContorno contornoTipo = getCaracteristicaContorno(blods.get(position));

	
	//Siempre se incluye el contorno de referencia
	listadeiguales.add(position);
	//lo primero ver si tiene un padre
	for (int i = 0; i < blods.size(); i++) 
	{
	//Saco el padre de ese contorno
	int hi = (int) padrehijos.get(0, i)[3];
	if (hi >=0 && i != position)
		{
		CaracteristicasContorno contornoActual =getCaracteristicaContorno(blods.get(i));
		
		// comparar valor de las caracteristicas del contorno actual con el de las del tipo
		// solo se admite un pequeño aumento o disminución
		
		 DiferentesEnTodas =(contornoTipo.radioBB < (contornoActual.radioBB *(1- f_radioBB))) || 
				 (contornoTipo.radioBB > (contornoActual.radioBB *(1+ f_radioBB)));
		 if (DiferentesEnTodas) continue;
		 
		 DiferentesEnTodas = (contornoTipo.perimetro < (contornoActual.perimetro *(1- f_perimetro))) ||
				 (contornoTipo.perimetro > (contornoActual.perimetro *(1+ f_perimetro)));
		 if (DiferentesEnTodas) continue;
		 
		 DiferentesEnTodas = (contornoTipo.dis_CM_CBB < (contornoActual.dis_CM_CBB *(1- f_CM_CBB))) || 
				 (contornoTipo.dis_CM_CBB > (contornoActual.dis_CM_CBB *(1+ f_CM_CBB)));
		 if (DiferentesEnTodas) continue;
		 
		 DiferentesEnTodas =(contornoTipo.radioCM < (contornoActual.radioCM *(1- f_radioCM))) || 
				 (contornoTipo.radioCM > (contornoActual.radioCM *(1+ f_radioCM)));
		 if (DiferentesEnTodas) continue;
		
		 DiferentesEnTodas = (contornoTipo.radioBBMax < (contornoActual.radioBBMax *(1- f_radioBBMax))) || 
				 (contornoTipo.radioBBMax > (contornoActual.radioBBMax *(1+ f_radioBBMax)));
		 if (DiferentesEnTodas) continue;
		 
		 DiferentesEnTodas = (contornoTipo.radioBBMin < (contornoActual.radioBBMin *(1- f_radioBBMin))) || 
				 (contornoTipo.radioBBMin > (contornoActual.radioBBMin *(1+ f_radioBBMin)));
		 if (DiferentesEnTodas) continue;
		 
		 DiferentesEnTodas = (contornoTipo.radioCMMax < (contornoActual.radioCMMax *(1- f_radioCMMax)))||
				 (contornoTipo.radioCMMax > (contornoActual.radioCMMax *(1+ f_radioCMMax)));
		 if (DiferentesEnTodas) continue;
		 
		 DiferentesEnTodas = (contornoTipo.radioCMMin < (contornoActual.radioCMMin *(1- f_radioCMMin))) || 
				 (contornoTipo.radioCMMin > (contornoActual.radioCMMin *(1+ f_radioCMMin)));
		 if (DiferentesEnTodas) continue;

		Log.d("JEG",String.valueOf(i)+ ";" +
				 String.valueOf(contornoActual.radioBB)+";" +
				 String.valueOf(contornoActual.perimetro)+";" +
				 String.valueOf(contornoActual.dis_CM_CBB)+";" +
				 String.valueOf(contornoActual.radioCM)+";" +
				 String.valueOf(contornoActual.radioBBMax)+";" +
				 String.valueOf(contornoActual.radioBBMin)+";" +
				 String.valueOf(contornoActual.radioCMMax)+";" +
				 String.valueOf(contornoActual.radioCMMin));
		 
			// radioTipo ends up as the reference's rounded mean radius, but only if at least one
			// other contour matched.
			radioTipo=(int) Math.round(contornoTipo.radioBB);
	 	    listadeiguales.add(i);
		}
	}
	return(EliminaContornosConcentricos(listadeiguales));
	
}//Fin ListaDeiguales

	/**
	 * Removes every index whose bounding-box centre lies strictly inside another listed contour's
	 * box. The list passed in is modified and returned.
	 */
	public List<Integer> EliminaContornosConcentricos(List<Integer> lista) 
		{
		//Para cada elemento de la lista recibida miro si hay otro que lo contenga
		// si es así lo eliminamos de la lista
		
		Rect BBmodelo;
		Rect BB;
		MatOfPoint Contorno;
		MatOfPoint c;
		int IndiceAcomprobar;
		int Indice;
		
		ArrayList<Integer> lr= new ArrayList<Integer>();
		// lr starts as a copy, so the inner loop can scan candidates while lista shrinks.
		for(int x=0;x<lista.size();x++)
			lr.add(lista.get(x));
		
		
		Log.d("JEG","Tamaño de la lista Inicial:"+ lista.size());
		for (int k=0;k<lista.size(); k++)
			{
			Log.d("JEG","Elementos de la lista Inicial:"+ String.valueOf(lista.get(k)));
			}
		for (int i=0 ; i< lista.size();i++)
			{
			//Voy cogiendo todos los indices de posicion de la lista uno a uno
			IndiceAcomprobar=lista.get(i);
			//Con ese indice cojo un contorno y este es el modelo el
			Contorno= blods.get(IndiceAcomprobar);
			BBmodelo= Imgproc.boundingRect(Contorno);
			
			for (int j=0;j<lr.size();j++)
				{
				//Voy cogiendo uno a uno todos los demas
				//pero este no 
				Indice = lr.get(j);
				c= blods.get(Indice);
			
				BB= Imgproc.boundingRect(c);
				if (IndiceAcomprobar != Indice)
				{
				//Si el punto medio de BBmodelo entra en BB
					Point centro = new Point();
					centro.x= BBmodelo.x +(BBmodelo.width/2);
					centro.y= BBmodelo.y + (BBmodelo.height/2);
			
					if (((BB.x < centro.x) && (centro.x < (BB.x + BB.width))) &&
						((BB.y < centro.y) && (centro.y < (BB.y + BB.height))))
						{
							// The same position i is removed from both lists so they stay aligned.
							lista.remove(i);	
							lr.remove(i);
							//El elemento que pasa a la posicion i se comprueba en la siguiente vuelta
							i--;
							break;
						}

				}
				}
			}
		return lista;
	
		
		}





	/**
	 * Computes shape features over the contour points: mean, max and min distance to the box
	 * centre and to the mass centre, the perimeter, and the distance from the mass centre to the
	 * box corner.
	 */
	public CaracteristicasContorno getCaracteristicaContorno(MatOfPoint contorno)
		{
		
					double radioBB=0.0;
					double perimetro=0;
					double radioCM=0.0;
					double radioBBMax=0.0;
					// Minimums start at a large value so the first point always replaces them.
					double radioBBMin=1000000000.0;
					double radioCMMax=0.0;
					double radioCMMin=1000000000.0;
						
					double[] ppPrimero = new double[2];
					double[] ppAnterior = new double[2];
					double[] pp =new double[2];
						
					//Varibles para calcular el centro de masa
					double SumaX=0;
					double SumaY=0;
					Point CentroMasa = new Point();
					Point CentroBB= new Point();
					CaracteristicasContorno cc = new CaracteristicasContorno();
						
					Rect BB;
				
					//calculos para centro de masas y su El centro del contorno
					Size Tamaño_Matriz =contorno.size();
					// Ndatos is the point count. If the contour is empty, the mass-centre division
					// gives NaN.
					long Ndatos = Math.round(Tamaño_Matriz.height *  Tamaño_Matriz.width);
					BB= Imgproc.boundingRect(contorno);
					CentroBB.x= BB.x + (BB.width/2);
					CentroBB.y= BB.y + (BB.height/2) ;
					
					
				//Calculo el radio 
						for (int i = 0; i <  Tamaño_Matriz.height ; i++)
						    {
							for (int j = 0; j < Tamaño_Matriz.width; j++)
								{
								//contorno
								pp=contorno.get(i, j);
								//distancia
								double radioBBActual=Math.hypot(CentroBB.x-pp[0], CentroBB.y-pp[1]);
								radioBB = radioBB + radioBBActual;
								//saco el radio máximo
								if (radioBBActual > radioBBMax)
								radioBBMax=radioBBActual;
							
								if (radioBBActual < radioBBMin)
								radioBBMin= radioBBActual;
							
								if ((i==0) && (j==0) )
								//en el primero el perimetro es 0	
								ppPrimero=pp;
								else
								{
									if ( (i==(Tamaño_Matriz.height-1)) &&   
									(j==(Tamaño_Matriz.width-1)))
									//en el ultimo se une con el anterior y con el primero	
									perimetro= perimetro+ Math.hypot((ppAnterior[0] - pp[0]), (ppAnterior[1] - pp[1]))
											+ Math.hypot((ppPrimero[0] - pp[0]), (ppPrimero[1] - pp[1]));
									else
									//8 conectividad con el anterior
									perimetro= perimetro+ Math.hypot((ppAnterior[0] - pp[0]), (ppAnterior[1] - pp[1]));
								}
							ppAnterior=pp;	
							
							//Suma para el centro de masas
							SumaX= SumaX + pp[0];
							SumaY= SumaY + pp[1];
						}
					}
					if (Tamaño_Matriz.height*Tamaño_Matriz.width != 0.0)
					cc.radioBB=radioBB/Ndatos;
					else
					cc.radioBB=0;
				
						cc.perimetro=perimetro;
						
						//El centro de masa 
						CentroMasa.x=SumaX/Ndatos;
						CentroMasa.y=SumaY/Ndatos;
						//Distancia del centro de masas a la esquina del rectangulo
						
						cc.dis_CM_CBB=Math.hypot(CentroMasa.x-BB.x, CentroMasa.y-BB.y);
						cc.radioBBMax=radioBBMax;
						cc.radioBBMin=radioBBMin;
						
					//Teniendo el centro de masas 
					for (int i = 0; i <  Tamaño_Matriz.height ; i++)
				    {
					for (int j = 0; j < Tamaño_Matriz.width; j++)
						{
						//punto del contorno
						pp=contorno.get(i, j);
						//distancia
						double radioCMActual=Math.hypot(CentroMasa.x-pp[0], CentroMasa.y-pp[1]);
						radioCM = radioCM + radioCMActual;
						//saco el radio máximo
						if (radioCMActual > radioCMMax)
							radioCMMax=radioCMActual;
					
						if (radioCMActual < radioCMMin)
							radioCMMin= radioCMActual;
						}
					}
						cc.radioCM=radioCM/Ndatos;
						cc.radioCMMax=radioCMMax;
						cc.radioCMMin=radioCMMin;
					
			return (cc);
			
			
		}

	
	public int  getRadioTipo()
	{
		return radioTipo;
		
	}
	
	public int getRadioTipoFromBB(int i)
		{
		
		MatOfPoint c;
		Rect BB;
		
		//Con ese indice cojo un contorno y este es el modelo el
		c= blods.get(i);
		BB= Imgproc.boundingRect(c);
		radioTipo=Math.min(BB.height, BB.width);
		// radioTipo / 4 is integer division, so the result is floor(min side / 4). A 30x50 box
		// gives 7.
		radioTipo= radioTipo / 4;
		return(radioTipo);
		
		}
	public void setAumentoDeTolerancia(float aumentoDeTolerancia) 
		{
		AumentoDeTolerancia= aumentoDeTolerancia;
		
		}

	/**
	 * Returns the first hole-level contour, starting at index 1, whose box strictly contains p. If
	 * none does, it returns blods.size().
	 */
	public int buscarContorqueRodeaPunto(Point p) 
		{
		//La primera posición de la lista hay que saltarsela ya que es el rectangulo 
		//de la imagen completa
		int c;
		Rect b;
		int hi;
		for (c=1;  c< blods.size(); c++)
			{
			hi = (int) padrehijos.get(0, c)[3];
		
			if (hi >=0)
				{
				MatOfPoint ContornoAtratar = blods.get(c);
				b= Imgproc.boundingRect(ContornoAtratar);
			
			
			
				if (((b.x < p.x) && (p.x < (b.x + b.width))) &&
					((b.y < p.y) && (p.y < (b.y + b.height))))
					break;
				}
			}
		return(c);
		}

}
