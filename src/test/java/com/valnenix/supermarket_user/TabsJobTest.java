/*
 * Clicks each of the four tabs of the main screen in turn and checks that the flipper shows its
 * frame, that its label turns red and that another label stays grey.
 */
package com.valnenix.supermarket_user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;

/** The four tabs of the main screen. */
public class TabsJobTest extends JobTestBase {

    @Test
    public void eachTabShowsItsFrameAndMarksItsTab() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.vf_main);
        assertEquals(HomeFrame.class, flipper.getCurrentView().getClass());

        int[] tabs = {R.id.layoutMain_classify, R.id.layoutMain_shop, R.id.layoutMain_user, R.id.layoutMain_home};
        int[] texts = {R.id.tvMain_classify, R.id.tvMain_shop, R.id.tvMain_user, R.id.tvMain_home};
        Class<?>[] frames = {ClassifyFrame.class, ShopFrame.class, UserFrame.class, HomeFrame.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(frames[i], flipper.getCurrentView().getClass());
            assertEquals(0xffdb4f38, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
            // (i + 1) % 4 names the tab after the clicked one, wrapping to the first; for i = 3
            // (home) that is classify, which was selected at i = 0 and has since been left.
            assertEquals(0xff666666, ((TextView) main.findViewById(texts[(i + 1) % 4])).getCurrentTextColor());
        }
    }
}
