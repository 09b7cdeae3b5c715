/*
 * Tests TalAuthClient.startAuthPaas. A refused licence ends in 10001, keeps the power status off
 * and still stores the id and secret. A null params object or a missing field ends in 1101. The
 * SDK version string is also checked.
 */
package com.garrora.speech.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garrora.speech.Interface.TalAuthCallback;
import com.garrora.speech.entity.TalSdkParams;
import com.garrora.speech.speechrecognizer.TalConstants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalAuthClientTest {
    /**
     * A success is recorded as 0, so one list shows every outcome in call order.
     */
    private final List<Integer> fails = new ArrayList<>();
    private final TalAuthCallback callback = new TalAuthCallback() {
        @Override
        public void onSuccess() {
            fails.add(0);
        }

        @Override
        public void onFail(int code, String msg) {
            fails.add(code);
        }
    };

    @Test
    public void licenceRefusalEndsIn10001AndLeavesThePowerOff() {
        // The power status is set off first, so the later assertion shows that a refusal does not
        // turn it on.
        TalConstants.setPowerStatus(false);
        TalAuthClient.getInstance().startAuthPaas(new TalSdkParams("app", "key", "id", "secret"), callback);
        assertEquals(List.of(10001), fails);
        assertFalse(TalConstants.isHasPower());
        // The third and fourth constructor arguments are what getAppKey and getAppSecret return,
        // even though authorisation failed.
        assertEquals("id", TalConstants.getAppKey());
        assertEquals("secret", TalConstants.getAppSecret());
    }

    @Test
    public void missingFieldOrParamsEndIn1101() {
        TalAuthClient.getInstance().startAuthPaas(null, callback);
        // An empty string counts as missing, the same as null.
        TalAuthClient.getInstance().startAuthPaas(new TalSdkParams("app", "", "id", "secret"), callback);
        TalAuthClient.getInstance().startAuthPaas(new TalSdkParams("app", "key", "id", null), callback);
        assertEquals(List.of(1101, 1101, 1101), fails);
    }

    @Test
    public void sdkVersion() {
        assertEquals("2.3.1", TalAuthClient.getInstance().getSdkVersion());
    }
}
