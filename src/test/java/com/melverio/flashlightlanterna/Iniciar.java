/*
 * Prepares the emulated device for FlashlightLanternaTest and runs the app once on its own.
 * preparaAparelho must run before any activity is built, since the activity reads the flash
 * feature, the brightness setting and the click sound as it starts. inicia builds the activity the
 * launch intent names, lets posted work finish, prints the pager, torch and brightness state, then
 * draws the window into a bitmap.
 */
package com.melverio.flashlightlanterna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app under Robolectric, its host here: mvn test -Dtest=Iniciar. It plays the device
 * (a camera flash, a brightness setting of 128, a media player that knows the click sound), opens
 * the launcher activity of the manifest, prints the main screen and saves it to
 * target/flashlightlanterna.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {

	/**
	 * The flash flag decides whether the torch page exists, one page without it and two with it.
	 * MediaInfo(30, 0) gives the click sound a 30 ms length and no prepare delay; without this
	 * entry the shadow player rejects that data source.
	 */
	static void preparaAparelho(boolean flash) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ context.getPackageName() + "/" + R.raw.click), new ShadowMediaPlayer.MediaInfo(30, 0));
	}

	@Test
	public void inicia() throws Exception {
		preparaAparelho(true);
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the launcher activity from the manifest and loads it by name, so the run
		// follows whatever the manifest declares.
		Intent it = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pagina);
		// meuSwitch1 is present only because preparaAparelho(true) turned the flash feature on.
		MeuSwitch meuSwitch = (MeuSwitch) pager.findViewById(R.id.meuSwitch1);
		System.out.println("Tela: " + activity.getTitle() + ", " + pager.getAdapter().getCount()
				+ " páginas, selecionada " + pager.getCurrentItem()
				+ "; botão " + (meuSwitch.isChecked() ? "ligado" : "desligado")
				+ "; flash " + (FragmentoUm.camera == null ? "sem câmera" : FragmentoUm.camera.getParameters().getFlashMode())
				+ "; brilho da janela " + activity.getWindow().getAttributes().screenBrightness);

		// The decor view has its size from the layout done during setup; native graphics mode
		// makes draw fill the bitmap with real pixels.
		View tela = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
		tela.draw(new Canvas(bitmap));
		// The path is relative to the working directory; try-with-resources closes the stream even
		// if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/flashlightlanterna.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Imagem: target/flashlightlanterna.png");
	}
}
