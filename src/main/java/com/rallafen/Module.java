/*
 * Configures the Guice injector: each call in configure() maps a type, optionally qualified by a
 * @Named string, to an implementation or provider. Injection points must use the same name string,
 * as the AsyncTasks classes do with "fullSizePhotos", "json" and "current". Bindings marked
 * Singleton give one shared instance per injector, while unscoped provider bindings ask the
 * provider again for each injection.
 */
package com.rallafen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.rallafen.Data.User;
import com.rallafen.Data.providers.CurrentUserProvider;
import com.rallafen.Database.DatabaseProvider;
import com.rallafen.FileManagment.BitmapDiskCache;
import com.rallafen.FileManagment.FriendsPhotosDiskCacheProvider;
import com.rallafen.FileManagment.FullSizeDiskCacheProvider;
import com.rallafen.FileManagment.SDCardImageManager;
import com.rallafen.FileManagment.SDCardImageManagerImp;
import com.rallafen.ServerComms.Authentication.BasicAuthenticationResponseInterceptor;
import com.rallafen.ServerComms.FacebookServerCommunicator;
import com.rallafen.ServerComms.HttpClientProvider;
import com.rallafen.ServerComms.HttpContextProvider;
import com.rallafen.ServerComms.ImageDownloaders.EvertaleImageDownloader;
import com.rallafen.ServerComms.ImageDownloaders.FacebookImageDownloader;
import com.rallafen.ServerComms.ImageDownloaders.ImageDownloader;
import com.rallafen.ServerComms.ImageDownloaders.ProfilePictureDownloader;
import com.rallafen.ServerComms.PersistantCookieStore;
import com.rallafen.ServerComms.ResponseHandlers.BitmapResponseHandler;
import com.rallafen.ServerComms.ResponseHandlers.InputStreamHandler;
import com.rallafen.ServerComms.ResponseHandlers.PhotoResponseHandler;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.rallafen.ServerComms.Retreivers.RetrieverImp;
import com.rallafen.ServerComms.Senders.JsonSender;
import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.rallafen.ServerComms.ServerCommunicator;
import com.rallafen.ServerComms.WinkServerCommunicator;
import com.rallafen.UI.CameraPhotosProvider;
import com.rallafen.UI.ContactsCursorProvider;
import com.rallafen.UI.LRUCacheProvider;
import com.rallafen.UI.NotificationCursorProvider;
import com.rallafen.UI.PhotoCursorProvider;
import com.rallafen.UI.UserCursorProvider;
import com.rallafen.Utils.DisplayMetricsProvider;
import com.rallafen.Utils.LocalBroadcastManagerProvider;
import com.rallafen.Utils.ObjectMapperProvider;
import com.rallafen.Utils.ReadOnlyUserUserProvider;
import com.rallafen.Utils.UserAgent;
import com.rallafen.Utils.UserAgentProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.protocol.HttpContext;
import org.codehaus.jackson.map.ObjectMapper;

import roboguice.inject.SharedPreferencesName;

