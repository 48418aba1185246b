package com.renbevia.studyspace;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * A stand-in for TBS's X5 core, on the host's side (a shadow in robolectric.properties). The core is
 * the renderer that the SDK downloads at run time, which this host can't have: the SDK's web view
 * shows pages on the system WebView (the host forces it), and this answers the core's settings. They
 * keep the day/night value that they are told and print it as the launcher prints the app's steps;
 * the core's other settings aren't called by the app and aren't here.
 */
@Implements(value = WebView.class, isInAndroidSdk = false)
public class HostX5Core extends ShadowViewGroup {
    /** What the core was last told: true day, false night; null until told. */
    Boolean day;

    private final IX5WebSettingsExtension settings = (IX5WebSettingsExtension) Proxy.newProxyInstance(
            IX5WebSettingsExtension.class.getClassLoader(), new Class<?>[] {IX5WebSettingsExtension.class},
            (proxy, method, args) -> {
                if (!method.getName().equals("setDayOrNight")) {
                    throw new UnsupportedOperationException("the X5 core stand-in has no " + method.getName());
                }
                day = (Boolean) args[0];
                System.out.println("[app] X5 core: setDayOrNight(" + day + "), " + (day ? "day" : "night"));
                return null;
            });

    @Implementation
    protected IX5WebSettingsExtension getSettingsExtension() {
        return settings;
    }
}
