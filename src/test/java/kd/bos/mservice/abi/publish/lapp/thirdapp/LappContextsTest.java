/*
 * Checks the per-channel third-party contexts that map platform user ids to channel (lapp) user
 * ids, a corp id and a token. Each test picks one context from ThirdAppFactory and drives it with
 * JVM system properties. It then compares the formatted "user:lappId:corp" lines against ids made
 * by UserContextConverter.encrypt. Properties and the request context are shared global state, so
 * they are reset after every test. Several checks depend on the order of calls, because a setting
 * made in the middle of a test changes every later result.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import static com.kingdee.abi.publish.lapp.util.UserContextConverter.encrypt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.publish.lapp.model.LappUserContext.UserType;
import com.kingdee.abi.publish.lapp.model.ThirdPartyConfig;
import com.kingdee.abi.publish.lapp.model.ThirdPartyConfig.AppUserType;
import com.kingdee.abi.publish.lapp.util.ILappContextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Users 2001 and 2002 are mapped in the channels, 2003 in none (see test-data-lapp.sql). */
public class LappContextsTest {

    /**
     * Listed out of numeric order, so the results show whether a channel keeps the input order.
     * 2003 has no mapping in any channel.
     */
    private static final List<String> USERS = Arrays.asList("2002", "2001", "2003");
    /**
     * Every property a test may set, so the cleanup can remove them all whatever the test touched.
     */
    private static final String[] SETTINGS = {"abi.lapp.private", "dingding.corpid", "wxqyh.corpid", "yzj.eid",
            "host.system.env", "abi.lightapp.xk.dingding.corpid", "abi.lightapp.xk.wxqyh.corpid", "host.tenant",
            "host.account", "host.user"};

    @BeforeClass
    public static void loadData() {
        DB.runScript("test-data-lapp.sql");
    }

    @After
    public void clear() {
        for (String key : SETTINGS) {
            System.clearProperty(key);
        }
        // Clears the request context too, so state kept for one test's current user does not reach
        // the next test.
        RequestContext.set(null);
    }

    /**
     * The factory returns one shared context per user type.
     */
    static AbstractThirdAppContext context(UserType type) {
        return ThirdAppFactory.getInstanceByUserType(type);
    }

    static List<String> lappIds(List<LappUserContext> contexts) {
        List<String> ids = new ArrayList<>();
        for (LappUserContext c : contexts) {
            // A user with no mapping prints "null" as its lapp id but still carries the corp id.
            ids.add(c.getUserId() + ":" + c.getLappUserId() + ":" + c.getCorpId());
        }
        return ids;
    }

    /**
     * Fixed third-party config for the given app id and the user property to match on.
     */
    static ILappContextHelper config(String appId, AppUserType type) {
        return () -> new ThirdPartyConfig(appId, type);
    }

    @Test
    public void dingDingContextsTokenAndEnable() {
        AbstractThirdAppContext dd = context(UserType.DINGDING_OFFLINE_CORPID_USERID);
        // With no corp id configured the channel is disabled; setting dingding.corpid enables it.
        assertFalse(dd.enable(null));
        System.setProperty("dingding.corpid", "dd-corp");
        assertTrue(dd.enable(null));
        // The result keeps the order of USERS, and the unmapped 2003 still gets an entry.
        assertEquals(Arrays.asList("2002:" + encrypt("dd-corp", "dd-bob") + ":dd-corp",
                "2001:" + encrypt("dd-corp", "dd-ann") + ":dd-corp", "2003:null:dd-corp"),
                lappIds(dd.getLappContexts(USERS, null)));
        assertEquals(encrypt("dd-corp", "dd-ann"), dd.getLappContext("2001", null).getLappUserId());
        // The token is the same encrypted value as the single context's lapp id.
        assertEquals(encrypt("dd-corp", "dd-ann"), dd.getLappContextToken("2001", null));
        // The private setting changes the single-user lapp id from the encrypt output to the
        // prefixed form below.
        System.setProperty("abi.lapp.private", "true");
        assertEquals("CONVERTERVERSION2_ZGQtY29ycCxkZC1hbm4=", dd.getLappContext("2001", null).getLappUserId());
        // An unmapped user stays null in private mode as well.
        assertNull(dd.getLappContext("2003", null).getLappUserId());
        // In private mode the batch call gives the corp id and channel user id joined by a comma,
        // not the single-user form.
        assertEquals("dd-corp,dd-bob", dd.getLappContexts(USERS, null).get(0).getLappUserId());
    }

    @Test
    public void weComContextsAndToken() {
        AbstractThirdAppContext wx = context(UserType.WXQYH_CORPID_USERID);
        System.setProperty("wxqyh.corpid", "wx-corp");
        // WeCom behaves like DingTalk. Here only the corp id is set, and no enable check is made.
        assertEquals(encrypt("wx-corp", "wx-bob"), wx.getLappContext("2002", null).getLappUserId());
        assertEquals(encrypt("wx-corp", "wx-bob"), wx.getLappContextToken("2002", null));
        System.setProperty("abi.lapp.private", "true");
        assertEquals("CONVERTERVERSION2_d3gtY29ycCx3eC1hbm4=", wx.getLappContext("2001", null).getLappUserId());
        // The private batch output uses plain "corp,user" pairs in USERS order.
        assertEquals(Arrays.asList("2002:wx-corp,wx-bob:wx-corp", "2001:wx-corp,wx-ann:wx-corp", "2003:null:wx-corp"),
                lappIds(wx.getLappContexts(USERS, null)));
    }

