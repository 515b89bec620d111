/*
 * Settings screen that loads four integer preferences from the private "config" store and shows
 * them as two three-way rows of radio buttons (vertical and horizontal switch position) and two
 * checkboxes (click sound, light on at start). Each change is written back to the same store at
 * once. Each radio listener unchecks the other two buttons of its row itself. The key strings are
 * the ones FragmentoUm, FragmentoDois and FlashlightLanterna read, so they must stay identical
 * across files.
 */
package com.melverio.flashlightlanterna;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class Configuracoes extends Activity{
	
	public static final String CONFIG = "config";
	public static final String BTNV = "btnvertical";
	public static final String BTNH = "btnhorizontal";
	public static final String SOM = "somligado";
	public static final String LUZ = "luzligada";
	
	private RadioButton rbv1, rbv2, rbv3;
	private RadioButton rbh1, rbh2, rbh3;
	private CheckBox chksom, chkluz;
	private int rbv, rbh, som, luz;
	
	Bundle params = new Bundle();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.configuracoes);
		
		SharedPreferences config = getSharedPreferences(CONFIG, MODE_PRIVATE);	    
		
		// The defaults match the ones the fragments use: position 2 on both axes, with sound and
		// start light on (1). A stored value outside 1..3 leaves every button of that row
		// unchecked.
		rbv = config.getInt(BTNV, 2);
		rbh = config.getInt(BTNH, 2);
		som = config.getInt(SOM, 1);
		luz = config.getInt(LUZ, 1);
		
		rbv1 = (RadioButton)findViewById(R.id.vertical1);
		rbv2 = (RadioButton)findViewById(R.id.vertical2);
		rbv3 = (RadioButton)findViewById(R.id.vertical3);
		
		rbh1 = (RadioButton)findViewById(R.id.horizontal1);
		rbh2 = (RadioButton)findViewById(R.id.horizontal2);
		rbh3 = (RadioButton)findViewById(R.id.horizontal3);
		
		chksom = (CheckBox)findViewById(R.id.somativo);
		chkluz = (CheckBox)findViewById(R.id.inicialigada);
		
		// These setChecked calls run before any listener is attached below, so restoring the saved
		// state writes nothing back.
		switch (rbv) { 	
	 	case 1: 
	 		rbv1.setChecked(true);
	 		rbv2.setChecked(false);
	 		rbv3.setChecked(false);
	 		break; 	
	 	case 2: 
	 		rbv1.setChecked(false);
	 		rbv2.setChecked(true);
	 		rbv3.setChecked(false);
	 		break; 		
	 	case 3: 
	 		rbv1.setChecked(false);
	 		rbv2.setChecked(false);
	 		rbv3.setChecked(true);
	 		break; 
		}
		
		switch (rbh) { 	
	 	case 1: 
	 		rbh1.setChecked(true);
	 		rbh2.setChecked(false);
	 		rbh3.setChecked(false);
	 		break; 	
	 	case 2: 
	 		rbh1.setChecked(false);
	 		rbh2.setChecked(true);
	 		rbh3.setChecked(false);
	 		break; 		
	 	case 3: 
	 		rbh1.setChecked(false);
	 		rbh2.setChecked(false);
	 		rbh3.setChecked(true);
	 		break; 
		}
		
		if (som == 1) {
			chksom.setChecked(true);
		} else {
			chksom.setChecked(false);
		}
		
		if (luz == 1) {
			chkluz.setChecked(true);
		} else {
			chkluz.setChecked(false);
		}
		
		// Every listener commits on both check and uncheck. Example: tapping vertical2 sets rbv to
		// 2, which unchecks vertical1. That fires this listener with rbv1 unchecked, so it skips
		// the if and commits 2 again, and the stored value ends as the newly chosen button.
		rbv1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (rbv1.isChecked()) {
					rbv = 1;
					rbv2.setChecked(false);
					rbv3.setChecked(false);
		
				}
				
				// config is the onCreate local captured by the anonymous class. commit writes
				// synchronously, so the fragments read the new value when FlashlightLanterna
				// rebuilds them on resume.
				SharedPreferences.Editor editor = config.edit();
		        editor.putInt(BTNV, rbv);            
		        editor.commit();
				
			}
		});
		
		rbv2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (rbv2.isChecked()) {
					rbv = 2;
					rbv1.setChecked(false);
					rbv3.setChecked(false);
		
				}
				
				SharedPreferences.Editor editor = config.edit();
		        editor.putInt(BTNV, rbv); 
		        editor.commit();
				
			}
		});
		
		rbv3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (rbv3.isChecked()) {
					rbv = 3;
					rbv1.setChecked(false);
					rbv2.setChecked(false);
		
				}
				
				SharedPreferences.Editor editor = config.edit();
		        editor.putInt(BTNV, rbv); 
		        editor.commit();
		        
			}
		});
		
		// This row follows the vertical row's pattern, stored under BTNH. The fragments map 2 to
		// horizontal centre and 3 to right alignment.
		rbh1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (rbh1.isChecked()) {
					rbh = 1;
					rbh2.setChecked(false);
					rbh3.setChecked(false);
		
				}
				
				SharedPreferences.Editor editor = config.edit();
		        editor.putInt(BTNH, rbh); 
		        editor.commit();
		        
			}
		});
		
		rbh2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (rbh2.isChecked()) {
					rbh = 2;
					rbh1.setChecked(false);
					rbh3.setChecked(false);
		
				}
				
				SharedPreferences.Editor editor = config.edit();
		        editor.putInt(BTNH, rbh); 
		        editor.commit();
		        
			}
		});
		
		rbh3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (rbh3.isChecked()) {
					rbh = 3;
					rbh1.setChecked(false);
					rbh2.setChecked(false);
		
				}
				
				SharedPreferences.Editor editor = config.edit();
		        editor.putInt(BTNH, rbh); 
		        editor.commit();
		        
			}
		});
		
		// The checkbox is stored as 1 or 0 rather than a boolean, because every reader uses getInt
		// and compares with 1.
		chksom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					som = 1;
				} else {
					som = 0;
				}
				
				SharedPreferences.Editor editor = config.edit();
		        editor.putInt(SOM, som); 
		        
		        editor.commit();
		        
			}
		});
		
		// Only FlashlightLanterna reads LUZ, at start-up, and copies it into the shared switch
		// state when that state is unset.
		chkluz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					luz = 1;
				} else {
					luz = 0;
				}
				
				SharedPreferences.Editor editor = config.edit();
		        editor.putInt(LUZ, luz); 
		        
		        editor.commit();
		        
			}
		});
		
	}
}
