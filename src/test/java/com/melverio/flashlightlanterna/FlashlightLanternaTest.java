/*
 * Robolectric tests that start FlashlightLanterna and its settings screen, then check the camera
 * flash mode, window brightness, keep-screen-on flag, saved preferences, click sound and vibration
 * after switch clicks, page changes, lifecycle steps and back presses. Static fields on
 * FlashlightLanterna, FragmentoUm and FragmentoDois hold state across activities, so reset puts
 * them back before each test. The players list gathers every media player made. inicia must run
 * before pager, meuSwitch or brilho, since it sets activity, and it calls Iniciar.preparaAparelho
 * before the activity is built.
 */
package com.melverio.flashlightlanterna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class FlashlightLanternaTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Opens the same "config" file the app writes, so a test can seed values before inicia and
	 * read what clicks saved.
	 */
	private final SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	/**
	 * Filled by the create listener set in reset; tocou and the count in selectingScreenLightPage
	 * read it.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private ActivityController<FlashlightLanterna> controller;
	private FlashlightLanterna activity;

	@Before
	public void reset() {
		// These statics outlive one test, so each gets a fixed start value before any activity is
		// built.
		FlashlightLanterna.pagina = 0;
		FragmentoUm.camera = null;
		FragmentoDois.modoBrilho = -1;
		// Registered before inicia so players made during activity setup are caught too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/**
	 * setup runs create, start and resume; the idle after it runs work those steps posted, before
	 * any assertion.
	 */
	private void inicia(boolean flash) {
		Iniciar.preparaAparelho(flash);
		controller = Robolectric.buildActivity(FlashlightLanterna.class).setup();
		activity = controller.get();
		idle();
	}

	/**
	 * Runs every task queued on the main looper; needed after page changes and lifecycle steps so
	 * posted work has run.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.pagina);
	}

	/**
	 * Searches only inside the pager, so it returns null when no built page holds that id, as the
	 * no-flash test relies on.
	 */
	private MeuSwitch meuSwitch(int id) {
		return (MeuSwitch) pager().findViewById(id);
	}

	private float brilho() {
		return activity.getWindow().getAttributes().screenBrightness;
	}

	/**
	 * True if any player made so far in this test is started, so a sound from an earlier click
	 * also counts.
	 */
	private boolean tocou() {
		return players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED);
	}

	private Vibrator vibrador() {
		return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * With a flash and no saved settings, the first page is lit on start and "botao" is stored as
	 * 1; the default of 3 would show if nothing were written.
	 */
	@Test
	public void startsWithTorchAndScreenLightPagesSeededFromStartLit() {
		inicia(true);
		assertEquals(2, pager().getAdapter().getCount());
		assertEquals(0, pager().getCurrentItem());
		assertTrue(meuSwitch(R.id.meuSwitch1).isChecked());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, FragmentoUm.camera.getParameters().getFlashMode());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(1, config.getInt("botao", 3));
	}

	@Test
	public void startsWithScreenLightOnlyWithoutFlashAndOffWhenStartLitIsOff() {
		// Seeded before inicia, so the screen-light switch starts off and the window sits at
		// 10/255.
		config.edit().putInt("luzligada", 0).commit();
		inicia(false);
		assertEquals(1, pager().getAdapter().getCount());
		assertFalse(meuSwitch(R.id.meuSwitch2).isChecked());
		assertNull(meuSwitch(R.id.meuSwitch1));
		assertNull(FragmentoUm.camera);
		assertEquals(10 / 255f, brilho(), 0.0001f);
		assertEquals(0, config.getInt("botao", 3));
	}

	/**
	 * The first click turns the torch off: flash off, camera released and the static cleared,
	 * window back to 128/255 (the 128 preparaAparelho stores, over 255), a click sound and a 50 ms
	 * vibration.
	 */
	@Test
	public void torchSwitchTurnsFlashOffAndOnWithClickAndVibration() {
		inicia(true);
		Camera camera = FragmentoUm.camera;
		meuSwitch(R.id.meuSwitch1).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(FragmentoUm.camera);
		assertEquals(128 / 255f, brilho(), 0.0001f);
		assertEquals(0, config.getInt("botao", 3));
		assertTrue(tocou());
		assertEquals(50, shadowOf(vibrador()).getMilliseconds());

		// The second click opens a new camera, so the check reads FragmentoUm.camera again rather
		// than the released local.
		meuSwitch(R.id.meuSwitch1).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, FragmentoUm.camera.getParameters().getFlashMode());
		assertTrue(shadowOf(FragmentoUm.camera).isPreviewing());
		assertEquals(10 / 255f, brilho(), 0.0001f);
		assertEquals(1, config.getInt("botao", 3));
	}

	@Test
	public void screenLightSwitchSetsWindowBrightness() {
		inicia(false);
		meuSwitch(R.id.meuSwitch2).performClick();
		assertEquals(10 / 255f, brilho(), 0.0001f);
		assertEquals(0, config.getInt("botao", 3));
		meuSwitch(R.id.meuSwitch2).performClick();
		assertEquals(1.0f, brilho(), 0.0001f);
		assertEquals(1, config.getInt("botao", 3));
	}

	@Test
	public void selectingScreenLightPageTurnsTorchOffAndBackLightsIt() {
		String modo = Settings.System.SCREEN_BRIGHTNESS_MODE;
		// Automatic mode is stored before start so the test can see it put back on pause and
		// replaced by manual on resume.
		Settings.System.putInt(context.getContentResolver(), modo, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		inicia(true);
		// Moving to page 1 turns the torch off and sets full window brightness.
		pager().setCurrentItem(1);
		idle();
		assertTrue(meuSwitch(R.id.meuSwitch2).isChecked());
		assertNull(FragmentoUm.camera);
		assertEquals(1.0f, brilho(), 0.0001f);
		// Exactly two players are left unreleased after the page change.
		assertEquals(2, players.stream().filter(p -> p.getState() != ShadowMediaPlayer.State.END).count());
		controller.pause();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(context.getContentResolver(), modo, -1));
		controller.resume();
		idle();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(context.getContentResolver(), modo, -1));

		// Back on page 0 the torch is lit again and the window dims to 10/255.
		pager().setCurrentItem(0);
		idle();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, FragmentoUm.camera.getParameters().getFlashMode());
		assertEquals(10 / 255f, brilho(), 0.0001f);
	}

	/**
	 * Replaces Camera.open with one that throws, so the app starts as if the camera were held
	 * elsewhere.
	 */
	@Implements(Camera.class)
	public static class CameraOcupada extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("camera busy");
		}
	}

	/**
	 * Without a camera the torch switch still sets brightness to 128/255 and stores 0 in "botao".
	 */
	@Test
	@Config(shadows = CameraOcupada.class)
	public void busyCameraLeavesTorchSwitchWorkingWithoutLight() {
		inicia(true);
		assertNull(FragmentoUm.camera);
		meuSwitch(R.id.meuSwitch1).performClick();
		assertEquals(128 / 255f, brilho(), 0.0001f);
		assertEquals(0, config.getInt("botao", 3));
	}

	@Test
	public void settingsShowSavedChoicesSaveEachTapAndApplyOnReturn() {
		inicia(true);
		shadowOf(activity).clickMenuItem(FlashlightLanterna.CONFIGURACOES);
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Configuracoes.class.getName(), it.getComponent().getClassName());
		// Pausing and stopping mimics leaving for the settings screen; restart below brings the
		// activity back to apply the choices.
		controller.pause().stop();

		Configuracoes configuracoes = Robolectric.buildActivity(Configuracoes.class, it).setup().get();
		// With nothing saved the second vertical and horizontal options and both checkboxes show
		// as chosen.
		assertTrue(((RadioButton) configuracoes.findViewById(R.id.vertical2)).isChecked());
		assertTrue(((RadioButton) configuracoes.findViewById(R.id.horizontal2)).isChecked());
		assertTrue(((CheckBox) configuracoes.findViewById(R.id.somativo)).isChecked());
		assertTrue(((CheckBox) configuracoes.findViewById(R.id.inicialigada)).isChecked());
		configuracoes.findViewById(R.id.vertical3).performClick();
		configuracoes.findViewById(R.id.horizontal3).performClick();
		configuracoes.findViewById(R.id.somativo).performClick();
		configuracoes.findViewById(R.id.inicialigada).performClick();
		assertFalse(((RadioButton) configuracoes.findViewById(R.id.vertical2)).isChecked());
		// Each tap is saved at once, before the main activity returns.
		assertEquals(3, config.getInt("btnvertical", 0));
		assertEquals(3, config.getInt("btnhorizontal", 0));
		assertEquals(0, config.getInt("somligado", 1));
		assertEquals(0, config.getInt("luzligada", 1));

		// Vertical 3 and horizontal 3 place the switch at the bottom right, no longer centred
		// vertically; sound off means the click neither plays nor vibrates.
		controller.restart().start().resume();
		idle();
		int[] regras = ((RelativeLayout.LayoutParams) meuSwitch(R.id.meuSwitch1).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, regras[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, regras[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(0, regras[RelativeLayout.CENTER_VERTICAL]);
		meuSwitch(R.id.meuSwitch1).performClick();
		assertFalse(tocou());
		assertFalse(shadowOf(vibrador()).isVibrating());
	}

	@Test
	public void switchPositionFollowsEachSetting() {
		// Vertical 1 with horizontal 2 gives neither vertical centring nor bottom alignment, only
		// horizontal centring.
		config.edit().putInt("btnvertical", 1).putInt("btnhorizontal", 2).commit();
		inicia(true);
		int[] regras = ((RelativeLayout.LayoutParams) meuSwitch(R.id.meuSwitch1).getLayoutParams()).getRules();
		assertEquals(0, regras[RelativeLayout.CENTER_VERTICAL]);
		assertEquals(0, regras[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, regras[RelativeLayout.CENTER_HORIZONTAL]);
	}

	@Test
	public void settingsOutsideOneToThreeLeaveButtonsAsDeclared() {
		// Values outside 1 to 3 for the positions, and 2 for sound, leave every radio button and
		// the sound checkbox unchecked.
		config.edit().putInt("btnvertical", 7).putInt("btnhorizontal", 0).putInt("somligado", 2).commit();
		Configuracoes configuracoes = Robolectric.buildActivity(Configuracoes.class).setup().get();
		for (int id : new int[] {R.id.vertical1, R.id.vertical2, R.id.vertical3,
				R.id.horizontal1, R.id.horizontal2, R.id.horizontal3, R.id.somativo})
			assertFalse(((CompoundButton) configuracoes.findViewById(id)).isChecked());
	}

	@Test
	public void backTurnsTorchOffReleasesCameraAndReseedsNextStart() {
		inicia(true);
		Camera camera = FragmentoUm.camera;
		// Stored after start so it only takes effect at the next start.
		config.edit().putInt("luzligada", 0).commit();
		// Back finishes the activity, turns the flash off, releases the camera, clears
		// keep-screen-on and stores 3 in "botao"; the default of 0 proves the 3 was written.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(FragmentoUm.camera);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(3, config.getInt("botao", 0));

		// The second start reads luzligada 0, so the torch switch is off and no camera is open.
		inicia(true);
		assertFalse(meuSwitch(R.id.meuSwitch1).isChecked());
		assertNull(FragmentoUm.camera);
	}

	@Test
	public void backFromScreenLightPageStartsNextTimeOnTorchPage() {
		// Leaving from page 1 still brings the next start up on page 0 with the torch lit.
		inicia(true);
		pager().setCurrentItem(1);
		idle();
		activity.onBackPressed();
		inicia(true);
		assertTrue(meuSwitch(R.id.meuSwitch1).isChecked());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, FragmentoUm.camera.getParameters().getFlashMode());
	}

	@Test
	public void eachLightPageHoldsAnAdView() {
		inicia(true);
		assertTrue(pager().findViewById(R.id.adView1) instanceof AdView);
		assertTrue(pager().findViewById(R.id.adView2) instanceof AdView);
	}
}