    /** Environment "2" takes the corp id from the XK setting of the channel, if there is one. */
    @Test
    public void xkEnvironmentCorpIds() {
        System.setProperty("dingding.corpid", "dd-corp");
        System.setProperty("wxqyh.corpid", "wx-corp");
        System.setProperty("abi.lightapp.xk.dingding.corpid", "xk-dd");
        // Without the environment setting the base corp id is used, even when an XK setting
        // exists.
        assertEquals("dd-corp", context(UserType.DINGDING_OFFLINE_CORPID_USERID).getCorpId(null));
        System.setProperty("host.system.env", "2");
        // Environment "2" switches DingTalk to its XK corp id.
        assertEquals("xk-dd", context(UserType.DINGDING_OFFLINE_CORPID_USERID).getCorpId(null));
        // WeCom has no XK setting yet, so it falls back to wxqyh.corpid.
        assertEquals("wx-corp", context(UserType.WXQYH_CORPID_USERID).getCorpId(null));
        System.setProperty("abi.lightapp.xk.wxqyh.corpid", "xk-wx");
        assertEquals("xk-wx", context(UserType.WXQYH_CORPID_USERID).getCorpId(null));
    }

    @Test
    public void yzjOpenIdContexts() {
        // The YZJ context finds tenant, account and current user from these host settings.
        System.setProperty("host.tenant", "t1");
        System.setProperty("host.account", "acc2");
        System.setProperty("host.user", "2003");
        AbstractThirdAppContext yzj = context(UserType.YZJ_OPENID);
        // yzj.eid is unset, so the corp id comes from the loaded data for this tenant and account.
        assertEquals("eid-2", yzj.getCorpId(null));
        // the request's open id comes from the user's row; 2003 has none
        assertNull(yzj.getLappContext("2003", null).getLappUserId());
        // Clearing the request context before switching host.user lets the next call see user 2001
        // and not the 2003 seen before.
        RequestContext.set(null);
        System.setProperty("host.user", "2001");
        assertEquals(encrypt("eid-2", "oid-ann"), yzj.getLappContext("2001", null).getLappUserId());
        // Unlike the other channels, the output here is 2001, 2002, 2003, not the order of USERS.
        assertEquals(Arrays.asList("2001:" + encrypt("eid-2", "oid-ann") + ":eid-2",
                "2002:" + encrypt("eid-2", "oid-bob") + ":eid-2", "2003:null:eid-2"), lappIds(yzj.getLappContexts(USERS, null)));
        // This channel gives no token, even for a mapped user.
        assertNull(yzj.getLappContextToken("2001", null));
        System.setProperty("abi.lapp.private", "true");
        // In private mode the single-user id takes the prefixed form here as well.
        assertEquals("CONVERTERVERSION2_b2lkLWJvYg==", yzj.getLappContext("2002", null).getLappUserId());
        // Once set, yzj.eid takes precedence over the corp id from the data.
        System.setProperty("yzj.eid", "yzj-eid");
        assertEquals("yzj-eid", yzj.getCorpId(null));
    }

    @Test
    public void thirdPartyContextsByConfiguredProperty() {
        AbstractThirdAppContext third = context(UserType.THIRD_PARTY);
        ILappContextHelper phone = config("app-9", AppUserType.PHONE);
        // The app id of the supplied config enables the channel; a blank app id disables it.
        assertTrue(third.enable(phone));
        assertFalse(third.enable(config(" ", AppUserType.PHONE)));
        // The config's PHONE property picks which user value is matched. The app id is used as the
        // corp id, and the order is 2001, 2002, 2003.
        assertEquals(Arrays.asList("2001:YXBwLTksNTU1LTAx:app-9", "2002:YXBwLTksNTU1LTAy:app-9", "2003:null:app-9"),
                lappIds(third.getLappContexts(USERS, phone)));
        // The single context encrypts the listed value with the app id in the corp position.
        assertEquals(encrypt("app-9", "YXBwLTksNTU1LTAx"), third.getLappContext("2001", phone).getLappUserId());
        assertEquals(encrypt("app-9", "YXBwLTksNTU1LTAx"), third.getLappContextToken("2001", phone));
        System.setProperty("abi.lapp.private", "true");
        // The property type travels with each call's config, so EMAIL can be used here without
        // changing the context.
        assertEquals("CONVERTERVERSION2_YXBwLTksYm9iQHgudGVzdA==",
                third.getLappContext("2002", config("app-9", AppUserType.EMAIL)).getLappUserId());
        // Even after the private setting, the token is still built by encrypt, here from the
        // USER_NAME match.
        assertEquals(encrypt("app-9", "app-9,ann"), third.getLappContextToken("2001", config("app-9", AppUserType.USER_NAME)));
    }
}
