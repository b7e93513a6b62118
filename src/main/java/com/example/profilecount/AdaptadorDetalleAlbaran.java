/*
 * Adapter that turns each filaListView in a shared Vector into a four-column row of the
 * detalle_albaran layout for a ListView. The caller keeps and mutates the same Vector and then
 * calls notifyDataSetChanged. Count and items are read straight from that Vector, so row 0 is
 * whatever header entry the caller stored first.
 */
package com.example.profilecount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

public class AdaptadorDetalleAlbaran extends ArrayAdapter{
	
	public String ref = "";
	
	private LayoutInflater layoutInflater;	
	private Context contexto;
		
	private Vector<filaListView>  lista;
	public AdaptadorDetalleAlbaran (
			Context context, Vector<filaListView> lista) {
				super(context, 0, lista);
				layoutInflater = LayoutInflater.from(context);
				contexto = context;
				this.lista = lista;	
	}		
	@Override
	public int getCount(){
		return lista.size();		
	}
	@Override
	public Object getItem(int position) {
		return lista.elementAt(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final View view = layoutInflater.inflate(R.layout.detalle_albaran, null);
		
		final TextView referencia = (TextView)view.findViewById(R.id.referencia);
		final TextView acabado = (TextView)view.findViewById(R.id.acabado);
		final TextView largo = (TextView)view.findViewById(R.id.largo);
		final TextView barras = (TextView)view.findViewById(R.id.barras);
		
		switch (position){
		
		default:
			if (position == 0){
				referencia.setText("Referencia");
				acabado.setText("Acabado");
				largo.setText("largo");
				barras.setText("nº Barras");
			}
			else{
				referencia.setText(lista.elementAt(position).referencia);
				acabado.setText(lista.elementAt(position).acabado);
				largo.setText(lista.elementAt(position).largo);
				barras.setText(lista.elementAt(position).barras);				
			}			
		}
		
		// Whichever branch ran above, these lines finish by setting each text from the list entry.
		// Row 0 therefore shows the header entry stored in the Vector, not the literal labels.
		referencia.setText(lista.elementAt(position).referencia);
		acabado.setText(lista.elementAt(position).acabado);
		largo.setText(lista.elementAt(position).largo);
		barras.setText(lista.elementAt(position).barras);
		
		return view;	
	}
}
