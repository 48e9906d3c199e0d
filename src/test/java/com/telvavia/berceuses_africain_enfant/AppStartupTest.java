/*
 * Checks two start-up facts under Robolectric. The first is that the application object is a
 * StarterApplication registered as its own instance, with Typeface.SERIF replaced by a face built
 * from the Tajawal asset font. The second is that MaterialThemeOverlay.wrap returns a themed
 * wrapper only when the attribute set names an overlay.
 */
package com.telvavia.berceuses_africain_enfant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import com.telvavia.berceuses_africain_enfant.application.StarterApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    @Test
    public void applicationStartsWithTheAssetFontAsSerif() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof StarterApplication);
        assertSame(app, StarterApplication.getInstance());
        // Robolectric's Typeface shadow records the asset path a face was created from, so this
        // passes only if SERIF now holds the face built from that asset.
        assertEquals("fonts/Tajawal-Light.ttf", Shadows.shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
    }

    @Test
    public void themeOverlayWrapsOnlyWhenGiven() {
        Context app = RuntimeEnvironment.getApplication();
        AttributeSet withOverlay = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
                .build();
        Context wrapped = MaterialThemeOverlay.wrap(app, withOverlay, 0, 0);
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());

        // With no materialThemeOverlay attribute, the very same context object is expected back
        // rather than a new wrapper.
        assertSame(app, MaterialThemeOverlay.wrap(app, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
