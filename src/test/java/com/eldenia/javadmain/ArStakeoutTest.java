package com.eldenia.javadmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.ar.core.examples.java.helloar.HelloArActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * AR stakeout, opened as HomeMapActivity's menu opens it: without an AR device the AR screen
 * says so and closes, back to the map.
 */
@RunWith(RobolectricTestRunner.class)
public class ArStakeoutTest {

	@Test
	public void arStakeoutSaysItIsUnavailableAndCloses() {
		Intent ar = new Intent(RuntimeEnvironment.getApplication(), HelloArActivity.class);
		ar.putExtra("dX", 10.0);
		HelloArActivity screen = Robolectric.buildActivity(HelloArActivity.class, ar).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals("AR is not available on this device", ShadowToast.getTextOfLatestToast());
	}
}
