/*
 * Screen-light page: its switch lights the window at full brightness when on and dims it when off.
 * The switch sits where the stored position settings place it and shares its on/off value with the
 * torch page. On view creation the page saves the system brightness mode once into the static
 * modoBrilho, forces manual mode and reads the current level; onPause puts the saved mode back.
 * When it is the visible page, or the only one, it applies the stored state at once, first
 * switching off any torch FragmentoUm left on.
 */
package com.melverio.flashlightlanterna;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class FragmentoDois extends Fragment{
	
	public static final String CONFIG = "config";
	public static final String BTNV = "btnvertical";
	public static final String BTNH = "btnhorizontal";
	public static final String SOM = "somligado";
	public static final String LUZ = "luzligada";
	public static final String BOTAO = "botao";
	
	private ContentResolver cResolver;
	private Window window;	
	private MediaPlayer mp;
	private boolean existeFlash;
	View view;
	private int rbv, rbh, som, botao;
	private MeuSwitch meuSwitch;
	private Vibrator vibra;
	RelativeLayout meuLayout; 
	private int brightness;
	// The system brightness mode from before the pages set it to manual, or -1 once restored.
	static int modoBrilho = -1;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view = inflater.inflate(R.layout.fragmento_dois, null);
		
		SharedPreferences config = getActivity().getSharedPreferences(CONFIG, FragmentActivity.MODE_PRIVATE);	    
	    
	    rbv = config.getInt(BTNV, 2);
	    rbh = config.getInt(BTNH, 2);
	    som = config.getInt(SOM, 1);
	    // Defaults to on; FlashlightLanterna normally seeds this key before any page is built.
	    botao = config.getInt(BOTAO, 1);

	    // Create an ad.
	    AdView adView = (AdView)view.findViewById(R.id.adView2);
	    // Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();      
	    // Start loading the ad.
	    adView.loadAd(adRequest);
		
		cResolver = getActivity().getContentResolver();
		window = getActivity().getWindow();
		
		// Switches the system to manual brightness, which onPause undoes, and records the current
		// level. If the level setting is missing, brightness keeps its field default of 0.
		try {	        
			// The mode is read only while modoBrilho is negative, so the value kept is the mode
			// from before either page forced manual, not the manual mode set by the other page.
			if (modoBrilho < 0)
				modoBrilho = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	        brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (SettingNotFoundException e) {	
			e.printStackTrace();
		}
	    
	    existeFlash = getActivity().getApplicationContext().getPackageManager().hasSystemFeature(
	    PackageManager.FEATURE_CAMERA_FLASH);

		meuLayout = (RelativeLayout)view.findViewById(R.id.meuLayout2);
		meuSwitch = (MeuSwitch)view.findViewById(R.id.meuSwitch2);	
		mp = MediaPlayer.create(getActivity(), R.raw.click);
		vibra = ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE));
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) meuSwitch.getLayoutParams();
		
		// Value 1, or any other, adds no rule and leaves the switch where the layout puts it.
		// Rules on the two axes combine, e.g. rbv 3 with rbh 2 gives bottom-centre.
		switch (rbv) {
		  case 2: 
			  layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		      break; 		
		  case 3: 
			  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		      break; 
		}
		
		switch (rbh) {
		  case 2: 
			  layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		      break; 		
		  case 3: 
			  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		      break; 
		}
		
		meuSwitch.setLayoutParams(layoutParams);	
	
		// The listener is cleared so the setChecked calls below do not click, vibrate or rewrite
		// the stored value.
		meuSwitch.setOnCheckedChangeListener(null);
		
		// With state saving off, a rebuilt view takes its checked state from the preferences
		// rather than from saved instance state.
		meuSwitch.setSaveEnabled(false);
		
		// This page sits at position 1 with a flash and at 0 without one, where pagina stays 0;
		// the second test covers that case.
		if (FlashlightLanterna.pagina == FlashlightLanterna.FRAGMENTO_DOIS || !existeFlash) {		
			if (botao == 1) {
				meuSwitch.setChecked(true);  
				// Lighting the screen ends the torch, so only one light is on.
				if (existeFlash)
					desligaFlash();
				ligaBrilho();
			} else {
				meuSwitch.setChecked(false);  
				desligaBrilho();
			}
		}
		 meuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				  	
				    // config is the onCreateView local. Committing BOTAO lets the torch page
				    // rebuild with the same state.
				    SharedPreferences.Editor editor = config.edit();
				    	
				    if (isChecked) {  
				    	if (som == 1) {
				    		mp.start();
					         vibra.vibrate(50);
				    	}
				    	editor.putInt(BOTAO, 1);            
				        editor.commit();	
				        botao = 1;
				        
				        ligaBrilho();
				    				       
				    } else {
				    	if (som == 1) {
				    		mp.start();
					         vibra.vibrate(50);
				    	}
				    	editor.putInt(BOTAO, 0);            
				        editor.commit();
				        botao = 0;
				        
				        desligaBrilho();	
				    } 
			  	}
		 });
		
		return view;
    }
	
	public void ligaBrilho() {      
   	        	   
	   // Writes back the level read at creation, so the system setting is unchanged; only the
	   // window override of 1.0, the maximum, brightens the screen.
	   Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
       WindowManager.LayoutParams layoutpars = window.getAttributes();
       layoutpars.screenBrightness = 1.0F;
       window.setAttributes(layoutpars);
       
	}
	
	public void desligaBrilho() {  
		
	    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);      
	    WindowManager.LayoutParams layoutpars = window.getAttributes();
	    // 10 / 255 is about 0.039, a near-dark override for this window only.
	    layoutpars.screenBrightness = 10 / (float) 255;
	    window.setAttributes(layoutpars);
	    
	}
	
	// This page is on every pager, so it restores the mode for FragmentoUm too.
	@Override
	public void onPause() {
		super.onPause();
		if (modoBrilho >= 0)
			Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, modoBrilho);
		// Reset so the next onCreateView of either page records the mode afresh.
		modoBrilho = -1;
	}

	@Override
	public void onDestroyView() {
		// mp is created in each onCreateView, so it is released with each view.
		mp.release();
		super.onDestroyView();
	}

	public void desligaFlash() {
		if (existeFlash) {	    	
	    	if (FragmentoUm.camera != null) {
	    		FragmentoUm.cameraParms.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	    		FragmentoUm.camera.setParameters(FragmentoUm.cameraParms); 
	    		FragmentoUm.camera.stopPreview();
	    		FragmentoUm.camera.release();
	    		FragmentoUm.camera = null;
	    	}
	    }
	}
}
