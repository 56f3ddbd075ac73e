/*
 * Checks how ad configuration is read and applied in four places: the backend settings at app
 * launch, hand-written JSON given to AdConfiguration.parse, AdModule's fallbacks when nothing is
 * configured, and the mediation extras built for Google ad requests. Each test starts from a reset
 * BackendStandIn. RevealUtils is global, so the last test starts and stops it around a single
 * call.
 */
package com.obdaro.ads.config;


import com.obdaro.ads.config.data.*;
import com.obdaro.ads.config.networks.NetworkImpl;
import com.obdaro.ads.config.types.Settings;
import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mln.AppDriver;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.adapters.*;
import com.obdaro.android.mln.app.activity.HomeScreenActivity;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.backend.BackendStandIn;
import com.obdaro.mlndata.SettingRetriever;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import kotlin.Pair;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdConfigurationTest {
    @Before
    public void reset() {
        BackendStandIn.reset();
    }

    @Test
    public void launchLoadsTheFrontPageBannerSlot() {
        var home = AppDriver.launch().waitFor(HomeScreenActivity.class);
        var module = MobileLocalNews.getAdModule();
        var slot = module.getAdConfiguration().getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.BANNER);
        // After launch, the front page banner slot comes from the backend settings, with AdMob
        // first and a 30 s rotation delay.
        assertEquals("ca-app-pub-1001/banner", ((NetworkImpl.AdmobAdNetwork) slot.getNetworkOrder().get(0)).getConfig().getId());
        assertEquals(30, ((Settings.BannerSettings) slot.getSettings()).getRotationDelay());
        var advice = home.getAdRequestParams();
        assertEquals(asList("front", "Front Page"), asList(advice.get("section"), advice.get("catName")));
        assertEquals("reveal-key-1001", module.getAppAdvisor().getRevealKey().get());
    }

    @Test
    public void parseSkipsBadNetworksAndIdsAndKeepsDefaults() {
        // The expected network order comes out as follows. a has no config, b has no type and c
        // has an unknown type, so all three are dropped. zz names no network. '' selects the ADMOB
        // network declared without an id, whose id reads back as empty. d survives as DFP.
        var config = AdConfiguration.parse("{networks:[{id:a,type:MLN},{id:b,config:{}},"
                + "{id:c,type:NOPE,config:{}},{id:d,type:DFP,config:{id:x}},{type:ADMOB,config:{id:u}}],"
                + "slots:{frontPage:{banner:{networkOrder:[a,b,c,zz,'',d],targeting:{k:v,j:w},"
                + "settings:{}},native:{}}}}");
        var banner = config.getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.BANNER);
        assertEquals(asList("ADMOB:", "DFP:d"),
                banner.getNetworkOrder().stream().map(n -> n.getType() + ":" + n.getId()).collect(toList()));
        assertEquals(asList(new Pair<>("k", "v"), new Pair<>("j", "w")), banner.getTargeting());
        // An empty settings object falls back to defaults: a 15 s banner rotation delay and a
        // native minimum spacing of 3.
        assertEquals(15, ((Settings.BannerSettings) banner.getSettings()).getRotationDelay());
        assertEquals(3, ((Settings.NativeSettings) config.getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.NATIVE)
                .getSettings()).getMinimumSpacing());
        // Slots and contexts the JSON leaves out return null rather than an empty configuration,
        // even for an empty document.
        assertNull(config.getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.RECTANGLE));
        assertNull(config.getSlotConfiguration(ContextId.CATEGORY, SlotId.BANNER));
        assertNull(AdConfiguration.parse("{}").getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.BANNER));
    }

    @Test
    public void adModuleFallsBackAndLaterTargetingWins() {
        var app = RuntimeEnvironment.getApplication();
        var module = AdModule.create(app, MobileLocalNews.getSharedPreferences(app),
                new SettingRetriever(Map.of("ad_option_id", "9")), AdConfiguration.EMPTY);
        // With no backend config, the module goes by the ad_option_id setting, here "9". It
        // reports the app id as "Unknown" and no reveal key.
        assertEquals(AdNetworkFillOption.ADAGOGO_ONLY, module.getAdNetworkFillOption());
        assertEquals("Unknown", module.getAppAdvisor().getAppId());
        assertFalse(module.getAppAdvisor().getRevealKey().isPresent());
        // Duplicate targeting keys keep their last value: a=1 is replaced by a=3, and b=2 stays.
        assertEquals(Map.of("a", "3", "b", "2"), AdModule.convertTargetingListToMap(
                asList(new Pair<>("a", "1"), new Pair<>("b", "2"), new Pair<>("a", "3"))));
    }

    @Test
    public void mediationExtrasRules() {
        var advisor = new AppAdvisor("l", "g", "d", "p", "n", "id", null);
        // One rotation puts the session ad counter at "1" under each of the four custom event
        // labels.
        advisor.incrementBannerRotation();
        var extras = GoogleAdRequestUtils.getMediationExtras(advisor, "Local News & Weather!", "",
                Map.of("appId", "spoof", "x", "", "section", "front"));
        for (String label : "Flurry AdMarvel Mobclix DFP".split(" ")) {
            assertEquals("1", ((Map<?, ?>) ((CustomEventExtras) extras.get(0)).getExtra(label)).get("SESSION_AD_COUNTER"));
        }
        var bundle = ((AdMobExtras) extras.get(1)).getExtras();
        // In the expected value each space became an underscore, and "&" and "!" were removed.
        assertEquals("Local_News__Weather", bundle.getString("category"));
        // The advisor's id replaces the "spoof" appId in params, and section passes through. The
        // empty subcategory, the empty x, catName and, with no reveal key, reveal are all left
        // out.
        assertEquals(asList("id", "front"), asList(bundle.getString("appId"), bundle.getString("section")));
        for (String dropped : "subcategory x catName reveal".split(" ")) {
            assertFalse(dropped, bundle.containsKey(dropped));
        }
        RevealUtils.start("rk", "s1");
        extras = GoogleAdRequestUtils.getMediationExtras(new AppAdvisor("l", "g", "d", "p", "n", "id", "rk"),
                "c", "s", Map.of());
        // Stopped right after the call so the shared reveal session does not reach other tests.
        RevealUtils.stop();
        assertEquals("s1", ((AdMobExtras) extras.get(1)).getExtras().getString("reveal"));
    }
}
