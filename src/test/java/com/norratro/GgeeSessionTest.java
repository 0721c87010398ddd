/*
 * Checks how GgeeSession.create configures the shared singletons ServiceManager, ServerConfig and
 * UrlBuilder from the platform number, and how ServerConfig.setServerAndRegion picks server URLs.
 * Each create call replaces the process-wide setup, so an assertion sees only the platform passed
 * most recently. The first test reads the session the application start already made and calls
 * create nowhere.
 */
package com.norratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.norratro.config.ServerConfig;
import com.norratro.config.ServiceManager;
import com.norratro.config.UrlBuilder;
import com.norratro.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GgeeSessionTest {

    private GgeeSession create(int platform) {
        Application app = RuntimeEnvironment.getApplication();
        // Only the platform varies between calls; the config resource, the name and the other
        // arguments stay the same.
        return GgeeSession.create(app, R.xml.ggee_config, "Minerva", 0, null, platform);
    }

    /** The app's start (MinervaApplication, platform 2, staging mode in ggee_config). */
    @Test
    public void appStartSetsUpGooglePlayOnStaging() {
        // No create call here: the instance comes from the application start that Robolectric runs
        // before the test.
        GgeeSession session = GgeeSession.getInstance();
        assertEquals("1001", session.getAppId());
        assertEquals(2, session.getPlatformType());
        // Staging flag 1 goes with the staging hosts in the URLs checked below.
        assertEquals(1, session.getStagingFlag());
        assertEquals("1001", ServiceManager.getInstance().getAppId());
        assertEquals(2, ServiceManager.getInstance().getServiceId());
        assertEquals("gg", ServerConfig.getInstance().getRegionString());
        assertEquals("https://stg-g.playhub.example:30443/app/gs/1.0.0/",
                ServiceManager.getInstance().getServerAddress());
        assertEquals("https://stg-g-dl.playhub.example:30443/", UrlBuilder.getStoreServerUrl());
        assertEquals("https://stg-g.playhub.example:10443/jacket/mailSetting", UrlBuilder.getMailSettingUrl());
        assertEquals("http://g-ap.playhub.example/1001", UrlBuilder.getSocialGameUrlWithAppId());
        // The session records the thread that created it, which under Robolectric is the test
        // thread.
        assertSame(Thread.currentThread(), session.getMainThread());
    }

    /** Platforms 1, 6, 11, 12 are region 0 (Japan), 4 and 10 region 1 (Korea), others global. */
    @Test
    public void platformChoosesStoreAndRegion() {
        create(1);
        assertEquals(1, ServiceManager.getInstance().getServiceId());
        assertEquals("Google Play", ServiceManager.getInstance().getMarketName());
        assertEquals("jp", ServerConfig.getInstance().getRegionString());
        assertEquals("https://api.sb.playhub.example/", UrlBuilder.getApiServerUrl());

        create(3);
        assertEquals(3, ServiceManager.getInstance().getServiceId());
        assertEquals("Amazon Appstore", ServiceManager.getInstance().getMarketName());
        assertEquals("gg", ServerConfig.getInstance().getRegionString());

        create(10);
        assertEquals(10, ServiceManager.getInstance().getServiceId());
        assertEquals("kr", ServerConfig.getInstance().getRegionString());
        assertEquals("https://stg-k.playhub.example:10443/", UrlBuilder.getApiServerUrl());

        // Platform 7 yields service id 0 and no old cookie URLs at all: null, not an empty list.
        create(7);
        assertEquals(0, ServiceManager.getInstance().getServiceId());
        assertNull(ServiceManager.getInstance().getOldCookieUrls());
    }

    /** Server 1 is production, any other value the staging set; an unknown region has none. */
    @Test
    public void serverAndRegionChooseEnvironment() {
        ServerConfig config = ServerConfig.getInstance();
        // The first argument picks the server set (1 is production) and the second picks the
        // region; each getter then takes its own index to choose a URL within that set.
        config.setServerAndRegion(1, 2);
        assertEquals("https://g-api.playhub.example/", config.getMarketUrl(2));
        assertEquals("g-store.playhub.example", config.getStoreUrl(0));
        // getServerType returns 0 after setServerAndRegion(1, …), so the server type and the first
        // argument are numbered differently.
        assertEquals(0, config.getServerType());
        config.setServerAndRegion(1, 0);
        assertEquals("http://jacket.playhub.example/", config.getJacketUrl(1));
        assertEquals("com.norratro.avatar", config.getAvatarPackage());
        config.setServerAndRegion(0, 2);
        assertEquals("http://stg-g-dl.playhub.example:30080/", config.getStoreUrl(1));
        assertEquals("https://stg-g.playhub.example:10443/", config.getJacketUrl(2));
        // An index with no entry gives an empty string rather than null.
        assertEquals("", config.getStoreUrl(3));
        // Region 5 has no entry, so both the market URL and the region string come back empty.
        config.setServerAndRegion(0, 5);
        assertEquals("", config.getMarketUrl(2));
        assertEquals("", config.getRegionString());
    }
}
