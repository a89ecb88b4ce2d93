/*
 * Checks that ThirdAppFactory holds one context per UserType, of the expected class, and that
 * replaceAppContextMap swaps the whole registry. The registry is static, so the replacement stays
 * in place after this test.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.kingdee.abi.publish.lapp.model.LappUserContext.UserType;

import java.util.Collections;
import java.util.EnumSet;

import org.junit.Test;

public class ThirdAppFactoryTest {

    @Test
    public void contextPerUserTypeAndReplacedMap() {
        // By default every enum constant is registered.
        assertEquals(EnumSet.allOf(UserType.class), ThirdAppFactory.getAllUserType());
        for (UserType type : UserType.values()) {
            // Each registered context reports the type it is registered under.
            assertEquals(type, ThirdAppFactory.getInstanceByUserType(type).getUserType());
        }
        assertEquals(YZJContext.class, ThirdAppFactory.getInstanceByUserType(UserType.YZJ_OPENID).getClass());
        assertEquals(WXQYHContext.class, ThirdAppFactory.getInstanceByUserType(UserType.WXQYH_CORPID_USERID).getClass());

        AbstractThirdAppContext own = new ThirdAppContext();
        // The new map fully replaces the old one: types missing from it, such as YZJ_OPENID, then
        // resolve to null.
        ThirdAppFactory.replaceAppContextMap(Collections.singletonMap(UserType.THIRD_PARTY, own));
        assertEquals(Collections.singleton(UserType.THIRD_PARTY), ThirdAppFactory.getAllUserType());
        // The exact instance passed in is returned, not a copy.
        assertSame(own, ThirdAppFactory.getInstanceByUserType(UserType.THIRD_PARTY));
        assertNull(ThirdAppFactory.getInstanceByUserType(UserType.YZJ_OPENID));
    }
}