public class Module extends AbstractModule {
    @Override
    protected void configure(){
        // Two ServerCommunicator singletons told apart only by name, each shared by all injection
        // points using that name.
        bind(ServerCommunicator.class).annotatedWith(Names.named("alritec")).to(WinkServerCommunicator.class).in(Singleton.class);
        bind(ServerCommunicator.class).annotatedWith(Names.named("facebook")).to(FacebookServerCommunicator.class).in(Singleton.class);

        // No scope, so each injection of HttpClient or HttpContext calls its provider; any sharing
        // is up to the provider.
        bind(HttpClient.class).toProvider(HttpClientProvider.class);
        bind(HttpContext.class).toProvider(HttpContextProvider.class);
        bind(CookieStore.class).to(PersistantCookieStore.class);
        bind(HttpRequestInterceptor.class).to(BasicAuthenticationResponseInterceptor.class);
        bind(UserAgent.class).toProvider(UserAgentProvider.class);
        bind(SQLiteDatabase.class).toProvider(DatabaseProvider.class);
        // One SDCardImageManagerImp is shared, so tasks such as AsyncBitmapDownloaderTask write
        // through the same manager.
        bind(SDCardImageManager.class).to(SDCardImageManagerImp.class).in(Singleton.class);

        // The unnamed ResponseHandler goes to InputStreamHandler; the "test" and "photo" named
        // ones are separate keys and do not replace it.
        bind(ResponseHandler.class).to(InputStreamHandler.class);
        bind(ResponseHandler.class).annotatedWith(Names.named("test")).to(BitmapResponseHandler.class);
        // Three ImageDownloader variants by name; AsyncBitmapDownloaderTask and
        // AsyncCachedBitmapDownloaderTask inject the concrete classes directly, which these
        // bindings do not cover.
        bind(ImageDownloader.class).annotatedWith(Names.named("alritec")).to(EvertaleImageDownloader.class);
        bind(ImageDownloader.class).annotatedWith(Names.named("facebook")).to(FacebookImageDownloader.class);
        bind(ImageDownloader.class).annotatedWith(Names.named("profilePicture")).to(ProfilePictureDownloader.class);
        // ReadAllNotificationsTask and ReadNotificationTask inject StringSenderImp with this name
        // and get a JsonSender.
        bind(StringSenderImp.class).annotatedWith(Names.named("json")).to(JsonSender.class);
        bind(Retriever.class).to(RetrieverImp.class);
        // One ObjectMapper is shared by every injection point.
        bind(ObjectMapper.class).toProvider(ObjectMapperProvider.class).in(Singleton.class);
        // Cursor bindings have no scope, so each injection gets whatever its provider returns at
        // that time.
        bind(Cursor.class).annotatedWith(Names.named("photos")).toProvider(PhotoCursorProvider.class);
        bind(Cursor.class).annotatedWith(Names.named("notifications")).toProvider(NotificationCursorProvider.class);
        bind(Cursor.class).annotatedWith(Names.named("cameraPhotos")).toProvider(CameraPhotosProvider.class);
        bind(Cursor.class).annotatedWith(Names.named("contacts")).toProvider(ContactsCursorProvider.class);
        bind(Cursor.class).annotatedWith(Names.named("users")).toProvider(UserCursorProvider.class);
        bind(Cursor.class).annotatedWith(Names.named("rousers")).toProvider(ReadOnlyUserUserProvider.class);
        bind(ResponseHandler.class).annotatedWith(Names.named("photo")).to(PhotoResponseHandler.class);
        // Unscoped, so AsyncLikeTask gets the current User from CurrentUserProvider each time a
        // task is injected.
        bind(User.class).annotatedWith(Names.named("current")).toProvider(CurrentUserProvider.class);
        bind(DisplayMetrics.class).toProvider(DisplayMetricsProvider.class);
        // Singleton so the Constants constructor runs once and fills its static screen fields.
        bind(Constants.class).in(Singleton.class);
        // Two disk caches by name, each shared; AsyncCachedBitmapDownloaderTask uses
        // "fullSizePhotos".
        bind(BitmapDiskCache.class).annotatedWith(Names.named("friendsPhotos")).toProvider(FriendsPhotosDiskCacheProvider.class).in(Singleton.class);
        bind(BitmapDiskCache.class).annotatedWith(Names.named("fullSizePhotos")).toProvider(FullSizeDiskCacheProvider.class).in(Singleton.class);
        // RoboGuice reads this constant as the name of the SharedPreferences file it injects.
        bindConstant().annotatedWith(SharedPreferencesName.class).to("com.rallafen");
        bind(LruCache.class).toProvider(LRUCacheProvider.class).in(Singleton.class);
        // Unscoped; AsyncPhotoTask injects it to send UPDATED.
        bind(LocalBroadcastManager.class).toProvider(LocalBroadcastManagerProvider.class);
    }
}
