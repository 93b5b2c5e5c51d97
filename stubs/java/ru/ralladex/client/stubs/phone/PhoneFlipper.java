package ru.ralladex.client.stubs.phone;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the phone's stand-in (Robolectric host): flippers turn their pages as on a phone, with
 * their in and out animations, which the phone's drawing runs to their end. Robolectric's own
 * shadow only swaps the shown page, so no animation starts and no end listener ever runs.
 * Register with @Config(shadows = {PhoneSurface.class, PhoneFlipper.class}).
 */
@Implements(ViewAnimator.class)
public class PhoneFlipper extends ShadowViewGroup
{
}
