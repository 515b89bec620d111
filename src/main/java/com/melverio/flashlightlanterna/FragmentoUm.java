/*
 * Torch page: when on, its switch lights the camera flash in torch mode and dims the window. When
 * off, it restores the window to the system level and releases the camera. The camera and its
 * parameters are static so FlashlightLanterna and FragmentoDois can turn the torch off too.
 * verificaCamera opens and binds the camera, ligaFlash and desligaFlash use it, and the
 * SurfaceHolder callbacks rebind and start the preview once the surface exists. The saved
 * brightness mode lives in FragmentoDois.modoBrilho, and the stored switch state is applied only
 * while this is the visible page.
 */
package com.melverio.flashlightlanterna;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class FragmentoUm extends Fragment implements SurfaceHolder.Callback {
	
	public static final String CONFIG = "config";
	public static final String BTNV = "btnvertical";
	public static final String BTNH = "btnhorizontal";
	public static final String SOM = "somligado";
	public static final String LUZ = "luzligada";
	public static final String BOTAO = "botao";
	
	private ContentResolver cResolver;
	private Window window;	
	private MediaPlayer mp;
	SurfaceView preview;
	SurfaceHolder mHolder;
	static Camera camera;
	static Camera.Parameters cameraParms;	
	private View view;
	private int rbv, rbh, som, botao;
	private MeuSwitch meuSwitch;
	private Vibrator vibra;
	RelativeLayout meuLayout;
	private int brightness; 
	
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view = inflater.inflate(R.layout.fragmento_um, null);
		
		SharedPreferences config = getActivity().getSharedPreferences(CONFIG, FragmentActivity.MODE_PRIVATE);	    
	    
	    rbv = config.getInt(BTNV, 2);
	    rbh = config.getInt(BTNH, 2);
	    som = config.getInt(SOM, 1);
	    // This is the same shared key FragmentoDois uses, so the switch state carries over between
	    // pages.
	    botao = config.getInt(BOTAO, 1);

	    // Create an ad.
	    AdView adView = (AdView)view.findViewById(R.id.adView1);

	    // Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();
	    
	    // Start loading the ad.
	    adView.loadAd(adRequest);
		
		cResolver = getActivity().getContentResolver();
		window = getActivity().getWindow();
		
		try {	        
			// Uses FragmentoDois's static field, so whichever page is built first keeps the
			// original mode, and FragmentoDois.onPause restores it.
			if (FragmentoDois.modoBrilho < 0)
				FragmentoDois.modoBrilho = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	        brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (SettingNotFoundException e) {
			
			e.printStackTrace();
		} 
	    
		meuLayout = (RelativeLayout)view.findViewById(R.id.meuLayout1);
		meuSwitch = (MeuSwitch)view.findViewById(R.id.meuSwitch1);
		mp = MediaPlayer.create(getActivity(), R.raw.click);
		vibra = ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE));
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) meuSwitch.getLayoutParams();
		
		
		// Same mapping as FragmentoDois: 2 centres, 3 aligns bottom or right, and other values add
		// no rule.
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

		// Cleared so the restoring setChecked below does not click, vibrate or write preferences.
		meuSwitch.setOnCheckedChangeListener(null);
		
		meuSwitch.setSaveEnabled(false);
		
		// When the pager builds this page off-screen beside the visible screen-light page, the
		// camera is left alone.
		if (FlashlightLanterna.pagina == FlashlightLanterna.FRAGMENTO_UM) {		
			if (botao == 1) {
				meuSwitch.setChecked(true);  
				// verificaCamera must run before ligaFlash, which uses camera and cameraParms.
				desligaBrilho();
				verificaCamera();
				ligaFlash();			
			} else {
				meuSwitch.setChecked(false); 
				restauraBrilho();
			}
		}
		 meuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				  	
				    SharedPreferences.Editor editor = config.edit();
				    	
				    if (isChecked) {  
				    	if (som == 1) {
				    		mp.start();
					         vibra.vibrate(50);
				    	}
				    	editor.putInt(BOTAO, 1);            
				        editor.commit();	
				        botao = 1;
				        
				        desligaBrilho();
				        verificaCamera();
				        ligaFlash();
				    				       
				    } else {
				    	if (som == 1) {
				    		mp.start();
					         vibra.vibrate(50);
				    	}
				    	editor.putInt(BOTAO, 0);            
				        editor.commit();
				        botao = 0;
				        
				        restauraBrilho();	
				        // Reopens the camera if another screen released it, so desligaFlash has one
				        // to release.
				        verificaCamera();
				        desligaFlash();
				    } 
			  	}
		 });
		
		return view;
    }
         
    //Retorna ao nivel de brilho original
	public void restauraBrilho() {
		     
		Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		WindowManager.LayoutParams layoutpars = window.getAttributes();
		// Maps the 0..255 system level to the window's 0..1 scale: 128 gives about 0.502, and a
		// level that could not be read stays 0.
		layoutpars.screenBrightness = brightness / (float) 255;
		window.setAttributes(layoutpars); 
       
	}
	
	/**
	 * Call after verificaCamera. Does nothing when it could not open the camera.
	 */
	public void ligaFlash() {
		if (camera == null) return;
		 cameraParms.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	     camera.setParameters(cameraParms); 
	     
	     camera.startPreview();
	}
	
	public void desligaBrilho() {     
	    
        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);      
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        layoutpars.screenBrightness = 10 / (float) 255;
        window.setAttributes(layoutpars);  
        
	}
	
	public void desligaFlash() {
		// Returns at once when no camera is open. The field is nulled after release so the next
		// verificaCamera opens a new camera.
		if (camera == null) return;
	    cameraParms.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	    camera.setParameters(cameraParms); 	
	    camera.stopPreview();
	    camera.release();
	    camera = null;
	}
	
	/**
	 * Opens the camera only when none is open and binds it to the falsopreview1 surface.
	 * cameraParms is refreshed on every call that leaves a camera open.
	 */
	public void verificaCamera(){
		 try {
		 		
		 	if (camera == null) {    	
		    	// The surface comes from this fragment's current view, so the camera binds to the
		    	// preview of the view that opened it.
		    	preview = ((SurfaceView) view.findViewById(R.id.falsopreview1));
		    	mHolder = preview.getHolder();
		    	// Registered so surfaceCreated can bind the camera again once the surface exists,
		    	// since setPreviewDisplay below may run before it does.
		    	mHolder.addCallback(this);
		        // Camera.open throws a RuntimeException when the camera cannot be opened, for
		        // example when another app holds it. The outer catch logs it and camera stays
		        // null.
		        camera = Camera.open();
		        
		       	try {
		       		camera.setPreviewDisplay(mHolder);
		       		
		       	} catch (IOException e1) {
		       			e1.printStackTrace();
		       	}

		        
		    } 
		 } catch (RuntimeException e) {
		 		e.printStackTrace();
		 }
		 if (camera != null)
			 cameraParms = camera.getParameters();	
	}
		 
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		// Callbacks may arrive after desligaFlash has released the camera, so a null camera is
		// skipped.
		if (camera == null) {
			return;
		}
			
		try {
			camera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {	
		// Restarts the preview whenever the surface changes size or format, which also covers its
		// first layout.
		if (camera != null)
			camera.startPreview();	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	public void onDestroyView() {
		// The click player is created per view and released with it; releasing the camera is left
		// to desligaFlash and FlashlightLanterna.onBackPressed.
		mp.release();
		super.onDestroyView();
	}
}
