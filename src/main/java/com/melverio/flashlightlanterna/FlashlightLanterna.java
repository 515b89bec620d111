/*
 * Main activity that keeps the screen on and pages between FragmentoUm (camera torch) and
 * FragmentoDois (bright screen). FragmentoUm is added only when the device reports a camera flash,
 * while FragmentoDois is always present. At start it seeds the shared switch value. It records the
 * visible page in the static pagina that both fragments read, and rebuilds the pages on page
 * change and on resume so they reapply stored settings. On back it releases the torch and marks
 * the switch state unset.
 */
package com.melverio.flashlightlanterna;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class FlashlightLanterna extends FragmentActivity {
	
	public static final String CONFIG = "config";
	public static final String LUZ = "luzligada";
	public static final String BOTAO = "botao";
	
	private int luz, botao;
	public static int qtdTelas;
	static int pagina;
	public static final int FRAGMENTO_UM = 0;
	public static final int FRAGMENTO_DOIS = 1;
	private ViewPager viewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentStatePagerAdapter fragmentStatePagerAdapter;
	public static final int CONFIGURACOES = Menu.NONE + 1; 
	MenuItem item;	
	private boolean existeFlash;
	SharedPreferences config;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashlight_lanterna);
				
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		config = getSharedPreferences(CONFIG, MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
	    
	    luz = config.getInt(LUZ, 1);
	    botao = config.getInt(BOTAO, 3);
	    
	    // 3 means unset, the value onBackPressed writes. Example: with LUZ 1 and BOTAO 3, BOTAO
	    // becomes 1, so the first page built turns its light on; a stored 0 or 1 is kept.
	    if (botao == 3) {
	    	editor.putInt(BOTAO, luz);            
	        editor.commit();
	    }	    
		
	    existeFlash = getApplicationContext().getPackageManager().hasSystemFeature(
	    		PackageManager.FEATURE_CAMERA_FLASH);
	    if (! existeFlash)
	    	qtdTelas = 1;
	    else
	    	qtdTelas = 2;
	    
	    // The list index must equal the pager position. With a flash, the torch is 0 and the
	    // screen light is 1; without one, the screen light alone is 0.
	    if (qtdTelas == 2) { 	
	    	fragments.add(FRAGMENTO_UM, new FragmentoUm()); 
	    	fragments.add(FRAGMENTO_DOIS, new FragmentoDois());
	    } else {
	    	fragments.add(FRAGMENTO_UM, new FragmentoDois());
	    }
	     
	    fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {          	
	        @Override
	        public int getCount() {
	            return qtdTelas;
	        }
			@Override
			public Fragment getItem(int position) {				
				return fragments.get(position);
			}
			
			@Override
			public int getItemPosition(Object object) {
			  // Returning POSITION_NONE makes each notifyDataSetChanged rebuild every page view,
			  // so onCreateView rereads the preferences and pagina.
			  return POSITION_NONE;
			}
			
	    };
	    viewPager = (ViewPager) findViewById(R.id.pagina);
	    viewPager.setAdapter(fragmentStatePagerAdapter);
	    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	        public void onPageScrolled(int position, float positionOffset,
	                int positionOffsetPixels) {

	        }

	        public void onPageSelected(int position) {
	        	// pagina is set before the rebuild so the selected fragment sees itself as current
	        	// and applies its light.
	        	pagina = position;
	        	 fragmentStatePagerAdapter.notifyDataSetChanged(); 
	        }

	        public void onPageScrollStateChanged(int state) {
	        }
	    });
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
           
    	super.onCreateOptionsMenu(menu);
    	item = menu.add(Menu.NONE, CONFIGURACOES, Menu.NONE, R.string.configuracoes);
    	return true;
    } 
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	Intent it = new Intent(FlashlightLanterna.this, Configuracoes.class);
		startActivity(it);
 
	    return true;
	}
	
	public void onBackPressed() {
		SharedPreferences.Editor editor = config.edit();	       
	    editor.putInt(BOTAO, 3);            
	    editor.commit();
	    
	    // FragmentoUm is in the pager only when there are two pages, so its static camera is
	    // checked and released only then.
	    if (qtdTelas == 2) {	    	
	    	if (FragmentoUm.camera != null) {
	    		FragmentoUm.cameraParms.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	    		FragmentoUm.camera.setParameters(FragmentoUm.cameraParms); 
	    		FragmentoUm.camera.stopPreview();
	    		FragmentoUm.camera.release();
	    		FragmentoUm.camera = null;
	    	}
	    }
	    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    pagina = FRAGMENTO_UM;	    
		super.onBackPressed();
	}
	
	@Override
	public void onResume() {
		// Rebuilds the pages after Configuracoes closes, so new placement and sound settings
		// apply.
		fragmentStatePagerAdapter.notifyDataSetChanged();
		super.onResume();
	}
}
