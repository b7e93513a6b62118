package com.example.profilecount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class prueba extends Activity{


@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
	// The value 1 returns "Imagen"; any other value, including the default -1 when the extra is
	// missing, returns "FOTO".
	int miDato=extras.getInt("dato",-1);
    
    
    Intent returnIntent = new Intent();
    if (miDato==1)
    	returnIntent.putExtra("result","Imagen");
    else
    	returnIntent.putExtra("result","FOTO");
    
    setResult(RESULT_OK,returnIntent);     
    finish();
    
}}
