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
	// missing or the intent has no extras, returns "FOTO".
	int miDato=(extras!=null) ? extras.getInt("dato",-1) : -1;
    
    
    Intent returnIntent = new Intent();
    if (miDato==1)
    	returnIntent.putExtra("result","Imagen");
    else
    	returnIntent.putExtra("result","FOTO");
    
    setResult(RESULT_OK,returnIntent);     
    finish();
    
}}
