/*
 * Guice module that wires app-wide services for injection. It binds two utility interfaces to
 * their implementation classes and supplies a constant that names the shared-preferences file.
 * Provider methods hand out shared instances taken from static getInstance calls, several of which
 * need the application object. A single ValidatorUtility instance is returned for all seven
 * validator types, so it must be assignable to each of them. The image loader provider configures
 * and initializes the library's loader.
 */
package com.zenderio.mobile.android.tioclient;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManager;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManagerImpl;
import com.zenderio.mobile.android.tioclient.utilities.ConfigUtility;
import com.zenderio.mobile.android.tioclient.utilities.ConfigUtilityImpl;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtility;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtilityImpl;
import com.zenderio.mobile.android.tioclient.utilities.NetworkUtility;
import com.zenderio.mobile.android.tioclient.utilities.NetworkUtilityImpl;
import com.zenderio.mobile.android.tioclient.utilities.validation.CardValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.EmailValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.NameValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.PINValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.PhoneValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.PostalCodeValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.SecurityAnswerValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.ValidatorUtility;

import roboguice.inject.SharedPreferencesName;

public class TioClientModule extends AbstractModule {
    @Override
    protected void configure() {
        // An injection point asking for the interface gets the Impl class instead. With no scope
        // given here, how long an instance lives depends on the implementation class.
        bind(NetworkUtility.class).to(NetworkUtilityImpl.class);
        bind(DateTimeUtility.class).to(DateTimeUtilityImpl.class);
        // RoboGuice uses this constant to choose which SharedPreferences file to inject. Changing
        // the string points injection at a different file, and values stored under the old name
        // are no longer read.
        bindConstant().annotatedWith(SharedPreferencesName.class).to("com.zenderio.mobile.android.tioclient");
    }

    /**
     * None of the provider methods is scoped, so Guice calls them on every injection. Sharing
     * comes from the static getInstance calls, which read TioClientApplication.getInstance(), so
     * the application must exist before anything is injected.
     */
    @Provides
    public AuthenticationManager provideAuthenticationManager() {
        return AuthenticationManagerImpl
            .getInstance(TioClientApplication.getInstance());
    }

    @Provides
    public EmailValidator provideEmailValidator() {
    	return ValidatorUtility.getInstance();
    }
    
    @Provides
    public PhoneValidator providePhoneValidator() {
    	return ValidatorUtility.getInstance();
    }
    
    @Provides
    public PINValidator providePINValidator() {
    	return ValidatorUtility.getInstance();
    }
    
    @Provides
    public PostalCodeValidator providePostalCodeValidator() {
    	return ValidatorUtility.getInstance();
    }
    
    @Provides
    public SecurityAnswerValidator provideSecurityAnswerValidator() {
    	return ValidatorUtility.getInstance();
    }
    
    @Provides
    public NameValidator provideNameValidator() {
    	return ValidatorUtility.getInstance();
    }
    
    @Provides
    public ImageLoader provideImageLoader() {
    	ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(TioClientApplication.getInstance());
		// 2 * 1024 * 1024 = 2,097,152 bytes of memory cache, evicting the least frequently used
		// images when full.
		configBuilder.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024));
		// 20 * 1024 * 1024 = 20,971,520 bytes of disk cache.
		configBuilder.discCacheSize(20 * 1024 * 1024);
		// init runs on every provision of an ImageLoader, not once per process.
		imageLoader.init(configBuilder.build());
		return imageLoader;
    }
    
    @Provides
    public CardValidator provideCardValidator() {
    	return ValidatorUtility.getInstance();
    }
    
    @Provides
    public ConfigUtility provideConfigUtility() {
    	return ConfigUtilityImpl.getInstance(TioClientApplication.getInstance());
    }
    
    @Provides
    public CurrentUserManager provideCurrentUserManager() {
    	return CurrentUserManager.getInstance();
    }
}
