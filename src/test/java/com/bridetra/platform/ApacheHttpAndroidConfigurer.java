package com.bridetra.platform;

import javax.inject.Inject;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plugin, picked up via META-INF/services/org.robolectric.config.AndroidConfigurer
 * (RobolectricTestRunner gets its AndroidConfigurer from an injector that consults ServiceLoader).
 *
 * <p>android-all ships 15 legacy org.apache.http classes (conn.ssl.SSLSocketFactory,
 * AllowAllHostnameVerifier, params.HttpParams, ...). Robolectric's SandboxClassLoader reads class
 * bytes from android-all FIRST, so inside the sandbox those replace the httpclient/httpcore 4.5
 * versions and HttpClients.createDefault() fails with NoSuchFieldError: INSTANCE. Not acquiring
 * org.apache.http.* makes the sandbox delegate them to the normal test class loader instead.
 */
public class ApacheHttpAndroidConfigurer extends AndroidConfigurer {
	/**
	 * The injector builds this with the ShadowProviders it already holds.
	 */
	@Inject
	public ApacheHttpAndroidConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		// Keeps the default setup and only adds one exclusion on top of it.
		super.configure(builder, interceptors);
		// The trailing dot limits the match to packages under org.apache.http.
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
